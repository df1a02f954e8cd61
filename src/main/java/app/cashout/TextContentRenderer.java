/*
 * Deferred content that draws the cash-out row. Each invoke forwards the captured modifier, label
 * and click handler to drawCashoutRow.
 */
package app.cashout;

import app.ui.AppUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class TextContentRenderer implements Function2 {

    public final String label;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int flags;

    /**
     * The constructor takes flags, modifier, label and onClick, an order that differs from the
     * field order.
     */
    public TextContentRenderer(int flags, Modifier modifier, String label, Function0 onClick) {
        this.label = label;
        this.onClick = onClick;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // The stored flags get the low bit set before updateChangedFlags. The second argument is
        // read and discarded.
        int key = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Function0 onClick = this.onClick;
        Modifier mod = this.modifier;
        AppUtils.drawCashoutRow(mod, this.label, onClick, composer, key);
        return kotlin.Unit.INSTANCE;
    }
}
