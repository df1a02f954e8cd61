/*
 * A zero-argument callback that does nothing and returns Unit, for places that require a handler.
 */
package app.cashout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoopAction implements Function0 {
    public NoopAction() {}

    @Override
    public Object invoke() {
        return Unit.INSTANCE;
    }
}
