/*
 * Names the single app-wide SharedPreferences file and the string keys stored in it, and wraps the
 * typed reads and writes used with them. Each getter falls back to a fixed default when a key is
 * absent: an empty string, 0 or false. Writers open an editor per call and apply in the
 * background, except putBoolean, which commits before returning; clearPrefs wipes every key in the
 * file at once.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences file name, key names and small read/write helpers.
 */
public abstract class PrefKeys {

    // ---- Key names ----
    public static String isUserLoginKey = "isUserLogin";
    /**
     * Key names are public, non-final plain strings; changing a value here leaves data stored
     * under the old name unread.
     */
    public static String localeKey = "locale";
    public static String userNameKey = "userName";
    public static String shopNameKey = "shopName";
    public static String mobileNumberKey = "mobileNumber";
    /**
     * The shop id is read with getInt, so it must be stored with putInt; storing it as a string
     * under this key would make getInt throw.
     */
    public static String shopIdKey = "shopId";
    public static String loginKeyName = "loginKey";
    public static String affiliateIdKey = "affilicantId";
    public static String bypassMailKey = "bypassMail";
    public static String frpMasterKey = "frpMaster";
    public static String emailKey = "email";
    public static String loginTokenKey = "loginToken";
    public static String mpinKey = "mpin";
    public static String mpinUnlockedKey = "mpinUnlocked";
    public static String mpinBiometricKey = "mpinBiometric";
    public static String profileImageKey = "profileImage";
    public static String fcmTokenKey = "fcmToken";
    public static String qrBitmapKey = "qrBitmap";
    public static String approvalPendingKey = "isApprovalPending";
    public static String supportNumberKey = "supportNumber";
    public static String showReleaseKey = "showRelease";
    public static String appSelfRegisterKey = "appSelfRegister";

    public static String cibilEnabledKey = "cibilEnabled";

    // ---- File name for SharedPreferences ----
    public static String prefsFileName = "RetailerSharedPref";
    
    // ---- Enrollment Method Settings ----
    public static String enrollMethodDirectKey = "enrollMethodDirect";
    public static String enrollMethodWirelessKey = "enrollMethodWireless";
    public static String enrollMethodPcKey = "enrollMethodPc";
    public static String enrollMethodQr2Key = "enrollMethodQr2";
    public static String enrollMethodSelfKey = "enrollMethodSelf";
    public static String enrollMethodSelfOwnerKey = "enrollMethodSelfOwner";
    public static String enrollMethodRunningKey = "enrollMethodRunning";
    public static String enrollMethodRunningFrpKey = "enrollMethodRunningFrp";
    
    public static String enrollVideoDirectKey = "enrollVideoDirect";
    public static String enrollVideoPcKey = "enrollVideoPc";
    public static String enrollVideoQr2Key = "enrollVideoQr2";
    public static String enrollVideoSelfOwnerKey = "enrollVideoSelfOwner";
    public static String enrollVideoRunningKey = "enrollVideoRunning";

    public static String frpAccountKey = "frpAccount";
    public static String helpVideoUrlKey = "helpVideoUrl";
    public static String setupVideoUrlKey = "setupVideoUrl";
    public static String guideVideoUrlKey = "guideVideoUrl";

    /** Opens the app's shared preferences file. */
    public static SharedPreferences getPrefs(Context ctx) {
        // Every helper here acts on this one private file, so all keys share one namespace.
        return ctx.getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
    }

    public static String getString(SharedPreferences prefs, String key) {
        // An absent key returns an empty string rather than null.
        return prefs.getString(key, "");
    }

    public static void putString(SharedPreferences prefs, String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, while readers of this SharedPreferences see the
        // new value right away.
        editor.apply();
    }

    public static int getInt(SharedPreferences prefs, String key) {
        // An absent key reads as 0, indistinguishable from a stored 0.
        return prefs.getInt(key, 0);
    }

    public static void putInt(SharedPreferences prefs, String key, int value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static Boolean getBoolean(SharedPreferences sharedPreferences, String KEY) {
        // Reads a primitive and returns it boxed; an absent key gives false.
        return sharedPreferences.getBoolean(KEY, false);
    }

    public static void putBoolean(SharedPreferences sharedPreferences, String KEY, Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(KEY, value);
        // commit blocks until the write reaches disk, unlike the apply used by the other writers.
        editor.commit();
    }

    public static void clearPrefs(Activity activity) {
        // Opens the same file as getPrefs by name, so this removes every key listed above, login
        // state included.
        SharedPreferences sp = activity.getSharedPreferences(PrefKeys.prefsFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.apply();
    }
}
