/*
 * Implements several two-argument callbacks behind one type, chosen by kind: kinds 0 to 2
 * recompose a screen from the Composer passed as p1, kind 3 joins coroutine context elements into
 * a comma-separated string, and any other kind merges an element into an accumulated context.
 * Kinds 3 and up are shaped as fold operations, with the accumulator in p1 and the next element in
 * p2.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.cashout

import androidx.compose.runtime.Composer
import androidx.compose.runtime.updateChangedFlags
import kotlin.coroutines.CombinedContext
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import screen.CashoutScreen

// Shared two-argument callback: composable restart callbacks and coroutine context folding, chosen by kind.
class ContextFoldFunction(val kind: Int) : (Any?, Any?) -> Any? {
    /**
     * The first argument is ignored; only kind is kept.
     */
    @Suppress("UNUSED_PARAMETER")
    constructor(unused: Int, kind: Int) : this(kind)

    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                ContentVariant.Plain.invoke(composer, updateChangedFlags(1))
                return Unit
            }
            1 -> {
                val composer = p1 as Composer
                CashoutScreen.composeGameScreen(composer, updateChangedFlags(7))
                return Unit
            }
            2 -> {
                val composer = p1 as Composer
                CashoutScreen.composeGameScreen(composer, updateChangedFlags(7))
                return Unit
            }
            3 -> {
                val s = p1 as String
                val element = p2 as CoroutineContext.Element
                // Folding A and then B from an empty string gives "A" and then "A, B".
                return if (s.length == 0) element.toString() else s + ", " + element
            }
            else -> {
                val acc = p1 as CoroutineContext
                var result = p2 as CoroutineContext.Element
                var combined: CoroutineContext = result
                // Any element already stored under the same key is dropped first, so the new
                // element replaces it; if nothing else remains, the result is the element alone.
                val remaining = acc.minusKey(result.key)
                if (remaining != EmptyCoroutineContext) {
                    // The continuation interceptor is always kept as the outermost element.
                    val key = ContinuationInterceptor.Key
                    val existing = remaining[key]
                    if (existing == null) {
                        combined = CombinedContext(remaining, result)
                    } else {
                        val rest = remaining.minusKey(key)
                        if (rest == EmptyCoroutineContext) {
                            combined = CombinedContext(combined, existing)
                        } else {
                            combined = CombinedContext(CombinedContext(rest, result), existing)
                        }
                    }
                }
                return combined
            }
        }
    }
}
