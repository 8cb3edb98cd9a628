// Stand-in for the enrol library's update.Updater (the library is not served here): it keeps the
// target APK and the message handler the app hands it, for the library code that is not here,
// and hands that code's messages to the handler.
package update;

import android.content.Context;

public final class Updater {

    /** Receives the library's messages: a type ("error", ...), a title and a text. */
    public interface MessageHandler {
        void onMessage(Context ctx, String type, String title, String msg);
    }

    private static String defaultPackage;
    private static String defaultApkUrl;
    private static MessageHandler messageHandler;

    public static void setDefaultApk(String packageName, String apkUrl) {
        defaultPackage = packageName;
        defaultApkUrl = apkUrl;
    }

    public static void setMessageHandler(MessageHandler handler) {
        messageHandler = handler;
    }

    public static String getDefaultPackage() {
        return defaultPackage;
    }

    public static String getDefaultApkUrl() {
        return defaultApkUrl;
    }

    /** A message of the library's, passed to the app's handler (none set: dropped). */
    public static void showMessage(Context ctx, String type, String title, String msg) {
        if (messageHandler != null) messageHandler.onMessage(ctx, type, title, msg);
    }
}
