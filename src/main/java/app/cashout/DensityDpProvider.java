/*
 * Converts a fixed dp size to whole pixels using the splash screen's display density. Variant 0
 * gives 22 dp, and any other variant gives 4 dp.
 */
package app.cashout;

import com.fenbera.tower.rush5.app.presentation.SplashActivity;
import kotlin.jvm.functions.Function0;

public final class DensityDpProvider implements Function0 {

    public final int variant;
    public final SplashActivity activity;

    public DensityDpProvider(SplashActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    public Object invoke() {
        SplashActivity host = this.activity;
        switch (this.variant) {
            case 0:
                int result = SplashActivity.ZERO_PROGRESS;
                float density = host.getResources().getDisplayMetrics().density;
                // Example: density 2.75 gives 60.5, and the int cast truncates it to 60, which is
                // returned boxed as an Integer.
                return (int) (22 * density);
            default:
                int result2 = SplashActivity.ZERO_PROGRESS;
                float density2 = host.getResources().getDisplayMetrics().density;
                return (int) (4 * density2);
        }
    }
}
