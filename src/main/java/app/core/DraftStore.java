package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * Keeps a single draft as one JSON string in its own prefs file. PrefKeys.clearPrefs clears a
 * different file, so it leaves the draft in place.
 */
public abstract class DraftStore {

    // Key holding the whole draft as a single JSON string.
    private static final String DRAFT_KEY = "draft_json";
    // Shared-preferences file dedicated to drafts.
    private static final String DRAFT_PREFS_FILE = "customer_draft";

    /** Removes the stored draft. */
    public static void clearDraft(Context ctx) {
        try {
            getDraftPrefs(ctx).edit().remove(DRAFT_KEY).apply();
        } catch (Throwable ignored) { }
    }

    /** Reads the stored draft as JSON, or null if absent / corrupt. */
    public static JSONObject loadDraft(Context ctx) {
        try {
            String raw = getDraftPrefs(ctx).getString(DRAFT_KEY, "");
            // A missing, empty or blank value means there is no draft.
            if (raw == null || raw.trim().isEmpty()) return null;
            return new JSONObject(raw);
        } catch (Throwable ignored) { }
        // Unparseable JSON also gives null, so callers cannot tell a corrupt draft from a missing
        // one.
        return null;
    }

    private static SharedPreferences getDraftPrefs(Context ctx) {
        return ctx.getApplicationContext().getSharedPreferences(DRAFT_PREFS_FILE, Context.MODE_PRIVATE);
    }
}
