package app.core;

import android.app.Activity;
import android.graphics.Color;

/**
 * White-label settings from the server's app config (stored by AppUtils.initAppSettings in the
 * app's prefs file): the brand name and the toolbar colour.
 */
public abstract class ThemeSettings {

    public static String brandNameKey = "brandName";
    public static String toolbarColorKey = "toolbarColor";

    /** The stored brand name, or {@code def} when none is stored. */
    public static String getBrandName(android.content.Context ctx, String def) {
        String brand = PrefKeys.getString(PrefKeys.getPrefs(ctx), brandNameKey);
        return brand == null || brand.trim().isEmpty() ? def : brand.trim();
    }

    /** The stored toolbar colour ("#RRGGBB"), or {@code def} when none or unreadable. */
    public static int getToolbarColor(android.content.Context ctx, int def) {
        try {
            return Color.parseColor(PrefKeys.getString(PrefKeys.getPrefs(ctx), toolbarColorKey).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /** Colours the status bar to match the stored toolbar colour. */
    public static void applyToolbarTheme(Activity activity) {
        int color = getToolbarColor(activity, 0);
        if (color != 0) activity.getWindow().setStatusBarColor(color);
    }
}
