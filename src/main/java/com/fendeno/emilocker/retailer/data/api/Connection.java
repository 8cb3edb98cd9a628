/*
 * Collects shared constants for server addresses, Android managed-provisioning keys and a
 * preferences name, plus a static check that reports whether the device has a usable network.
 */
package com.fendeno.emilocker.retailer.data.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connection {

    public static final String TAG = "RETAILER";
    public static final String TOKEN = "token";

    /**
     * The trailing slash matters when this is used as a relative base. A path such as geo/states
     * then resolves beneath the api/v2 directory instead of replacing its last segment.
     */
    public static final String URL = "https://server.example/api/v2/";

    /**
     * The server root without the api/v2 suffix, for building links to stored files.
     */
    public static final String SERVER_IMAGE_URL = "https://server.example/";

    /**
     * These strings equal the platform's DevicePolicyManager action and extra names, so they can
     * be used in a provisioning intent or bundle.
     */
    public static final String ACTION_PROVISION_MANAGED_DEVICE = "android.app.action.PROVISION_MANAGED_DEVICE";

    public static final String PROVISIONING_ADMIN_EXTRAS_BUNDLE = "android.app.extra.PROVISIONING_ADMIN_EXTRAS_BUNDLE";
    public static final String PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME = "android.app.extra.PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME";
    public static final String PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION = "android.app.extra.PROVISIONING_DEVICE_ADMIN_PACKAGE_DOWNLOAD_LOCATION";
    public static final String PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM = "android.app.extra.PROVISIONING_DEVICE_ADMIN_SIGNATURE_CHECKSUM";
    public static final String PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED = "android.app.extra.PROVISIONING_LEAVE_ALL_SYSTEM_APPS_ENABLED";
    public static final String PROVISIONING_SKIP_ENCRYPTION = "android.app.extra.PROVISIONING_SKIP_ENCRYPTION";
    public static final String PROVISIONING_ALLOW_OFFLINE = "android.app.extra.PROVISIONING_ALLOW_OFFLINE";
    public static final String PROVISIONING_SKIP_EDUCATION_SCREENS = "android.app.extra.PROVISIONING_SKIP_EDUCATION_SCREENS";


    /**
     * Mutable and not final, so any code can flip it at runtime.
     */
    public static boolean isLocal = false;

    public static final String PREF_NAME = "tokenStatus";


    /**
     * Returns false when context is null. Otherwise it returns true only when the active network
     * exists and is both available and connected.
     */
    public static boolean checkConnection(Context context) {
        if (context != null) {
            ConnectivityManager conManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // One snapshot for the three checks, so a network lost meanwhile can't turn it null.
            NetworkInfo info = conManager.getActiveNetworkInfo();
            if (info != null
                    && info.isAvailable()
                    && info.isConnected()) {
                return true;
            } else {
                return false;
            }

        } else {
            return false;
        }
    }

}
