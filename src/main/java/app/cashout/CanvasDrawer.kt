/*
 * Paints one frame of the tower scene back to front: two drifting clouds, a rotating glow with a
 * ground overlay, the tower base, the stacked floors from tiles and, outside IDLE, the block
 * hanging from its rope. One width-based scale factor sizes everything, and cameraOffset shifts it
 * down, so raising the camera slides the whole scene downward. Each draw also writes the canvas
 * width into canvasWidth, so that value is only current once a frame has been drawn. The floor
 * loop leaves the stack's top in y4, and the hanging block places itself 180 px above that.
 */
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

/**
 * Implementing (DrawScope) -> Unit lets an instance be passed straight to a canvas; the animated
 * inputs are State objects read inside invoke, so each frame uses their values at draw time.
 */
class CanvasDrawer(
    val cameraOffset: Animatable<Float, AnimationVector1D>,
    val leftCloud: ImageBitmap,
    val rightCloud: ImageBitmap,
    val groundOverlay: ImageBitmap,
    val glow: ImageBitmap,
    val blockImage2: ImageBitmap,
    val towerBase: ImageBitmap,
    val tiles: SnapshotStateList<FloorData>,
    val hookImage: ImageBitmap,
    blockEffect: ImageBitmap,
    val sway: Float,
    val canvasWidth: MutableState<Float>,
    val cloudProgress: State<Float>,
    val rotation: State<Float>,
    val blockImage1: ImageBitmap,
    val blockImage3: ImageBitmap,
    val blockImage4: ImageBitmap,
    val blockImage5: ImageBitmap,
    val phaseState: MutableState<GameState>,
    val activeBlock: MutableState<StartupMode?>,
    val dropCounter: MutableIntState,
) : (DrawScope) -> Unit {
    override fun invoke(drawScope: DrawScope) {
        with(drawScope) {
            val width = size.width
            val height = size.height
            canvasWidth.value = width
            val offsetPx = 135.dp.toPx()
            // This factor maps a 300 px wide image to 28% of the canvas width: a 1000 px canvas
            // gives unit 0.9333, so 300 px draws at 280 px.
            val unit = width * 0.28F / 300.0F
            val half = width / 2.0F
            // The clouds move down at 0.3 times the camera offset, and the left one at 1.2 times
            // that, so they drift slower than the tower.
            val spin = cameraOffset.value * 0.3F
            val aw = leftCloud.width * unit * 0.8F
            val ah = leftCloud.height * unit * 0.8F
            val bw = rightCloud.width * unit * 0.8F
            val bh = rightCloud.height * unit * 0.8F
            val spinValue = cloudProgress.value
            val x1 = (width + aw) * spinValue - aw
            // The second cloud runs half a cycle behind the first; spin 0.7 places it at 0.2. Each
            // cloud slides from fully off the left edge to the right edge.
            val x2 = (width + bw) * ((spinValue + 0.5F) % 1.0F) - bw
            // Clouds fade as the offset grows and vanish at 2500; an offset of 1250 gives alpha
            // 0.5, and negative offsets clamp to 1.
            val alpha = (1.0F - cameraOffset.value / 2500.0F).coerceIn(0.0F, 1.0F)
            if (alpha > 0.0F) {
                drawImage(
                    rightCloud,
                    dstOffset = IntOffset(x2.toInt(), (0.15F * height + spin).toInt()),
                    dstSize = IntSize(bw.toInt(), bh.toInt()),
                    alpha = 0.85F * alpha,
                )
                drawImage(
                    leftCloud,
                    dstOffset = IntOffset(x1.toInt(), (spin * 1.2F + 0.35F * height).toInt()),
                    dstSize = IntSize(aw.toInt(), ah.toInt()),
                    alpha = alpha * 0.9F,
                )
            }
            // The ground centre sits 60 px above the bottom edge and moves down with the camera
            // offset; it is drawn only until it has passed more than one glow width below the
            // bottom.
            val y1 = height - 60.0F
            val y2 = cameraOffset.value + y1
            val uw = groundOverlay.width * unit * 1.5F
            val vw = glow.width * unit * 1.8F
            if (y2 < height + vw) {
                // Only the glow spins, by rotation.value degrees about the ground centre, and the
                // overlay is then drawn unrotated on top of it; both are drawn as squares sized
                // from the image width.
                rotate(rotation.value, Offset(half, y2)) {
                    val sideSize = vw / 2.0F
                    val side = vw.toInt()
                    drawImage(
                        glow,
                        dstOffset = IntOffset((half - sideSize).toInt(), (y2 - sideSize).toInt()),
                        dstSize = IntSize(side, side),
                        alpha = 0.6F,
                    )
                }
                val sideSize = uw / 2.0F
                val side = uw.toInt()
                drawImage(
                    groundOverlay,
                    dstOffset = IntOffset((half - sideSize).toInt(), (y2 - sideSize).toInt()),
                    dstSize = IntSize(side, side),
                    alpha = 0.9F,
                )
            }
            val wh = blockImage2.height * unit * 1.5F
            // This scales the base so its height is 1.5 times the second block image at unit
            // scale.
            val scaleY = wh / towerBase.height
            val y3 = cameraOffset.value + (height - offsetPx + 15.0F)
            drawImageScaled(towerBase, half, y3, scaleY, 1.0F)
            // The first block starts 80% of the scaled base height above the base's y.
            var y4 = y3 - towerBase.height * scaleY * 0.8F
            // Each stacked block sits on top of the previous one, cycling through five images.
            tiles.forEachIndexed { index, item ->
                val tileImg = when (index % 5) {
                    0 -> blockImage1
                    1 -> blockImage2
                    2 -> blockImage3
                    3 -> blockImage4
                    else -> blockImage5
                }
                val tileH = tileImg.height * unit
                val top = item.offsetY + y4
                // offsetX and offsetY move only this floor's drawing; the next floor's position
                // comes from y4 alone.
                drawImageScaled(tileImg, half + item.offsetX, top, unit, item.alpha)
                // Floors overlap by 2% of their height, so a 200 px image at unit 1 moves the next
                // floor up 196 px.
                y4 -= tileH * 0.98F
            }
            if (phaseState.value != GameState.IDLE) {
                if (activeBlock.value != null) {
                    // The hanging block uses the same five-image cycle as the stack, picked by
                    // dropCounter.
                    val img = when (dropCounter.intValue % 5) {
                        0 -> blockImage1
                        1 -> blockImage2
                        2 -> blockImage3
                        3 -> blockImage4
                        else -> blockImage5
                    }
                    // After the loop, y4 is where the next floor would go; the hanging block's
                    // bottom is 180 px above it, with the hook drawn directly above the block.
                    val blockBottom = y4 - 180.0F
                    val iw = img.width * unit
                    val ih = img.height * unit
                    val bb = hookImage.width * unit * 1.2F
                    val bbh = hookImage.height * unit * 1.2F
                    val ty = blockBottom - ih
                    val by = ty - bbh
                    // The hanging block swings around the top of its rope.
                    rotate(sway, Offset(half, -100.0F)) {
                        // The rope runs from the pivot 100 px above the canvas top down to 30% of
                        // the way into the hook.
                        drawLine(Color(0xFF555555), Offset(half, -100.0F), Offset(half, 0.3F * bbh + by), strokeWidth = 3.0F)
                        drawImage(
                            hookImage,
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
