/*
 * Deferred Compose content that redraws the game status panel from a snapshot of the round: its
 * state, bet, balance, drop count and multiplier, plus the bet-change, start and cash-out
 * callbacks. Each invoke casts the first argument to the Composer, discards the second argument
 * and passes everything to drawGameStatus.
 */
package app.cashout;

import app.ui.AppUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public final class ComposableStateRenderer implements Function2 {

    public final GameState state;
    public final int bet;
    public final double balance;
    public final int dropCount;
    public final double multiplier;
    public final Function1 onBetChange;
    public final Function0 onStart;
    public final Function0 onCashOut;
    public final Modifier modifier;

    /**
     * The changed argument is accepted but not stored. Every other value is kept as given and
     * reused on each invoke.
     */
    public ComposableStateRenderer(GameState state, int bet, double balance, int dropCount, double multiplier, Function1 onBetChange, Function0 onStart, Function0 onCashOut, Modifier modifier, int changed) {
        this.state = state;
        this.bet = bet;
        this.balance = balance;
        this.dropCount = dropCount;
        this.multiplier = multiplier;
        this.onBetChange = onBetChange;
        this.onStart = onStart;
        this.onCashOut = onCashOut;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // The key passed to drawGameStatus comes from a fixed constant and does not depend on
        // the changed flags.
        int key = RecomposeScopeImplKt.updateChangedFlags(196609);
        Function0 onCashOut = this.onCashOut;
        Modifier mod = this.modifier;
        // The argument order must match the call: the three callbacks come before the modifier,
        // followed by the composer and the flags.
        AppUtils.drawGameStatus(
            this.state,
            this.bet,
            this.balance,
            this.dropCount,
            this.multiplier,
            this.onBetChange,
            this.onStart,
            onCashOut,
            mod,
            composer,
            key
        );
        return kotlin.Unit.INSTANCE;
    }
}
