/*
 * Waits half a second, then publishes a result pairing true with the cashed amount.
 */
package app.cashout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun delayedResultJob(cashedAmount: Double, resultState: MutableState<Pair<Boolean, Double>?>) {
    delay(500)
    resultState.value = true to cashedAmount
}
