/*
 * Truncates value to an int, raises it to at least 100 and passes the result to onClamped.
 */
package app.cashout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MinimumSizeAction implements Function0<Unit> {

    public final Function1 onClamped;
    public final double value;

    public MinimumSizeAction(Function1 onClamped, double value) {
        this.onClamped = onClamped;
        this.value = value;
    }

    public Unit invoke() {
        // Example: 99.9 truncates to 99 and is raised to 100; 250.7 gives 250.
        int base = (int) this.value;
        int minSize = 100;
        Integer size = base < minSize ? minSize : base;
        this.onClamped.invoke(size);
        return kotlin.Unit.INSTANCE;
    }
}
