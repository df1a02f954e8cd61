/*
 * Stand-in for the Play Store's install referrer service (package com.android.vending, service
 * com.google.android.finsky.externalreferrer.GetInstallReferrerService), which the Robolectric device
 * doesn't have. It implements the real service interface of the installreferrer library and answers
 * every request with the referrer it was given. install() registers it as the device would have it: a
 * Play Store package of a version the client accepts, the service with the action the client binds
 * to, and this binder handed to whoever binds that service.
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import com.google.android.finsky.externalreferrer.IGetInstallReferrerService;
import org.robolectric.shadows.ShadowPackageManager;

public final class ReferrerServiceStub extends IGetInstallReferrerService.Stub {

    public static final ComponentName SERVICE = new ComponentName(
            "com.android.vending", "com.google.android.finsky.externalreferrer.GetInstallReferrerService");

    private final String referrer;

    public ReferrerServiceStub(String referrer) {
        this.referrer = referrer;
    }

    /** The service's one call: the referrer details of the package named in the request. */
    @Override
    public Bundle c(Bundle request) {
        Bundle answer = new Bundle();
        answer.putString("install_referrer", referrer);
        return answer;
    }

    /** Puts a Play Store answering with referrer on the device of app. */
    public static ReferrerServiceStub install(Application app, String referrer) {
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = SERVICE.getPackageName();
        playStore.setLongVersionCode(80837300);
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.installPackage(playStore);
        packages.addServiceIfNotPresent(SERVICE);
        packages.addIntentFilterForService(SERVICE, new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        ReferrerServiceStub service = new ReferrerServiceStub(referrer);
        shadowOf(app).setComponentNameAndServiceForBindService(SERVICE, service);
        return service;
    }
}
