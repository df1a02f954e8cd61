/*
 * Mutable holder of the density, layout direction, canvas and size that CanvasDrawScope reads
 * while drawing. The three lateinit fields throw if read before being set, and that includes
 * equals, hashCode and toString. Equality and hashing cover all four fields, so equal instances
 * hash alike, though mutating an instance changes its hash.
 */
package drawing

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

class DrawParams {

    lateinit var density: Density

    lateinit var layoutDirection: LayoutDirection

    lateinit var canvas: Canvas

    var size: Size = Size.Zero

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DrawParams) return false
        if (density != other.density) return false
        if (layoutDirection != other.layoutDirection) return false
        if (canvas != other.canvas) return false
        if (size != other.size) return false

        return true
    }

    override fun hashCode(): Int {
        var result = density.hashCode()
        result = 31 * result + layoutDirection.hashCode()
        result = 31 * result + canvas.hashCode()
        result = 31 * result + size.hashCode()
        return result
    }

    override fun toString(): String {
        return "DrawParams(" +
            "density=$density, " +
            "layoutDirection=$layoutDirection, " +
            "canvas=$canvas, " +
            "size=$size" +
            ")"
    }
}
