package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Restores the idle state (no result, no stacked blocks, drop counter 0, multiplier 1), then animates the
 * offset back in a coroutine so invoke returns at once.
 */
class ResetAction(
    val lastResult: MutableState<Pair<Boolean, Double>?>,
    val history: SnapshotStateList<FloorData>,
    val scope: CoroutineScope,
    val phase: MutableState<GameState>,
    val dropCounter: MutableIntState,
    val multiplier: MutableState<Double>,
    val offsetAnimatable: Animatable<Float, AnimationVector1D>,
) : () -> Unit {
    override fun invoke() {
        lastResult.value = null
        phase.value = GameState.IDLE
        history.clear()
        dropCounter.intValue = 0
        multiplier.value = 1.0
        scope.launch { resetOffsetJob(offsetAnimatable) }
    }
}
