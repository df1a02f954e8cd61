/*
 * Runs a suspending producer block step by step as a pull iterator. hasNext resumes the block
 * until yield or yieldAll stores a value or an iterator and suspends. next then hands that value
 * out and lowers the state, so the following hasNext resumes the block again. The integer state,
 * nextValue, nextIterator and nextStep are shared between the consumer calls and the block's
 * suspension points without any locking. nextStep must hold the block's starting continuation
 * before the first hasNext.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sequences

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

/**
 * The iterator of a sequence builder: it is the builder block's receiver and its completion. Each
 * hasNext runs the block on to its next yield; nextStep is where the block goes on from.
 */
class SequenceBuilderIterator<T> : SequenceScope<T>(), Iterator<T>, Continuation<Unit> {
    private var state = NOT_READY
    private var nextValue: T? = null
    private var nextIterator: Iterator<T>? = null
    var nextStep: Continuation<Unit>? = null

    override fun hasNext(): Boolean {
        while (true) {
            when (state) {
                NOT_READY -> {}
                MANY_NOT_READY ->
                    if (nextIterator!!.hasNext()) {
                        state = MANY_READY
                        return true
                    } else {
                        // The yielded iterator has run dry, so it is dropped and the loop goes on
                        // to resume the block past its yieldAll.
                        nextIterator = null
                    }
                DONE -> return false
                READY, MANY_READY -> return true
                else -> throw exceptionalState()
            }
            // Marked failed while the block runs; a yield or the block's end sets the real state.
            state = FAILED
            // This throws if nextStep was never set, for instance when the block's start
            // continuation was not assigned before the first hasNext.
            val step = nextStep!!
            nextStep = null
            step.resume(Unit)
        }
    }

    override fun next(): T {
        when (state) {
            NOT_READY, MANY_NOT_READY -> {
                if (!hasNext()) throw NoSuchElementException()
                // One recursion is enough, because hasNext has just left READY or MANY_READY,
                // which the second call handles.
                return next()
            }
            MANY_READY -> {
                // The state goes back to MANY_NOT_READY so the next hasNext asks the same iterator
                // for more before it resumes the block.
                state = MANY_NOT_READY
                return nextIterator!!.next()
            }
            READY -> {
                state = NOT_READY
                @Suppress("UNCHECKED_CAST")
                val result = nextValue as T
                // nextValue is cleared so the iterator no longer holds the element it has handed
                // out.
                nextValue = null
                return result
            }
            else -> throw exceptionalState()
        }
    }

    private fun exceptionalState(): Throwable =
        when (state) {
            DONE -> NoSuchElementException()
            FAILED -> IllegalStateException("Iterator has failed.")
            else -> IllegalStateException("Unexpected state of the iterator: $state")
        }

    override suspend fun yield(value: T) {
        nextValue = value
        state = READY
        return suspendCoroutineUninterceptedOrReturn { c ->
            nextStep = c
            COROUTINE_SUSPENDED
        }
    }

    override suspend fun yieldAll(iterator: Iterator<T>) {
        // An empty iterator returns at once without suspending, so the block simply carries on.
        if (!iterator.hasNext()) return
        nextIterator = iterator
        state = MANY_READY
        return suspendCoroutineUninterceptedOrReturn { c ->
            nextStep = c
            COROUTINE_SUSPENDED
        }
    }

    // Completion: an exception from the block is rethrown to the caller of hasNext.
    override fun resumeWith(result: Result<Unit>) {
        // If the block failed, getOrThrow throws before DONE is set. The state then stays FAILED,
        // and later calls raise "Iterator has failed."
        result.getOrThrow()
        state = DONE
    }

    override val context: CoroutineContext
        get() = EmptyCoroutineContext

    private companion object {
        const val NOT_READY = 0
        const val MANY_NOT_READY = 1
        const val MANY_READY = 2
        const val READY = 3
        const val DONE = 4
        const val FAILED = 5
    }
}
