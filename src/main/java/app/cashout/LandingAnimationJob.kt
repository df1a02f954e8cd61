/*
 * Springs a block's offset from the animatable's current value to 0 with default spring settings,
 * passing each frame to AnimatedValueUpdater for that index and list.
 */
package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.snapshots.SnapshotStateList

suspend fun landingAnimationJob(
    animatable: Animatable<Float, AnimationVector1D>,
    index: Int,
    blocks: SnapshotStateList<FloorData>
) {
    val spec = spring<Float>()
    animatable.animateTo(
        0f,
        spec,
        block = AnimatedValueUpdater(index, blocks)
    )
}
