/*
 * Deferred content that draws title text. Each invoke passes the captured modifier, label and
 * click handler to drawTitleText in that order.
 */
package app.cashout;

import app.ui.AppUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class LabelContentRenderer implements Function2 {

    public final String label;
    public final Modifier modifier;
    public final Function0 onClick;

    public LabelContentRenderer(int flags, Modifier modifier, String label, Function0 onClick) {
        this.label = label;
        this.modifier = modifier;
        this.onClick = onClick;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // The flags come from the constant 7, so they are the same on every call and do not depend
        // on the constructor's flags or the second argument.
        int key = RecomposeScopeImplKt.updateChangedFlags(7);
        Modifier mod = this.modifier;
        String label = this.label;
        Function0 onClick = this.onClick;
        AppUtils.drawTitleText(mod, label, onClick, composer, key);
        return kotlin.Unit.INSTANCE;
    }
}
