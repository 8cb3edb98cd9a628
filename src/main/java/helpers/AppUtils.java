/*
 * Gathers app-wide actions: reading the installed version name, dialing the stored support number,
 * ending the session and returning to login, and fetching the shop's remote config into shared
 * preferences. The config fetch is queued through Retrofit, and its callback copies each field
 * named in APP_SETTINGS from the answer's data object into the preferences under the paired key,
 * where other code reads it later. The support dialer depends on that copy, since the support
 * number is one of those fields.
 */
package helpers;

import app.core.AppToasts;
import app.core.PrefKeys;
import app.core.ThemeSettings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.enroll.EnrollBootstrap;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class AppUtils {

    /** Fields of the server's app config and the pref keys their readers use. */
    private static final String[][] APP_SETTINGS = {
            {"brand_name", ThemeSettings.brandNameKey},
            {"toolbar_color", ThemeSettings.toolbarColorKey},
            {"support_number", PrefKeys.supportNumberKey},
            {"cibil_enabled", PrefKeys.cibilEnabledKey},
            {"enroll_method_direct", PrefKeys.enrollMethodDirectKey},
            {"enroll_method_wireless", PrefKeys.enrollMethodWirelessKey},
            {"enroll_method_pc", PrefKeys.enrollMethodPcKey},
            {"enroll_method_qr2", PrefKeys.enrollMethodQr2Key},
            {"enroll_method_self", PrefKeys.enrollMethodSelfKey},
            {"enroll_method_running", PrefKeys.enrollMethodRunningKey},
            {"frp_account", PrefKeys.frpAccountKey},
            {"help_video_url", PrefKeys.helpVideoUrlKey},
            {"setup_video_url", PrefKeys.setupVideoUrlKey},
            {"guide_video_url", PrefKeys.guideVideoUrlKey},
    };

    public static String getAppVersion(Context ctx) {
        try {
            // A null versionName and a lookup that throws both give an empty string, so callers
            // can concatenate the result without a null check.
            String name = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** Dials the shop's support number, when the server gave one. */
    public static void openSupport(Activity activity) {
        String number = PrefKeys.getString(PrefKeys.getPrefs(activity), PrefKeys.supportNumberKey);
        // A blank or whitespace-only number counts as absent; the number is trimmed before
        // building the tel: URI, and ACTION_DIAL only opens the dialer without placing the call.
        if (number == null || number.trim().isEmpty()) {
            AppToasts.show(activity, "Support number not available");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
    }

    /** Ends the session: Firebase sign-out, prefs cleared, back to the login screen. */
    public static void logout(Activity activity) {
        // Sign-out and clearing happen before the login screen starts, so the new screen starts
        // without the old session's data.
        FirebaseAuth.getInstance().signOut();
        PrefKeys.clearPrefs(activity);
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP with NEW_TASK drops screens above an existing login screen in the task, and
        // finish closes the current one so back cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /** A server answer of 403: the account is not active. */
    public static void handleForbidden(Activity activity) {
        AppToasts.showError(activity, "Your account is not active. Please contact support.");
        // The toast is shown first, because logout finishes the activity.
        logout(activity);
    }

    public static void initAppDefaults(Context ctx) {
        EnrollBootstrap.init(ctx);
    }

    /** Loads the server's app config for this shop and stores its fields in the prefs. */
    public static void initAppSettings(Context ctx) {
        final SharedPreferences prefs = PrefKeys.getPrefs(ctx);
        // The shop id stored in prefs picks whose config to fetch; enqueue returns at once, so
        // code reading the settings right after this call still sees the previous values.
        Retrofit_Client.getInstance().getApi().getAppConfig(PrefKeys.getInt(prefs, PrefKeys.shopIdKey))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // try-with-resources closes the body even when parsing throws; Retrofit
                        // gives a null body for non-success statuses, which leaves prefs
                        // untouched.
                        try (ResponseBody body = response.body()) {
                            if (body == null) return;
                            JsonObject config = JsonParser.parseString(body.string()).getAsJsonObject();
                            // Only an object under data is used; an answer where data is absent,
                            // null or not an object writes nothing.
                            if (!config.has("data") || !config.get("data").isJsonObject()) return;
                            JsonObject data = config.getAsJsonObject("data");
                            SharedPreferences.Editor editor = prefs.edit();
                            // Fields missing or null in the answer are skipped, so their earlier
                            // values stay; present values are stored as strings, so a number 1
                            // becomes "1" and true becomes "true". An object value makes
                            // getAsString throw, which skips apply so none of this batch is
                            // stored.
                            for (String[] setting : APP_SETTINGS) {
                                JsonElement value = data.get(setting[0]);
                                if (value != null && !value.isJsonNull()) editor.putString(setting[1], value.getAsString());
                            }
                            // All fields of one answer go into a single apply, which writes in the
                            // background.
                            editor.apply();
                        } catch (Exception ignored) {
                            // A malformed config keeps the settings already stored.
                        }
                    }

                    // A network failure leaves the stored settings as they are.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) { }
                });
    }
}
