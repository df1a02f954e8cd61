/*
 * Coroutine body that makes the given window edge-to-edge with transparent bars, then hides the
 * status and navigation bars. It picks a system-bars controller by API level, applies that
 * controller's behavior and hides both bar types. Below API 30 it also sets the immersive flags
 * directly on the decor view. invoke runs the body at once through create and invokeSuspend.
 */
package app.cashout;

import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import bars.SystemBarsController;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import insets.Api26SystemBars;
import insets.Api30SystemBars;
import insets.Api35SystemBars;
import insets.DecorViewWrapper;
import kotlin.jvm.functions.Function2;

public final class StatusBarStyleTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Window window;

    public StatusBarStyleTask(Window window, Continuation continuation) {
        super(2, continuation);
        this.window = window;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new StatusBarStyleTask(this.window, continuation);
    }

    @Override
    public Object invoke(Object coroutineScope, Object continuation) {
        // Each invoke builds a new task and runs it synchronously. Nothing in the body suspends.
        StatusBarStyleTask task = (StatusBarStyleTask) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        Window window = this.window;
        // Drawing behind the bars comes first, so the content also fills the area the hidden bars
        // leave.
        WindowCompat.setDecorFitsSystemWindows(window, false);
        // Color 0 is fully transparent, so any bar that reappears stays see-through.
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        View decorView = window.getDecorView();
        DecorViewWrapper wrapper = new DecorViewWrapper(decorView);
        SystemBarsController controller;
        // API 35 and up uses Api35SystemBars, 30 to 34 uses Api30SystemBars, 26 to 29 uses
        // Api26SystemBars, and anything below 26 uses Api30SystemBars. The last argument is 1 for
        // the first two and 0 for the rest.
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new Api35SystemBars(window, wrapper, 1);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new Api30SystemBars(window, wrapper, 1);
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new Api26SystemBars(window, wrapper, 0);
        } else {
            controller = new Api30SystemBars(window, wrapper, 0);
        }
        controller.applyBehavior();
        // The two bar types are combined into one mask, so a single hide call covers both.
        controller.hide(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.navigationBars());
        // On these versions the flags are set directly, in addition to the controller's hide call.
        if (Build.VERSION.SDK_INT < 30) {
            // Immersive sticky full-screen flags for older platform versions
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        return Unit.INSTANCE;
    }
}
