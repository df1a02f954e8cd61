package app.cashout;

import u4.Function0;

public final class VariantAction implements Function0 {
    public final int variant;
    public final Function0 action;

    public VariantAction(Function0 action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    /**
     * Every variant, including unknown ones, runs the wrapped action once and returns Unit.
     */
    public Object invoke() {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                return g4.Unit.INSTANCE;
            case 1:
                this.action.invoke();
                return g4.Unit.INSTANCE;
            case 2:
                this.action.invoke();
                return g4.Unit.INSTANCE;
            default:
                this.action.invoke();
                return g4.Unit.INSTANCE;
        }
    }
}
