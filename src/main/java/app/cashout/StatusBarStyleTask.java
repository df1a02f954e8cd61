package app.cashout;

import android.os.Build;
import android.view.View;
import android.view.Window;

import app.ui.AppUtils;
import a.SystemBarsController;
import g4.Unit;
import kotlinx.coroutines.CoroutineScope;
import l4.Continuation;
import n4.SuspendLambda;
import p1.Api26SystemBars;
import p1.Api30SystemBars;
import p1.Api35SystemBars;
import p1.DecorViewWrapper;
import u4.Function2;

/**
 * Coroutine body that makes the status and navigation bars transparent and sets up system-bar
 * behaviour on the given window.
 */
public final class StatusBarStyleTask extends SuspendLambda implements Function2 {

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
        // Builds a fresh copy through create, runs its body at once and returns Unit instead of
        // the body's result.
        StatusBarStyleTask task = (StatusBarStyleTask) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        SystemBarsController.checkResult(result);
        Window window = this.window;
        AppUtils.setLightStatusBar(window, false);
        // Colour 0 is fully transparent, so content shows through both bars.
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        View decorView = window.getDecorView();
        DecorViewWrapper wrapper = new DecorViewWrapper(decorView);
        SystemBarsController controller;
        // Checks run from the highest API level down, so each device gets the newest controller
        // its level allows.
        if (Build.VERSION.SDK_INT >= 35) {
            controller = new Api35SystemBars(window, wrapper, 1);
        } else if (Build.VERSION.SDK_INT >= 30) {
            controller = new Api30SystemBars(window, wrapper, 1);
        } else if (Build.VERSION.SDK_INT >= 26) {
            controller = new Api26SystemBars(window, wrapper, 0);
        } else {
            controller = new Api30SystemBars(window, wrapper, 0);
        }
        controller.initialize();
        controller.setBehavior(3);
        // Only devices below API 30 also get the legacy visibility flags on top of the controller
        // setup.
        if (Build.VERSION.SDK_INT < 30) {
            // Immersive sticky full-screen flags for older platform versions
            window.getDecorView().setSystemUiVisibility(5894);
        }
        return Unit.INSTANCE;
    }
}
