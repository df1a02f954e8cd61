package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import app.ui.drawImageScaled

class CanvasDrawer(
    val offset: Animatable<Float, AnimationVector1D>,
    val leftBadge: ImageBitmap,
    val rightBadge: ImageBitmap,
    val topBadge: ImageBitmap,
    val bottomBadge: ImageBitmap,
    val sideIcon: ImageBitmap,
    val wheelImage: ImageBitmap,
    val tiles: SnapshotStateList<FloorData>,
    val multiplierIcon: ImageBitmap,
    spareImage: ImageBitmap,
    val density: Float,
    val sizeState: MutableState<Float>,
    val spinAnimatable: State<Float>,
    val bounceAnimatable: State<Float>,
    val tileA: ImageBitmap,
    val tileB: ImageBitmap,
    val tileC: ImageBitmap,
    val tileD: ImageBitmap,
    val phaseState: MutableState<GameState>,
    val resultState: MutableState<StartupMode?>,
    val counter: MutableIntState,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val width = size.width
            val height = size.height
            // Publishes the current canvas width on every draw pass.
            sizeState.value = width
            val offsetPx = 135.dp.toPx()
            // Image pixels are scaled so that 300 px spans 28% of the width; a width of 1000 gives
            // a unit of about 0.933.
            val unit = width * 0.28F / 300.0F
            val half = width / 2.0F
            val spin = offset.value * 0.3F
            val aw = leftBadge.width * unit * 0.8F
            val ah = leftBadge.height * unit * 0.8F
            val bw = rightBadge.width * unit * 0.8F
            val bh = rightBadge.height * unit * 0.8F
            val spinValue = spinAnimatable.value
            val x1 = (width + aw) * spinValue - aw
            // The second badge runs half a cycle behind the first; spin 0.7 places it at 0.2. Each
            // badge slides from fully off the left edge to the right edge.
            val x2 = (width + bw) * ((spinValue + 0.5F) % 1.0F) - bw
            // Badges fade as the offset grows and vanish at 2500; an offset of 1250 gives alpha
            // 0.5, and negative offsets clamp to 1.
            val alpha = (1.0F - offset.value / 2500.0F).coerceIn(0.0F, 1.0F)
            if (alpha > 0.0F) {
                drawImage(
                    rightBadge,
                    dstOffset = IntOffset(x2.toInt(), (0.15F * height + spin).toInt()),
                    dstSize = IntSize(bw.toInt(), bh.toInt()),
                    alpha = 0.85F * alpha,
                )
                drawImage(
                    leftBadge,
                    dstOffset = IntOffset(x1.toInt(), (spin * 1.2F + 0.35F * height).toInt()),
                    dstSize = IntSize(aw.toInt(), ah.toInt()),
                    alpha = alpha * 0.9F,
                )
            }
            val y1 = height - 60.0F
            val y2 = offset.value + y1
            val uw = topBadge.width * unit * 1.5F
            val vw = bottomBadge.width * unit * 1.8F
            // Both bottom images are skipped once their centre is more than vw below the canvas.
            if (y2 < height + vw) {
                rotate(bounceAnimatable.value, Offset(half, y2)) {
                    val sideSize = vw / 2.0F
                    val side = vw.toInt()
                    drawImage(
                        bottomBadge,
                        dstOffset = IntOffset((half - sideSize).toInt(), (y2 - sideSize).toInt()),
                        dstSize = IntSize(side, side),
                        alpha = 0.6F,
                    )
                }
                val sideSize = uw / 2.0F
                val side = uw.toInt()
                drawImage(
                    topBadge,
                    dstOffset = IntOffset((half - sideSize).toInt(), (y2 - sideSize).toInt()),
                    dstSize = IntSize(side, side),
                    alpha = 0.9F,
                )
            }
            val wh = sideIcon.height * unit * 1.5F
            val scaleY = wh / wheelImage.height
            val y3 = offset.value + (height - offsetPx + 15.0F)
            drawImageScaled(wheelImage, half, y3, scaleY, 1.0F)
            // The first block starts 80% of the scaled wheel height above the wheel's y.
            var y4 = y3 - wheelImage.height * scaleY * 0.8F
            // Each stacked block sits on top of the previous one, cycling through five images.
            tiles.forEachIndexed { index, item ->
                val tileImg = when (index % 5) {
                    0 -> tileA
                    1 -> sideIcon
                    2 -> tileB
                    3 -> tileC
                    else -> tileD
                }
                val tileH = tileImg.height * unit
                val top = item.offsetY + y4
                drawImageScaled(tileImg, half + item.offsetX, top, unit, item.alpha)
                // Each next block is raised by 98% of this block's height, so neighbouring blocks
                // overlap slightly.
                y4 -= tileH * 0.98F
            }
            if (phaseState.value != GameState.IDLE) {
                if (resultState.value != null) {
                    // The hanging block uses the same five-image cycle as the stack, picked by
                    // counter.
                    val img = when (counter.intValue % 5) {
                        0 -> tileA
                        1 -> sideIcon
                        2 -> tileB
                        3 -> tileC
                        else -> tileD
                    }
                    // Despite its name, this is a y position 180 px above the top of the stack.
                    val angle = y4 - 180.0F
                    val iw = img.width * unit
                    val ih = img.height * unit
                    val bb = multiplierIcon.width * unit * 1.2F
                    val bbh = multiplierIcon.height * unit * 1.2F
                    val ty = angle - ih
                    val by = ty - bbh
                    // The hanging block swings around the top of its rope.
                    rotate(this@CanvasDrawer.density, Offset(half, -100.0F)) {
                        drawLine(Color(0xFF555555), Offset(half, -100.0F), Offset(half, 0.3F * bbh + by), strokeWidth = 3.0F)
                        drawImage(
                            multiplierIcon,
                            dstOffset = IntOffset((half - bb / 2.0F).toInt(), by.toInt()),
                            dstSize = IntSize(bb.toInt(), bbh.toInt()),
                        )
                        drawImage(
                            img,
                            dstOffset = IntOffset((half - iw / 2.0F).toInt(), ty.toInt()),
                            dstSize = IntSize(iw.toInt(), ih.toInt()),
                        )
                    }
                }
            }
        }
    }
}
