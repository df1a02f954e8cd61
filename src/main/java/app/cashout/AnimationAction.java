package app.cashout;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import app.common.ResultDialogKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Compose content lambda that runs ResultDialog with the captured flag, range and count,
 * handing it onEnd.
 */
public final class AnimationAction implements Function2 {

    public final boolean animated;
    public final double from;
    public final int count;
    public final double to;
    public final Function0 onEnd;

    public AnimationAction(double from, double to, int count, int totalLen, Function0 onEnd, boolean animated) {
        this.animated = animated;
        this.from = from;
        this.count = count;
        this.to = to;
        this.onEnd = onEnd;
    }

    @Override
    public Object invoke(Object first, Object second) {
        Composer composer = (Composer) first;
        // The second argument is never read, so it need not be an Integer. The key passed on is
        // fixed.
        int key = RecomposeScopeImplKt.updateChangedFlags(1);
        double to = this.to;
        Function0 onEnd = this.onEnd;
        ResultDialogKt.ResultDialog(this.animated, this.from, this.count, to, onEnd, composer, key);
        return Unit.INSTANCE;
    }
}
