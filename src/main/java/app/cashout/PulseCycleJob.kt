/*
 * Plays the collapse: it marks the phase COLLAPSED, starts a shake concurrently and steps every
 * block through six ScaleTransformOperator stages. After a pause it reports a result of false with
 * 0.0.
 */
package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun pulseCycleJob(
    scope: CoroutineScope,
    blocks: SnapshotStateList<FloorData>,
    phaseState: MutableState<GameState>,
    shakeOffset: Animatable<Float, AnimationVector1D>,
    balance: MutableState<Double>,
    result: MutableState<Pair<Boolean, Double>?>,
) {
    phaseState.value = GameState.COLLAPSED
    scope.launch { shakeAnimation(shakeOffset) }
    // Six steps 60 ms apart take about 360 ms before the final 300 ms wait.
    for (i in 1..6) {
        blocks.replaceAll(ScaleTransformOperator(i))
        delay(60)
    }

    balance.value += 0

    delay(300)
    result.value = false to 0.0
}
