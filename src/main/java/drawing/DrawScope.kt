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
 * The drawing members [CanvasDrawScope] gives, after Compose's DrawScope. In [r] and [A] `topLeft` and `size`
 * are packed as Compose packs Offset and Size: x (width) in the high 32 bits, y (height) in the low, as float bits.
 */
interface DrawScope {
    /** density */
    fun e(): Float

    /** fontScale */
    fun i(): Float

    /** drawContext */
    fun s(): DrawContext

    val layoutDirection: LayoutDirection

    /** size of the drawing area */
    fun t(): Size = s().scope.e.size

    /** drawImage */
    fun u(image: ImageBitmap, srcOffset: IntOffset, srcSize: IntSize, dstOffset: IntOffset, dstSize: IntSize, alpha: Float, colorFilter: ColorFilter?, filterQuality: FilterQuality)

    /** drawCircle */
    fun H(color: Color, radius: Float, center: Offset, style: DrawStyle)

    /** drawPath */
    fun X(path: Path, brush: Brush, alpha: Float, style: DrawStyle, blendMode: BlendMode)

    /** drawRect */
    fun r(color: Color, topLeft: Long, size: Long, style: DrawStyle, blendMode: BlendMode)

    /** drawArc */
    fun A(color: Color, startAngle: Float, sweepAngle: Float, topLeft: Long, size: Long, style: DrawStyle)

    /** drawLine */
    fun D(color: Color, start: Offset, end: Offset, strokeWidth: Float, cap: StrokeCap)
}
