package referrer;

import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.installreferrer.api.ReferrerDetails;
import com.android.installreferrer.commons.InstallReferrerCommons;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;

/**
 * The install referrer client of one connection attempt: its state (0 disconnected, 1 connecting,
 * 2 connected, 3 closed), the Play Store service once bound and the connection that binds it.
 */
public final class ReferrerClientState {

    public int connectionState = 0;
    public IGetInstallReferrerService serviceBinder;
    public ServiceConnection connection;
    public final Context context;

    public ReferrerClientState(Context context) {
        this.context = context.getApplicationContext();
    }

    private boolean isReady() {
        return connectionState == 2 && serviceBinder != null && connection != null;
    }

    /** Asks the bound service for this app's install referrer details. */
    public ReferrerDetails getInstallReferrer() throws RemoteException {
        if (!isReady()) {
            throw new IllegalStateException("Service not connected. Please start a connection before using the service.");
        }
        Bundle request = new Bundle();
        request.putString("package_name", context.getPackageName());
        try {
            return new ReferrerDetails(serviceBinder.c(request));
        } catch (RemoteException e) {
            InstallReferrerCommons.logWarn("InstallReferrerClient", "RemoteException getting install referrer information");
            connectionState = 0;
            throw e;
        }
    }

    /** Closes the client for good and unbinds the service if it was bound. */
    public void endConnection() {
        connectionState = 3;
        if (connection != null) {
            InstallReferrerCommons.logVerbose("InstallReferrerClient", "Unbinding from service.");
            context.unbindService(connection);
            connection = null;
        }
        serviceBinder = null;
    }
}
