/*
 * Stores a round's outcome so it can be handed around as deferred Compose content. The constructor
 * keeps every argument except changed, and each invoke casts the first argument to the Composer
 * and forwards the stored values.
 */
package app.cashout;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.common.ResultDialogKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Compose content lambda that runs ResultDialog with the captured outcome, amount, floors and multiplier,
 * handing it onDismiss.
 */
public final class AnimationAction implements Function2 {

    public final boolean won;
    public final double amount;
    public final int floors;
    public final double multiplier;
    public final Function0 onDismiss;

    public AnimationAction(double amount, double multiplier, int floors, int changed, Function0 onDismiss, boolean won) {
        this.won = won;
        this.amount = amount;
        this.floors = floors;
        this.multiplier = multiplier;
        this.onDismiss = onDismiss;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        // The flags come from the constant 1, not from the second argument, which invoke never
        // reads.
        int key = RecomposeScopeImplKt.updateChangedFlags(1);
        double multiplier = this.multiplier;
        Function0 onDismiss = this.onDismiss;
        ResultDialogKt.ResultDialog(this.won, this.amount, this.floors, multiplier, onDismiss, composer, key);
        return Unit.INSTANCE;
    }
}
