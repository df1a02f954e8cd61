package app.cashout;

import app.ui.AppUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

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
        int key = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Function1 onChange = this.onChange;
        Modifier mod = this.modifier;
        AppUtils.drawCounterRow(this.index, this.fraction, onChange, mod, composer, key);
        return kotlin.Unit.INSTANCE;
    }
}
