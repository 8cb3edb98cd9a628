/*
 * Thin entry points for dialogs and server errors: one builds a LoadingDialog, the other hands a
 * 401 answer to the session expiry check.
 */
package helpers;

import app.core.SessionManager;

import android.app.Activity;
import android.content.Context;

import dialogs.LoadingDialog;

public abstract class DialogHelper {

    public static LoadingDialog createLoadingDialog(Context ctx, String text) {
        return new LoadingDialog(ctx, text);
    }

    /** A server answer of 401: the session has expired. */
    public static void handleUnauthorized(Activity activity) {
        SessionManager.checkSessionExpiry();
    }
}
