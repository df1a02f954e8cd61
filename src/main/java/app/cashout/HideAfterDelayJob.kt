package app.cashout

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

/**
 * Waits 1.8 seconds, then sets the given visibility flag to false.
 */
suspend fun hideAfterDelayJob(visibleState: MutableState<Boolean>) {
    delay(1800)
    visibleState.value = false
}
