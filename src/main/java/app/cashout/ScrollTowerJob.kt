/*
 * Scrolls the camera up by the height of the newest block, once the tower has at least two blocks.
 * It animates the offset over 600 ms from its current value, so the shifts add up over successive
 * drops.
 */
package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap

suspend fun scrollTowerJob(
    blocks: SnapshotStateList<FloorData>,
    blockImage1: ImageBitmap,
    blockImage2: ImageBitmap,
    blockImage3: ImageBitmap,
    blockImage4: ImageBitmap,
    blockImage5: ImageBitmap,
    animatable: Animatable<Float, AnimationVector1D>,
    canvasWidth: MutableState<Float>
) {
    // Scales bitmap pixels to screen units: a width of 3000 gives 2.8 per pixel.
    val unit = canvasWidth.value * 0.28f / 300f
    // A single block leaves the camera offset unchanged.
    if(blocks.size >= 2) {
        val i = blocks.lastIndex
        // The bitmap is chosen by lastIndex mod 5, so index 7 uses blockImage3.
        val blockHeight = when(i % 5) {
            0 -> blockImage1
            1 -> blockImage2
            2 -> blockImage3
            3 -> blockImage4
            else -> blockImage5
        }.height
        // The 0.98 factor scrolls a little less than a full block: on a canvas width of 3000, a
        // 100-pixel bitmap gives 100 × 2.8 × 0.98 = 274.4.
        val shift = blockHeight * unit * 0.98f
        animatable.animateTo(animatable.value + shift, tween(600, easing = LinearOutSlowInEasing))
    }
}
