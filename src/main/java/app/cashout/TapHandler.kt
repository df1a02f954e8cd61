/*
 * Handles a tap by GameState ordinal. From ordinal 0 it starts a round if the bet is affordable;
 * from ordinals 1 or 2 it drops the pending block by launching gameLoopJob. Other ordinals, or a
 * tap with no pending block, do nothing.
 */
package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TapHandler(val phase: MutableState<GameState>, val history: SnapshotStateList<FloorData>, val bet: MutableState<Int>, val balance: MutableState<Double>, val dropCounter: MutableIntState, val multiplier: MutableState<Double>, val pendingBlock: MutableState<StartupMode?>, val scope: CoroutineScope, val shakeOffset: Animatable<Float, AnimationVector1D>, val result: MutableState<Pair<Boolean, Double>?>, val blockImage1: ImageBitmap, val blockImage2: ImageBitmap, val blockImage3: ImageBitmap, val blockImage4: ImageBitmap, val blockImage5: ImageBitmap, val cameraOffset: Animatable<Float, AnimationVector1D>, val canvasWidth: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        val ordinal = phase.value.ordinal
        if (ordinal != 0) {
            if ((ordinal == 1 || ordinal == 2) && pendingBlock.value != null) {
                val value = pendingBlock.value!!
                // The pending block is cleared before the launch, so a tap that comes before a new
                // block is set finds null and returns.
                pendingBlock.value = null
                if (phase.value != GameState.COLLAPSED && phase.value != GameState.CASHED_OUT) {
                    scope.launch { gameLoopJob(history, value, scope, dropCounter, balance, bet, phase, shakeOffset, result, multiplier, blockImage1, blockImage2, blockImage3, blockImage4, blockImage5, cameraOffset, canvasWidth, pendingBlock) }
                    return
                }
                return
            }
            return
        }
        val stake = bet.value
        // The stake must be at least 100 and no more than the balance truncated to an int, so a
        // balance of 150.7 allows stakes up to 150.
        if (stake >= 100 && stake <= balance.value.toInt()) {
            balance.value = balance.value - stake
            history.clear()
            dropCounter.intValue = 0
            multiplier.value = 1.0
            // Setting a NORMAL pending block gives the next tap something to drop.
            pendingBlock.value = StartupMode.NORMAL
            phase.value = GameState.PLAYING
        }
    }
}
