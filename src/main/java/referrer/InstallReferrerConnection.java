package referrer;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.commons.InstallReferrerCommons;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * The connection to the Play Store install referrer service: once bound the client holds the
 * service and is connected (state 2) and the listener hears 0; when the service goes away the
 * client is disconnected (state 0) and the listener is told.
 */
public final class InstallReferrerConnection implements ServiceConnection {

    public final int kind;
    private final ReferrerClientState client;
    private final InstallReferrerStateListener listener;

    public InstallReferrerConnection(int kind, ReferrerClientState client, InstallReferrerStateListener listener) {
        if (listener == null) {
            throw new RuntimeException("Please specify a listener to know when setup is done.");
        }
        this.kind = kind;
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        InstallReferrerCommons.logVerbose("InstallReferrerClient", "Install Referrer service connected.");
        client.serviceBinder = IGetInstallReferrerService.Stub.b(binder);
        client.connectionState = 2;
        listener.onInstallReferrerSetupFinished(0);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        InstallReferrerCommons.logWarn("InstallReferrerClient", "Install Referrer service disconnected.");
        client.serviceBinder = null;
        client.connectionState = 0;
        listener.onInstallReferrerServiceDisconnected();
    }
}
