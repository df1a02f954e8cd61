/*
 * Runs the wrapped action once and returns Unit. Every case, including default, makes the same
 * single call, so variant does not change what happens.
 */
package app.cashout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VariantAction implements Function0<Unit> {
    public final int variant;
    public final Function0 action;

    public VariantAction(Function0 action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    public Unit invoke() {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                return kotlin.Unit.INSTANCE;
            case 1:
                this.action.invoke();
                return kotlin.Unit.INSTANCE;
            case 2:
                this.action.invoke();
                return kotlin.Unit.INSTANCE;
            default:
                this.action.invoke();
                return kotlin.Unit.INSTANCE;
        }
    }
}
