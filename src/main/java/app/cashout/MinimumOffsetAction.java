/*
 * Subtracts 100 from offset, raises the result to at least 100 and passes it to onResult.
 */
package app.cashout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class MinimumOffsetAction implements Function0<Unit> {

    public final Function1 onResult;
    public final int offset;

    public MinimumOffsetAction(int offset, Function1 onResult) {
        this.onResult = onResult;
        this.offset = offset;
    }

    public Unit invoke() {
        // Example: offset 250 gives 150, which is reported as is; offset 150 gives 50, which is
        // raised to 100.
        int value = this.offset - 100;
        Integer result;
        if (value >= 100) {
            result = value;
        } else {
            result = 100;
        }
        this.onResult.invoke(result);
        return kotlin.Unit.INSTANCE;
    }
}
