package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Fire-and-forget diagnostic logger. Builds a form-encoded event (event, level,
 * role, detail, shop id, device, Android and app version) and POSTs it to the
 * server's diagnostic log endpoint.
 *
 * Non-blocking: every call spawns a background thread that does a short
 * synchronous HTTP POST and exits. Failures are swallowed silently.
 */
public abstract class DiagLogger {

    /** Log an error event. */
    public static void logError(Context ctx, String event, String detail) {
        log(ctx, event, "error", detail);
    }

    /**
     * Builds the form body, then dispatches the network call off the calling
     * thread. Does nothing when the context or the event is null.
     */
    public static void log(final Context ctx, final String event, final String level, final String detail) {
        if (ctx == null || event == null) return;
        // Only the finished body string reaches the background thread, so the Context is used on
        // the calling thread alone.
        final Context appCtx = ctx.getApplicationContext();
        // Preferences and package info are read before the thread starts. The network thread only
        // performs the POST.
        final String body = buildLogBody(appCtx, event, level, detail);
        new Thread(new Runnable() {
            @Override
            public void run() {
                postLog(body);
            }
        }).start();
    }

    /** Informational event. */
    public static void logInfo(Context ctx, String event, String detail) {
        log(ctx, event, "info", detail);
    }

    /** Warning event. */
    public static void logWarning(Context ctx, String event, String detail) {
        log(ctx, event, "warn", detail);
    }

    // ── Form-encoder helper ────────────────────────────────────────────────
    private static void appendParam(StringBuilder sb, String key, String value) {
        try {
            // A '&' goes only between pairs, so the body reads like "event=...&level=...", with no
            // leading separator.
            if (sb.length() > 0) sb.append('&');
            sb.append(key).append('=');
            // A null value is still sent with its key and an empty value. The value is encoded as
            // UTF-8, and spaces become '+'.
            sb.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (Exception ignored) { }
    }

    private static String buildLogBody(Context appCtx, String event, String level, String detail) {
        StringBuilder sb = new StringBuilder();
        try {
            SharedPreferences prefs = PrefKeys.getPrefs(appCtx);
            appendParam(sb, "event", event);
            // A null level falls back to "info". A null detail is sent as an empty value.
            appendParam(sb, "level", level == null ? "info" : level);
            appendParam(sb, "role", "retailer");
            appendParam(sb, "detail", detail == null ? "" : detail);
            String shopId = String.valueOf(PrefKeys.getInt(prefs, PrefKeys.shopIdKey));
            String device = Build.MANUFACTURER + " " + Build.MODEL;
            // Gives text such as "14 (sdk 34)".
            String androidVer = Build.VERSION.RELEASE + " (sdk " + Build.VERSION.SDK_INT + ")";
            String appVer = getAppVersion(appCtx);
            appendParam(sb, "shop_id", shopId);
            appendParam(sb, "device_model", device);
            appendParam(sb, "android_ver", androidVer);
            appendParam(sb, "app_version", appVer);
            return sb.toString();
        } catch (Throwable t) {
            // The first four params are appended before the shop id and version lookups. A later
            // failure still sends those four, but a failure in getPrefs sends an empty body.
            return sb.toString(); // partial body OK
        }
    }

    private static String getAppVersion(Context ctx) {
        try {
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // A null versionName is sent as an empty app_version value.
            return pInfo.versionName;
        } catch (Throwable t) {
            return "";
        }
    }

    private static void postLog(String body) {
        HttpURLConnection conn = null;
        try {
            // The JVM system property "retailer.diag.url", when set, points the log elsewhere.
            URL url = new URL(System.getProperty("retailer.diag.url", "https://portal.service.example/api/v2/Diag/log"));
            conn = (HttpURLConnection) url.openConnection();
            // The connect wait and the read wait are each capped at 8 seconds, which bounds how
            // long the thread can live.
            conn.setConnectTimeout(8000);
            conn.setReadTimeout(8000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream os = conn.getOutputStream();
            os.write(body.getBytes("UTF-8"));
            os.flush();
            os.close();
            // The response is not read; this only completes the request.
            conn.getResponseCode();
        } catch (Throwable ignored) {
            // Silent drop, no app impact.
        } finally {
            try {
                // Runs after both success and failure, so the connection is always released.
                if (conn != null) conn.disconnect();
            } catch (Throwable ignored) {}
        }
    }
}
