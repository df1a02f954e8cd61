/*
 * Keeps the counter row's inputs so they can be passed as deferred content. Each invoke casts the
 * first argument to the Composer and forwards value, balance, onChange and modifier to
 * drawCounterRow.
 */
package app.cashout;

import app.ui.AppUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Compose content lambda that draws a counter row for the captured value and balance and reports
 * edits through onChange.
 */
public final class FloatContentRenderer implements Function2 {

    public final int value;
    public final double balance;
    public final Function1 onChange;
    public final Modifier modifier;
    public final int flags;

    public FloatContentRenderer(int value, double balance, Function1 onChange, Modifier modifier, int flags) {
        this.value = value;
        this.balance = balance;
        this.onChange = onChange;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // The flags come from the stored value with the low bit set, not from the second argument.
        int key = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Function1 onChange = this.onChange;
        Modifier mod = this.modifier;
        AppUtils.drawCounterRow(this.value, this.balance, onChange, mod, composer, key);
        return kotlin.Unit.INSTANCE;
    }
}
