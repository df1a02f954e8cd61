package app.cashout

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.graphics.ImageBitmap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TapHandler(val phase: MutableState<GameState>, val history: SnapshotStateList<FloorData>, val score: MutableState<Int>, val balance: MutableState<Double>, val listState: MutableIntState, val scale: MutableState<Double>, val pendingResult: MutableState<StartupMode?>, val scope: CoroutineScope, val offset: Animatable<Float, AnimationVector1D>, val bonusState: MutableState<Pair<Boolean, Double>?>, val leftBadge: ImageBitmap, val rightBadge: ImageBitmap, val topBadge: ImageBitmap, val bottomBadge: ImageBitmap, val centerBadge: ImageBitmap, val bounceOffset: Animatable<Float, AnimationVector1D>, val multiplierState: MutableState<Float>) : () -> Unit {
    override fun invoke() {
        // Ordinal 0 starts a round. Ordinals 1 and 2 drop the pending block once; it is cleared
        // before the launch so a repeat tap launches nothing.
        val ordinal = phase.value.ordinal
        if (ordinal != 0) {
            if ((ordinal == 1 || ordinal == 2) && pendingResult.value != null) {
                val value = pendingResult.value!!
                pendingResult.value = null
                if (phase.value != GameState.COLLAPSED && phase.value != GameState.CASHED_OUT) {
                    scope.launch { gameLoopJob(history, value, scope, listState, balance, score, phase, offset, bonusState, scale, leftBadge, rightBadge, topBadge, bottomBadge, centerBadge, bounceOffset, multiplierState, pendingResult) }
                    return
                }
                return
            }
            return
        }
        val intValue = score.value
        // The bet must be at least 100 and no more than the whole part of the balance; a balance
        // of 150.7 allows at most 150. The bet is deducted before play begins.
        if (intValue >= 100 && intValue <= balance.value.toInt()) {
            balance.value = balance.value - intValue
            history.clear()
            listState.intValue = 0
            scale.value = 1.0
            pendingResult.value = StartupMode.NORMAL
            phase.value = GameState.PLAYING
        }
    }
}
