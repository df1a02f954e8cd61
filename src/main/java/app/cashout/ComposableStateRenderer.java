package app.cashout;

import app.ui.AppUtils;
import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Compose content lambda that passes the captured game-status arguments and the invoking composer
 * to AppUtils.drawGameStatus.
 */
public final class ComposableStateRenderer implements Function2 {

    public final GameState state;
    public final int index;
    public final double fraction;
    public final int flags;
    public final double alpha;
    public final Function1 onChange;
    public final Function0 onStart;
    public final Function0 onEnd;
    public final Modifier modifier;

    public ComposableStateRenderer(GameState state, int index, double fraction, int flags, double alpha, Function1 onChange, Function0 onStart, Function0 onEnd, Modifier modifier, int changed) {
        this.state = state;
        this.index = index;
        this.fraction = fraction;
        this.flags = flags;
        this.alpha = alpha;
        this.onChange = onChange;
        this.onStart = onStart;
        this.onEnd = onEnd;
        this.modifier = modifier;
    }

    @Override
    public Object invoke(Object first, Object second) {
        // The second argument must be an Integer, or the cast on the next line throws.
        Composer composer = (Composer) first;
        ((Integer) second).intValue();
        // The key passed to drawGameStatus comes from a fixed constant and does not depend on
        // flags.
        int key = RecomposeScopeImplKt.updateChangedFlags(196609);
        Function0 onEnd = this.onEnd;
        Modifier mod = this.modifier;
        AppUtils.drawGameStatus(
            this.state,
            this.index,
            this.fraction,
            this.flags,
            this.alpha,
            this.onChange,
            this.onStart,
            onEnd,
            mod,
            composer,
            key
        );
        return kotlin.Unit.INSTANCE;
    }
}
