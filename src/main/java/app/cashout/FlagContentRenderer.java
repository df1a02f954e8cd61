/*
 * Stores the status button's inputs and forwards them to drawStatusButton each time Compose
 * invokes it. The second argument is cast and discarded.
 */
package app.cashout;

import app.ui.AppUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Compose content lambda that draws the status button from the captured enabled state, linesOffset,
 * click handler and modifier.
 */
public final class FlagContentRenderer implements Function2 {

    public final boolean enabled;
    public final float linesOffset;
    public final Function0 onClick;
    public final Modifier modifier;
    public final int flags;

    public FlagContentRenderer(boolean enabled, float linesOffset, Function0 onClick, Modifier modifier, int flags) {
        this.enabled = enabled;
        this.linesOffset = linesOffset;
        this.onClick = onClick;
        this.modifier = modifier;
        this.flags = flags;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // The stored flags are ORed with 1 before updateChangedFlags rewrites them for the nested
        // call. The counter-row and cash-out-row renderers use the same pattern.
        int key = RecomposeScopeImplKt.updateChangedFlags(this.flags | 1);
        Function0 onClick = this.onClick;
        Modifier mod = this.modifier;
        AppUtils.drawStatusButton(this.enabled, this.linesOffset, onClick, mod, composer, key);
        return kotlin.Unit.INSTANCE;
    }
}
