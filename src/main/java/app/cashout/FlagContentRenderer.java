package app.cashout;

import app.ui.AppUtils;
import I.Composer;
import I.b_2;
import U.Modifier;
import u4.Function0;
import u4.Function2;

/**
 * Compose content lambda that draws the status button from the captured enabled state, alpha,
 * click handler and modifier.
 */
public final class FlagContentRenderer implements Function2 {

    public final boolean enabled;
    public final float alpha;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int flags;

    public FlagContentRenderer(boolean enabled, float alpha, Function0 onClick, Modifier modifier, int flags) {
        this.enabled = enabled;
        this.alpha = alpha;
        this.onClick = onClick;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // The lowest bit of flags is always set before the value reaches drawStatusButton.
        int key = b_2.o(this.flags | 1);
        Function0 onClick = this.onClick;
        Modifier mod = this.modifier;
        AppUtils.drawStatusButton(this.enabled, this.alpha, onClick, mod, composer, key);
        return g4.Unit.INSTANCE;
    }
}
