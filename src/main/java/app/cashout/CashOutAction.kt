/*
 * Banks the round: adds bet times multiplier to balance, moves to CASHED_OUT, shows a banner
 * message, and starts two coroutines for hiding the banner and delivering the result.
 */
package app.cashout

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class CashOutAction(val scope: CoroutineScope, val phase: MutableState<GameState>, val dropCounter: MutableIntState, val bet: MutableState<Int>, val multiplier: MutableState<Double>, val balance: MutableState<Double>, val message: MutableState<String>, val bannerVisible: MutableState<Boolean>, val result: MutableState<Pair<Boolean, Double>?>) : () -> Unit {
    override fun invoke() {
        val currentPhase = phase
        // Pays out only while dropped or playing with a nonzero drop counter. The payout is bet
        // times multiplier, so 200 × 1.5 adds 300.
        if ((currentPhase.value == GameState.DROPPED || currentPhase.value == GameState.PLAYING) && dropCounter.intValue != 0) {
            val d = bet.value.toDouble()
            val d1 = multiplier.value * d
            balance.value = balance.value + d1
            // Once the phase leaves DROPPED and PLAYING, further calls do nothing until the phase
            // changes again.
            currentPhase.value = GameState.CASHED_OUT
            // toInt truncates, so a payout of 299.9 reads +299.
            val n = "+${d1.toInt()} \ud83c\udfc6"
            message.value = n
            bannerVisible.value = true
            scope.launch { hideAfterDelayJob(bannerVisible) }
            scope.launch { delayedResultJob(d1, result) }
        }
    }
}
