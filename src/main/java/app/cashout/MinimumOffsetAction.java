package app.cashout;

import u4.Function0;
import u4.Function1;

public final class MinimumOffsetAction implements Function0 {

    public final Function1 onResult;
    public final int offset;

    public MinimumOffsetAction(int offset, Function1 onResult) {
        this.onResult = onResult;
        this.offset = offset;
    }

    /**
     * Subtracts 100 and floors the result at 100. An offset of 350 gives 250, and any offset below
     * 200 gives 100.
     */
    public Object invoke() {
        int value = this.offset - 100;
        Integer result;
        if (value >= 100) {
            result = value;
        } else {
            result = 100;
        }
        this.onResult.invoke(result);
        return g4.Unit.INSTANCE;
    }
}
