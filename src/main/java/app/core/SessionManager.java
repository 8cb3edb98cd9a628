package app.core;

import helpers.AppUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fendeno.emilocker.retailer.data.RetailerApp;

/**
 * Handles an expired session: shows a toast and logs out from the current
 * screen. Triggers within 8 seconds of the previous one are ignored.
 */
public abstract class SessionManager {

    /**
     * Volatile so a timestamp written on one thread is seen by a caller on another.
     */
    private static volatile long lastCheckTime = 0;

    private static void showSessionExpired() {
        try {
            Activity topActivity = RetailerApp.getCurrentActivity();
            if (topActivity != null && !topActivity.isFinishing()) {
                // Matching is by simple class name, so renaming one of these activities removes
                // its exemption.
                String screenName = topActivity.getClass().getSimpleName();
                // Skip on the login, splash, registration and MPIN screens.
                if (!screenName.equals("LoginActivity") && !screenName.equals("SplashActivity")
                        && !screenName.equals("RegisterActivity") && !screenName.equals("MpinActivity")) {
                    try {
                        AppToasts.show(topActivity, "Session expired. Please log in again.");
                    } catch (Throwable ignored) { }
                    // Logout runs even when the toast throws.
                    AppUtils.logout(topActivity);
                }
            }
        } catch (Throwable ignored) { }
    }

    /**
     * No-op unless 8s have elapsed since the last call. Otherwise posts a
     * main-thread task that shows a "Session expired" toast and logs out.
     */
    public static void checkSessionExpiry() {
        long now = System.currentTimeMillis();
        // The window counts from the last accepted call. Calls at 0s, 5s and 9s post at 0s and 9s
        // only.
        if (now - lastCheckTime < 8000) return;
        // The time is recorded before posting. A call skipped on an exempt screen still starts a
        // new 8s window.
        lastCheckTime = now;
        // Callable from any thread. The toast and logout always run on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> showSessionExpired());
    }
}
