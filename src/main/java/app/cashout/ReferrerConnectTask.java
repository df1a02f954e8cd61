/*
 * Coroutine body that sets up a fresh install referrer client for the registration screen and
 * reports the outcome as a number through a ReferrerResultCallback. It checks the client's
 * connectionState, looks up the Play Store referrer service, checks the Play Store package and its
 * version, and then binds using an InstallReferrerConnection stored on the client. Each setup
 * failure resets connectionState to 0 and reports a code. A successful bind reports nothing here;
 * the callback is handed to the connection instead.
 */
package app.cashout;

import kotlin.ResultKt;
import kotlin.Unit;
import referrer.InstallReferrerConnection;
import referrer.ReferrerClientState;
import referrer.ReferrerResultCallback;
import kotlin.jvm.functions.Function2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import com.fenbera.tower.rush5.app.presentation.RegistrationActivity;
import com.android.installreferrer.commons.InstallReferrerCommons;

import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class ReferrerConnectTask extends SuspendLambda implements Function2<Object, Object, Object> {

    public final RegistrationActivity activity;

    public ReferrerConnectTask(RegistrationActivity activity, Continuation continuation) {
        super(2, continuation);
        this.activity = activity;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ReferrerConnectTask(this.activity, continuation);
    }

    @Override
    public Object invoke(Object coroutineScope, Object continuation) {
        // Each invoke creates a new instance and runs invokeSuspend at once with Unit. The body
        // never suspends, so the whole attempt runs on the calling thread and Unit is returned.
        ReferrerConnectTask task = (ReferrerConnectTask) create((CoroutineScope) coroutineScope, (Continuation) continuation);
        Unit unit = Unit.INSTANCE;
        task.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure before any work starts.
        ResultKt.throwOnFailure(result);
        int state = RegistrationActivity.initialState;
        RegistrationActivity host = this.activity;
        // A new client is built on every run, so the checks below see whatever state the
        // ReferrerClientState constructor sets, never the state left by an earlier attempt.
        ReferrerClientState client = new ReferrerClientState(host);
        ReferrerResultCallback callback = new ReferrerResultCallback(22, client, host);
        // State 2 counts as connected only when the binder and the connection are also set. A
        // state-2 client missing either one falls through to a fresh setup.
        boolean alreadyConnected = client.connectionState == 2 && client.serviceBinder != null && client.connection != null;
        if (alreadyConnected) {
            InstallReferrerCommons.logVerbose("InstallReferrerClient", "Service connection is valid. No need to re-initialize.");
            callback.report(0);
        } else if (client.connectionState == 1) {
            InstallReferrerCommons.logWarn("InstallReferrerClient", "Client is already in the process of connecting to the service.");
            callback.report(3);
        } else if (client.connectionState == 3) {
            InstallReferrerCommons.logWarn("InstallReferrerClient", "Client was already closed and can't be reused. Please create another instance.");
            callback.report(3);
        } else {
            InstallReferrerCommons.logVerbose("InstallReferrerClient", "Starting install referrer service setup.");
            // The intent names one explicit component in the Play Store package, so the lookup
            // finds only that service.
            Intent intent = new Intent("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService"));
            Context ctx = client.context;
            PackageManager pm = ctx.getPackageManager();
            List<ResolveInfo> list = pm.queryIntentServices(intent, 0);
            // Only the first match is examined. A null or empty list takes the unavailable branch
            // with code 2.
            if (list != null && !list.isEmpty()) {
                ServiceInfo info = list.get(0).serviceInfo;
                if (info != null) {
                    String packageName = info.packageName;
                    String serviceName = info.name;
                    boolean valid = false;
                    // The resolved service must belong to the Play Store package and have a name;
                    // otherwise valid stays false and the incompatible branch runs.
                    if ("com.android.vending".equals(packageName) && serviceName != null) {
                        try {
                            PackageManager pm2 = ctx.getPackageManager();
                            // GET_META_DATA is requested, but only versionCode is read. A missing
                            // package throws NameNotFoundException, which counts as invalid.
                            PackageInfo pkgInfo = pm2.getPackageInfo("com.android.vending", PackageManager.GET_META_DATA);
                            // Play Store must be at least version 8.3.73
                            if (pkgInfo.versionCode >= 80837300) {
                                valid = true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            valid = false;
                        }
                    }
                    if (valid) {
                        // The bind uses a copy of the lookup intent, so the explicit component is
                        // kept.
                        Intent bindIntent = new Intent(intent);
                        InstallReferrerConnection connection = new InstallReferrerConnection(1, client, callback);
                        // The connection is stored on the client before bindService, so the client
                        // already holds it when the bind starts.
                        client.connection = connection;
                        boolean bound;
                        try {
                            // BIND_AUTO_CREATE creates the service if it is not running. A
                            // SecurityException ends the attempt at once with code 4.
                            bound = ctx.bindService(bindIntent, connection, Context.BIND_AUTO_CREATE);
                        } catch (SecurityException e) {
                            InstallReferrerCommons.logWarn("InstallReferrerClient", "No permission to connect to service.");
                            client.connectionState = 0;
                            callback.report(4);
                            return Unit.INSTANCE;
                        }
                        // Binding succeeded, so nothing is reported here. A false result resets
                        // the state and reports 1.
                        if (bound) {
                            InstallReferrerCommons.logVerbose("InstallReferrerClient", "Service was bonded successfully.");
                        } else {
                            InstallReferrerCommons.logWarn("InstallReferrerClient", "Connection to service is blocked.");
                            client.connectionState = 0;
                            callback.report(1);
                        }
                        return Unit.INSTANCE;
                    }
                    // Reached when the package or name check failed, the version was too low or
                    // the package was not found.
                    InstallReferrerCommons.logWarn("InstallReferrerClient", "Play Store missing or incompatible. Version 8.3.73 or later required.");
                    client.connectionState = 0;
                    callback.report(2);
                } else {
                    // A match without serviceInfo is handled the same way as no match at all.
                    client.connectionState = 0;
                    InstallReferrerCommons.logVerbose("InstallReferrerClient", "Install Referrer service unavailable on device.");
                    callback.report(2);
                }
            } else {
                client.connectionState = 0;
                InstallReferrerCommons.logVerbose("InstallReferrerClient", "Install Referrer service unavailable on device.");
                callback.report(2);
            }
        }
        return Unit.INSTANCE;
    }
}
