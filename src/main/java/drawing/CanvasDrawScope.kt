package drawing

import A1.UnsupportedStyleException
import E4.DrawContext
import O0.LayoutDirection
import android.graphics.Paint
import android.graphics.Shader
import b0.ColorFilter
import b0.ImageBitmap
import b0.Path
import b0.n_2
import b0.z_2
import s2.m_2

class CanvasDrawScope : DrawScope {
    val e = DrawParams().apply {
        density = DrawStyle.a
        layoutDirection = LayoutDirection.Ltr
        canvas = EmptyCanvas.a
        size = 0L
    }

    val s = DrawContext(this)

    var t: m_2? = null

    var u: m_2? = null

    fun selectPaint(style: DrawStyle): m_2 {
        if (style == Fill.b) {
            return t ?: z_2.e().also {
                it.k(0)
                t = it
            }
        }
        if (style !is Stroke) {
            throw UnsupportedStyleException(0)
        }
        val paint = u ?: z_2.e().also {
            it.k(1)
            u = it
        }
        val frameworkPaint = paint.b as Paint
        if (frameworkPaint.strokeWidth != style.b) {
            (paint.b as Paint).strokeWidth = style.b
        }

        if (paint.b() != style.d) {
            paint.i(style.d)
        }

        if (frameworkPaint.strokeMiter != style.c) {
            (paint.b as Paint).strokeMiter = style.c
        }

        if (paint.c() != style.e) {
            paint.j(style.e)
        }
        return paint
    }

    override fun e(): Float {
        return e.density.e()
    }

    override fun i(): Float {
        return e.density.i()
    }

    override fun s(): DrawContext {
        return s
    }

    override val layoutDirection: LayoutDirection
        get() = e.layoutDirection

    override fun u(
        image: ImageBitmap,
        srcOffset: Long,
        srcSize: Long,
        dstOffset: Long,
        dstSize: Long,
        alpha: Float,
        colorFilter: ColorFilter?,
        filterQuality: Int
    ) {
        val fill = Fill.b
        e.canvas.a(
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
                blendMode = 3,
                filterQuality = filterQuality
            )
        )
    }

    fun configurePaint(
        brush: z_2?,
        style: DrawStyle,
        alpha: Float,
        colorFilter: ColorFilter?,
        blendMode: Int,
        filterQuality: Int
    ): m_2 {
        val paint = selectPaint(style)
        if (brush != null) {
            brush.f(alpha, t(), paint)
        } else {
            if ((paint.c as Shader?) != null) {
                paint.h(null)
            }
            val color = z_2.b((paint.b as Paint).color)
            val targetColor = n_2.b
            if (!n_2.c(color, targetColor)) {
                paint.f(targetColor)
            }
            if ((paint.b as Paint).alpha / 255.0f != alpha) {
                paint.d(alpha)
            }
        }

        if ((paint.d as ColorFilter?) != colorFilter) {
            paint.g(colorFilter)
        }

        if (paint.a != blendMode) {
            paint.e(blendMode)
        }

        if ((if ((paint.b as Paint).isFilterBitmap) 1 else 0) == filterQuality) {
            return paint
        }
        (paint.b as Paint).isFilterBitmap = filterQuality != 0

        return paint
    }

    override fun H(color: Long, radius: Float, center: Long, style: DrawStyle) {
        e.canvas.i(radius, center, applyPaint(this, color, style, 3))
    }

    override fun X(path: Path, brush: z_2, alpha: Float, style: DrawStyle, blendMode: Int) {
        e.canvas.e(path, configurePaint(brush, style, alpha, null, blendMode, 1))
    }

    override fun r(color: Long, topLeft: Long, size: Long, style: DrawStyle, blendMode: Int) {
        val canvas = e.canvas
        val xBits = (topLeft shr 32).toInt()
        val left = Float.fromBits(xBits)
        val yBits = (topLeft and 0xffffffffL).toInt()
        val top = Float.fromBits(yBits)
        val right = Float.fromBits(xBits) + Float.fromBits((size shr 32).toInt())
        val bottom = Float.fromBits((size and 0xffffffffL).toInt()) + Float.fromBits(yBits)

        canvas.k(left, top, right, bottom, applyPaint(this, color, style, blendMode))
    }

    override fun A(
        color: Long,
        startAngle: Float,
        sweepAngle: Float,
        topLeft: Long,
        size: Long,
        style: DrawStyle
    ) {
        val canvas = e.canvas
        val xBits = (topLeft shr 32).toInt()
        val left = Float.fromBits(xBits)
        val yBits = (topLeft and 0xffffffffL).toInt()
        val top = Float.fromBits(yBits)
        val right = Float.fromBits((size shr 32).toInt()) + Float.fromBits(xBits)
        val bottom = Float.fromBits((size and 0xffffffffL).toInt()) + Float.fromBits(yBits)

        canvas.d(left, top, right, bottom, startAngle, sweepAngle, applyPaint(this, color, style, 3))
    }

    override fun D(
        color: Long,
        start: Long,
        end: Long,
        strokeWidth: Float,
        cap: Int
    ) {
        val canvas = e.canvas
        val paint = u ?: z_2.e().also {
            it.k(1)
            u = it
        }

        if (!n_2.c(z_2.b((paint.b as Paint).color), color)) {
            paint.f(color)
        }
        if ((paint.c as Shader?) != null) {
            paint.h(null)
        }
        if ((paint.d as ColorFilter?) != null) {
            paint.g(null)
        }

        if (paint.a != 3) {
            paint.e(3)
        }

        val frameworkPaint = paint.b as Paint
        if (frameworkPaint.strokeWidth != strokeWidth) {
            (paint.b as Paint).strokeWidth = strokeWidth
        }
        if (frameworkPaint.strokeMiter != 4f) {
            (paint.b as Paint).strokeMiter = 4f
        }

        if (paint.b() != cap) {
            paint.i(cap)
        }

        if (paint.c() != 0) {
            paint.j(0)
        }

        if (!frameworkPaint.isFilterBitmap) {
            (paint.b as Paint).isFilterBitmap = true
        }

        canvas.r(start, end, paint)
    }

    companion object {
        @JvmStatic
        fun applyPaint(scope: CanvasDrawScope, color: Long, style: DrawStyle, blendMode: Int): m_2 {
            val paint = scope.selectPaint(style)
            if (!n_2.c(z_2.b((paint.b as Paint).color), color)) {
                paint.f(color)
            }
            if ((paint.c as Shader?) != null) {
                paint.h(null)
            }
            if ((paint.d as ColorFilter?) != null) {
                paint.g(null)
            }
            if (paint.a != blendMode) {
                paint.e(blendMode)
            }
            if (!(paint.b as Paint).isFilterBitmap) {
                (paint.b as Paint).isFilterBitmap = true
            }
            return paint
        }
    }
}
