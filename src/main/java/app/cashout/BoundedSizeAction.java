/*
 * Computes a size from base, caps it at limit (raised to at least 100) and passes the Integer to
 * onResult. Mode 0 doubles base, and any other mode adds 100.
 */
package app.cashout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class BoundedSizeAction implements Function0<Unit> {

    public final int mode;
    public final Function1 onResult;
    public final int base;
    public final double limit;

    public BoundedSizeAction(Function1 onResult, int base, double limit, int mode) {
        this.mode = mode;
        this.onResult = onResult;
        this.base = base;
        this.limit = limit;
    }

    public Unit invoke() {
        switch (this.mode) {
            case 0:
                int value1 = this.base * 2;
                // Casting truncates toward zero. Example in mode 0: base 80 and limit 150.9 give
                // value 160 and threshold 150, so 150 is reported; with limit 50 the threshold is
                // raised to 100 and 100 is reported.
                int threshold1 = (int) this.limit;
                int minSize1 = 100;
                if (threshold1 < minSize1) {
                    threshold1 = minSize1;
                }
                Integer result1 = value1 > threshold1 ? threshold1 : value1;
                this.onResult.invoke(result1);
                break;
            default:
                // Example: base 30 and limit 500 give 130, which is below the cap, so 130 is
                // reported.
                int value2 = this.base + 100;
                int threshold2 = (int) this.limit;
                int minSize2 = 100;
                if (threshold2 < minSize2) {
                    threshold2 = minSize2;
                }
                Integer result2 = value2 > threshold2 ? threshold2 : value2;
                this.onResult.invoke(result2);
                break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
