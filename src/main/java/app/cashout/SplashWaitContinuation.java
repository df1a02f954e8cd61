/*
 * Holds the resume state for SplashActivity.animateProgress, with timing fields saved between
 * suspensions. invokeSuspend records the result, sets the top bit of resumeLabel and calls
 * animateProgress again with zero arguments and this continuation.
 */
package app.cashout;

import com.fenbera.tower.rush5.app.presentation.SplashActivity;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SplashWaitContinuation extends ContinuationImpl {

    public final SplashActivity host;
    public long startTime;
    public SplashActivity activity;
    public Object result;
    public int resumeLabel;
    public long endTime;
    public int delayMillis;

    public SplashWaitContinuation(SplashActivity host, ContinuationImpl continuation) {
        super(continuation);
        this.host = host;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.resumeLabel |= Integer.MIN_VALUE;
        int result2 = SplashActivity.ZERO_PROGRESS;
        return this.host.animateProgress(0, 0L, this);
    }
}
