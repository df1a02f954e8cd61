package navigation

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

/**
 * Resumes the suspended start sequence once its backend request has ended; a continuation that was
 * cancelled in the meantime (the activity went away) is left alone.
 */
class ResumeCallback(val kind: Int, private val continuation: CancellableContinuation<Unit>) : () -> Unit {

    override fun invoke() {
        if (continuation.isActive) continuation.resume(Unit)
    }
}
