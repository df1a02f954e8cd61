/*
 * Draws Compose primitives onto a Canvas that wraps a fresh android.graphics.Canvas, at density 1,
 * left-to-right and zero size as set in drawParams. It uses only two Paint objects, one for fill
 * and one for stroke, each created on first need and then reused by every later draw call. Each
 * call goes through selectPaint and then configurePaint (brush or image) or applyPaint (solid
 * color), which rewrite only the properties that differ from the request. Because the paints are
 * shared, a returned Paint keeps its settings only until the next draw call.
 */
package drawing

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.PaintingStyle
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawStyle
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection

class CanvasDrawScope : DrawScope {
    val drawParams = DrawParams().apply {
        density = Density(1f, 1f)
        layoutDirection = LayoutDirection.Ltr
        canvas = Canvas(android.graphics.Canvas())
        size = Size.Zero
    }

    val drawContext = DrawContext(this)

    /**
     * Created lazily by selectPaint and then reused for every fill draw.
     */
    var fillPaint: Paint? = null

    var strokePaint: Paint? = null

    /**
     * Returns fillPaint for Fill, or strokePaint for Stroke after copying width, cap, miter and
     * join from it. Any other DrawStyle subtype throws NoWhenBranchMatchedException.
     */
    fun selectPaint(style: DrawStyle): Paint {
        if (style == Fill) {
            return fillPaint ?: Paint().also {
                it.style = PaintingStyle.Fill
                fillPaint = it
            }
        }
        if (style !is Stroke) {
            throw NoWhenBranchMatchedException()
        }
        val paint = strokePaint ?: Paint().also {
            it.style = PaintingStyle.Stroke
            strokePaint = it
        }
        val frameworkPaint = paint.asFrameworkPaint()
        if (frameworkPaint.strokeWidth != style.width) {
            paint.asFrameworkPaint().strokeWidth = style.width
        }

        if (paint.strokeCap != style.cap) {
            paint.strokeCap = style.cap
        }

        if (frameworkPaint.strokeMiter != style.miter) {
            paint.asFrameworkPaint().strokeMiter = style.miter
        }

        if (paint.strokeJoin != style.join) {
            paint.strokeJoin = style.join
        }
        return paint
    }

    override fun density(): Float {
        return drawParams.density.density
    }

    override fun fontScale(): Float {
        return drawParams.density.fontScale
    }

    override fun drawContext(): DrawContext {
        return drawContext
    }

    override val layoutDirection: LayoutDirection
        get() = drawParams.layoutDirection

    override fun drawImage(
        image: ImageBitmap,
        srcOffset: IntOffset,
        srcSize: IntSize,
        dstOffset: IntOffset,
        dstSize: IntSize,
        alpha: Float,
        colorFilter: ColorFilter?,
        filterQuality: FilterQuality
    ) {
        val fill = Fill
        drawParams.canvas.drawImageRect(
            image,
            srcOffset,
            srcSize,
            dstOffset,
            dstSize,
            configurePaint(
                brush = null,
                style = fill,
                alpha = alpha,
                colorFilter = colorFilter,
                blendMode = BlendMode.SrcOver,
                filterQuality = filterQuality
            )
        )
    }

    /**
     * With a brush, the brush applies itself using the current size and alpha. Without one, the
     * shader is cleared and the color forced to opaque black, so only the alpha parameter affects
     * the result, which is how drawImage controls image opacity.
     */
    fun configurePaint(
        brush: Brush?,
        style: DrawStyle,
        alpha: Float,
        colorFilter: ColorFilter?,
        blendMode: BlendMode,
        filterQuality: FilterQuality
    ): Paint {
        val paint = selectPaint(style)
        if (brush != null) {
            brush.applyTo(size(), paint, alpha)
        } else {
            if (paint.shader != null) {
                paint.shader = null
            }
            val color = Color(paint.asFrameworkPaint().color)
            val targetColor = Color.Black
            // Color must be set before alpha, because assigning a color replaces the alpha as
            // well.
            if (color != targetColor) {
                paint.color = targetColor
            }
            // Framework alpha is 0–255; e.g. 128/255 ≈ 0.502, so a requested 0.5f still differs
            // and is rewritten.
            if (paint.asFrameworkPaint().alpha / 255.0f != alpha) {
                paint.alpha = alpha
            }
        }

        if (paint.colorFilter != colorFilter) {
            paint.colorFilter = colorFilter
        }

        if (paint.blendMode != blendMode) {
            paint.blendMode = blendMode
        }

        // Compares filtering on/off (1/0) with the quality's value: None is 0 and Low is 1, so a
        // match returns early. Otherwise filtering is enabled for every quality but None; e.g.
        // Medium with filtering already on rewrites it to true again.
        if ((if (paint.asFrameworkPaint().isFilterBitmap) 1 else 0) == filterQuality.value) {
            return paint
        }
        paint.asFrameworkPaint().isFilterBitmap = filterQuality != FilterQuality.None

        return paint
    }

    override fun drawCircle(color: Color, radius: Float, center: Offset, style: DrawStyle) {
        drawParams.canvas.drawCircle(center, radius, applyPaint(this, color, style, BlendMode.SrcOver))
    }

    override fun drawPath(path: Path, brush: Brush, alpha: Float, style: DrawStyle, blendMode: BlendMode) {
        // Paths always use Low filtering and no color filter.
        drawParams.canvas.drawPath(path, configurePaint(brush, style, alpha, null, blendMode, FilterQuality.Low))
    }

    override fun drawRect(color: Color, topLeft: Long, size: Long, style: DrawStyle, blendMode: BlendMode) {
        val canvas = drawParams.canvas
        // topLeft and size are packed longs: the high 32 bits hold the x or width float bits, the
        // low 32 bits the y or height. Example: x 10, y 20 with size 30 by 40 gives left 10, top
        // 20, right 40, bottom 60.
        val xBits = (topLeft shr 32).toInt()
        val left = Float.fromBits(xBits)
        val yBits = (topLeft and 0xffffffffL).toInt()
        val top = Float.fromBits(yBits)
        val right = Float.fromBits(xBits) + Float.fromBits((size shr 32).toInt())
        val bottom = Float.fromBits((size and 0xffffffffL).toInt()) + Float.fromBits(yBits)

        canvas.drawRect(left, top, right, bottom, applyPaint(this, color, style, blendMode))
    }

    override fun drawArc(
        color: Color,
        startAngle: Float,
        sweepAngle: Float,
        topLeft: Long,
        size: Long,
        style: DrawStyle
    ) {
        val canvas = drawParams.canvas
        val xBits = (topLeft shr 32).toInt()
        val left = Float.fromBits(xBits)
        val yBits = (topLeft and 0xffffffffL).toInt()
        val top = Float.fromBits(yBits)
        // Same unpacking as drawRect; useCenter is false, so no wedge to the center is added.
        val right = Float.fromBits((size shr 32).toInt()) + Float.fromBits(xBits)
        val bottom = Float.fromBits((size and 0xffffffffL).toInt()) + Float.fromBits(yBits)

        canvas.drawArc(left, top, right, bottom, startAngle, sweepAngle, false, applyPaint(this, color, style, BlendMode.SrcOver))
    }

    override fun drawLine(
        color: Color,
        start: Offset,
        end: Offset,
        strokeWidth: Float,
        cap: StrokeCap
    ) {
        // Uses the stroke paint directly rather than through selectPaint. It forces miter 4 and
        // Miter join regardless of earlier Stroke settings, and resets shader, color filter and
        // blending.
        val canvas = drawParams.canvas
        val paint = strokePaint ?: Paint().also {
            it.style = PaintingStyle.Stroke
            strokePaint = it
        }

        if (Color(paint.asFrameworkPaint().color) != color) {
            paint.color = color
        }
        if (paint.shader != null) {
            paint.shader = null
        }
        if (paint.colorFilter != null) {
            paint.colorFilter = null
        }

        if (paint.blendMode != BlendMode.SrcOver) {
            paint.blendMode = BlendMode.SrcOver
        }

        val frameworkPaint = paint.asFrameworkPaint()
        if (frameworkPaint.strokeWidth != strokeWidth) {
            paint.asFrameworkPaint().strokeWidth = strokeWidth
        }
        if (frameworkPaint.strokeMiter != 4f) {
            paint.asFrameworkPaint().strokeMiter = 4f
        }

        if (paint.strokeCap != cap) {
            paint.strokeCap = cap
        }

        if (paint.strokeJoin != StrokeJoin.Miter) {
            paint.strokeJoin = StrokeJoin.Miter
        }

        if (!frameworkPaint.isFilterBitmap) {
            paint.asFrameworkPaint().isFilterBitmap = true
        }

        canvas.drawLine(start, end, paint)
    }

    companion object {
        @JvmStatic
        fun applyPaint(scope: CanvasDrawScope, color: Color, style: DrawStyle, blendMode: BlendMode): Paint {
            val paint = scope.selectPaint(style)
            if (Color(paint.asFrameworkPaint().color) != color) {
                paint.color = color
            }
            if (paint.shader != null) {
                paint.shader = null
            }
            if (paint.colorFilter != null) {
                paint.colorFilter = null
            }
            if (paint.blendMode != blendMode) {
                paint.blendMode = blendMode
            }
            if (!paint.asFrameworkPaint().isFilterBitmap) {
                paint.asFrameworkPaint().isFilterBitmap = true
            }
            return paint
        }
    }
}
