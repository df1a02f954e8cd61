package app.cashout;

import app.ui.AppUtils;
import I.Composer;
import I.b_2;
import U.Modifier;
import u4.Function1;
import u4.Function2;

/**
 * Compose content lambda that draws a counter row for the captured index and fraction and reports
 * edits through onChange.
 */
public final class FloatContentRenderer implements Function2 {

    public final int index;
    public final double fraction;
    public final Function1 onChange;
    public final Modifier modifier;
    public final int flags;

    public FloatContentRenderer(int index, double fraction, Function1 onChange, Modifier modifier, int flags) {
        this.index = index;
        this.fraction = fraction;
        this.onChange = onChange;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // Flags are passed on with the lowest bit set. The second argument only has to be an
        // Integer.
        int key = b_2.o(this.flags | 1);
        Function1 onChange = this.onChange;
        Modifier mod = this.modifier;
        AppUtils.drawCounterRow(this.index, this.fraction, onChange, mod, composer, key);
        return g4.Unit.INSTANCE;
    }
}
