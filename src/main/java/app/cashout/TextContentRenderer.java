package app.cashout;

import app.ui.AppUtils;
import I.Composer;
import I.b_2;
import U.Modifier;
import u4.Function0;
import u4.Function2;

/**
 * Compose content lambda that draws one cashout row from the captured label, click handler and
 * modifier.
 */
public final class TextContentRenderer implements Function2 {

    public final String label;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int flags;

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
        // The lowest bit is always set in the value passed on, whatever flags holds.
        int key = b_2.o(this.flags | 1);
        Function0 onClick = this.onClick;
        Modifier mod = this.modifier;
        AppUtils.drawCashoutRow(key, composer, mod, this.label, onClick);
        return g4.Unit.INSTANCE;
    }
}
