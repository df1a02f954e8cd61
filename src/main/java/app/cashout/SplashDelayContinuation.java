/*
 * Holds the resume state for SplashActivity.runStartupSequence. Its fields keep values across
 * suspension points, and invokeSuspend stores the result and re-enters runStartupSequence with
 * this continuation.
 */
package app.cashout;

import com.fenbera.tower.rush5.app.presentation.SplashActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SplashDelayContinuation extends ContinuationImpl {

    public final SplashActivity host;
    public Object result;
    public int resumeLabel;
    public boolean finished;
    public SplashActivity activity;
    public Object savedState;
    public boolean started;

    public SplashDelayContinuation(SplashActivity host, ContinuationImpl continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of resumeLabel is set before re-entry, as a marker that runStartupSequence
        // can read from this continuation.
        this.resumeLabel |= Integer.MIN_VALUE;
        return SplashActivity.runStartupSequence(host, this);
    }
}
