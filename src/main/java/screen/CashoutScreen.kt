@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package screen

import androidx.compose.runtime.Composer
import app.cashout.ContentLambdas

/**
 * The game (cash-out) screen. composeGameScreen composes it, the framed main screen of ContentLambdas,
 * with a composer handed over by a restart callback, so plain Kotlin can call it.
 */
object CashoutScreen {
    @JvmStatic
    fun composeGameScreen(composer: Composer, changed: Int) {
        ContentLambdas.framedMainScreen.invoke(composer, changed)
    }
}
