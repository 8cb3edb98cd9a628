/*
 * Four static helpers that build and show a Toast at once from any Context. They differ only in
 * how long it stays up and in a symbol placed before the text.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

/** Short messages to the user, as Toasts; errors stay up longer. */
public abstract class AppToasts {

    public static void show(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts a check mark and a space before the text.
     */
    public static void showSuccess(Context ctx, String message) {
        Toast.makeText(ctx, "\u2714 " + message, Toast.LENGTH_SHORT).show();
    }

    public static void showError(Context ctx, String message) {
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Puts a warning sign and a space before the text.
     */
    public static void showWarning(Context ctx, String message) {
        Toast.makeText(ctx, "\u26a0 " + message, Toast.LENGTH_SHORT).show();
    }
}
