package drawing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

/**
 * The drawing members [CanvasDrawScope] gives, after Compose's DrawScope. In [drawRect] and [drawArc] `topLeft` and `size`
 * are packed as Compose packs Offset and Size: x (width) in the high 32 bits, y (height) in the low, as float bits.
 */
interface DrawScope {
    fun density(): Float

    fun fontScale(): Float

    fun drawContext(): DrawContext

    val layoutDirection: LayoutDirection

    /** size of the drawing area */
    fun size(): Size = drawContext().scope.drawParams.size

    fun drawImage(image: ImageBitmap, srcOffset: IntOffset, srcSize: IntSize, dstOffset: IntOffset, dstSize: IntSize, alpha: Float, colorFilter: ColorFilter?, filterQuality: FilterQuality)

    fun drawCircle(color: Color, radius: Float, center: Offset, style: DrawStyle)

    fun drawPath(path: Path, brush: Brush, alpha: Float, style: DrawStyle, blendMode: BlendMode)

    fun drawRect(color: Color, topLeft: Long, size: Long, style: DrawStyle, blendMode: BlendMode)

    fun drawArc(color: Color, startAngle: Float, sweepAngle: Float, topLeft: Long, size: Long, style: DrawStyle)

    fun drawLine(color: Color, start: Offset, end: Offset, strokeWidth: Float, cap: StrokeCap)
}
