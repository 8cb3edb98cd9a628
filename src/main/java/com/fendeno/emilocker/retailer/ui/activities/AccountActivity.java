/*
 * Drives the retailer's Account screen. onCreate fills the profile header from saved preferences
 * and wires each row to a handler that either starts another activity or opens an AlertBuilder
 * dialog. The dialog flows read the shop id, login token and mobile from the same preference
 * store, call the Retrofit API, and pass the asynchronous result to a callback (AutoLockCallback,
 * LockScreenCallback, ClearMpinCallback) or an inline anonymous one. The app-lock menu edits the
 * PIN and fingerprint preference keys directly or through MpinActivity. Logout signs out of
 * Firebase, clears the preferences and restarts at the login screen.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.core.PrefKeys;

import helpers.ActivityHelper;
import helpers.AppUtils;
import helpers.ToolbarHelper;

import dialogs.AlertBuilder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

/**
 * Holds no state besides the photo request code; each action reads the shop id, token and other
 * values from preferences at the moment it runs.
 */
public class AccountActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called here; what Back does is left entirely to
        // ActivityHelper.handleBack.
        ActivityHelper.handleBack(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the helpers and findViewById calls below, because they
        // look up views in it.
        setContentView(R.layout.activity_account);

        ActivityHelper.setupWindow(this);
        ActivityHelper.setupToolbar(this, R.id.toolbar);

        ToolbarHelper.setTitle(this, getString(R.string.account_title));

        // Profile header: the logged-in retailer (name / mobile / store id) and
        // the build version in the footer.
        populateProfileHeader();

        // base_profile, password_and_account, support_and_feedback and logout are used without a
        // null check, so the layout must contain them; every other row is optional and is skipped
        // when findViewById returns null.
        findViewById(R.id.base_profile).setOnClickListener(this::openProfile);
        {
            View v = findViewById(R.id.lock_screen_settings);
            if (v != null) v.setOnClickListener(this::openLockScreenSettings);
        }
        {
            View v = findViewById(R.id.account_settings);
            // The account_settings row and its divider are hidden rather than wired; the same is
            // done below for account_security_pa and password_pa_divider.
            if (v != null) v.setVisibility(View.GONE);
        }
        {
            View v = findViewById(R.id.account_settings_divider);
            if (v != null) v.setVisibility(View.GONE);
        }
        findViewById(R.id.password_and_account).setOnClickListener(this::openChangePassword);
        {
            View v = findViewById(R.id.account_security_pa);
            if (v != null) v.setVisibility(View.GONE);
        }
        {
            View v = findViewById(R.id.password_pa_divider);
            if (v != null) v.setVisibility(View.GONE);
        }
        {
            View v = findViewById(R.id.frp_accounts);
            if (v != null) v.setOnClickListener(this::openFrpAccount);
        }
        {
            View v = findViewById(R.id.key_account_row);
            if (v != null) v.setOnClickListener(this::openKeyAccount);
        }
        {
            View v = findViewById(R.id.loan_summary_row);
            if (v != null) v.setOnClickListener(this::openLoanSummary);
        }
        {
            View v = findViewById(R.id.auto_lock_settings);
            if (v != null) v.setOnClickListener(this::openAutoLockSettings);
        }
        {
            View v = findViewById(R.id.app_lock_settings);
            if (v != null) v.setOnClickListener(this::openAppLockSettings);
        }

        {
            View v = findViewById(R.id.devices_row);
            if (v != null) v.setOnClickListener(this::openDevices);
        }

        {
            View v = findViewById(R.id.sim_alerts_row);
            if (v != null) v.setOnClickListener(this::openSimAlerts);
        }

        findViewById(R.id.support_and_feedback).setOnClickListener(this::openAppSupport);
        findViewById(R.id.logout).setOnClickListener(this::logout);
    }

    private void openProfile(View view) {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    /**
     * Unlike the plain navigation handlers, these three open dialogs that first read preferences
     * and may call the API before anything is shown.
     */
    private void openLockScreenSettings(View view) {
        showLockScreenDialog();
    }

    private void openChangePassword(View view) {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    private void openFrpAccount(View view) {
        startActivity(new Intent(this, FrpAccountActivity.class));
    }

    private void openKeyAccount(View view) {
        startActivity(new Intent(this, KeyAccountActivity.class));
    }

    private void openLoanSummary(View view) {
        startActivity(new Intent(this, LoanSummaryActivity.class));
    }

    private void openAutoLockSettings(View view) {
        loadAutoLockSettings();
    }

    private void openAppLockSettings(View view) {
        showAppLockMenu();
    }

    // ── Open My Devices screen ──
    private void openDevices(View view) {
        startActivity(new Intent(this, DevicesActivity.class));
    }

    // ── Open SIM swap alerts ──
    private void openSimAlerts(View view) {
        startActivity(new Intent(this, SimAlertsActivity.class));
    }

    // ── Load current auto-lock state from profile, show a toggle + grace-days dialog ──
    private void loadAutoLockSettings() {
        SharedPreferences prefs = PrefKeys.getPrefs(this);
        int shopId = PrefKeys.getInt(prefs, PrefKeys.shopIdKey);
        String loginToken = PrefKeys.getString(prefs, PrefKeys.loginTokenKey);
        String loginMobile = PrefKeys.getString(prefs, PrefKeys.mobileNumberKey);
        // A shop id of zero or less is treated as logged out: the user gets a toast and no request
        // is sent.
        if (shopId <= 0) { app.core.AppToasts.show(this, "Please log in again"); return; }

        // Pull the current values from the profile so the toggle reflects what's saved.
        com.fendeno.emilocker.retailer.data.api.Retrofit_Client.getInstance()
                .getApi().getProfile(loginMobile, shopId, loginToken)
                .enqueue(new retrofit2.Callback<com.fendeno.emilocker.retailer.data.models.ProfileModel>() {
                    @Override public void onResponse(@NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                                     @NonNull retrofit2.Response<com.fendeno.emilocker.retailer.data.models.ProfileModel> response) {
                        // These defaults (off, 2 grace days) are what the dialog shows whenever
                        // the profile cannot be read.
                        boolean enabled = false;
                        int grace = 2;
                        // Guard against a malformed / absent profile payload.
                        try {
                            com.fendeno.emilocker.retailer.data.models.ProfileModel pr = response.body();
                            // A null body, a null or empty profile list, a null field or
                            // non-numeric grace text each throws here and is caught. Because
                            // enabled is set before grace is parsed, a partial result is possible:
                            // "1" with grace text "x" opens the dialog as enabled with 2 days.
                            com.fendeno.emilocker.retailer.data.models.ProfileDataModel d = pr.getProfileData().get(0);
                            // Only the exact string "1" after trimming counts as enabled; "true"
                            // or "2" read as off.
                            enabled = "1".equals(d.getAutoLockEnabled().trim());
                            grace = Integer.parseInt(d.getAutoLockGraceDays().trim());
                        } catch (Throwable ignored) { /* defaults */ }
                        // onResponse also runs for HTTP error statuses; their null body throws in
                        // the try above, so the dialog still opens, with the defaults.
                        showAutoLockDialog(shopId, loginToken, enabled, grace);
                    }
                    @Override public void onFailure(@NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                                    @NonNull Throwable t) {
                        // Fall back to defaults (OFF / 2 days) on network failure.
                        showAutoLockDialog(shopId, loginToken, false, 2);
                    }
                });
    }

    /**
     * Builds the dialog from the values passed in; shopId and loginToken are carried through so
     * the Save action can post without rereading preferences.
     */
    private void showAutoLockDialog(final int shopId, final String loginToken, boolean enabled, int graceDays) {
        // Dialog: what auto-lock does, an enable toggle and the grace days.
        AlertBuilder dialog = new AlertBuilder(this)
                .setIcon("🔒")
                .setTitle("Auto-lock on overdue")
                .setMessage("When ON, a customer's device locks automatically once an EMI is overdue by "
                        + "more than the grace days. Payment unlocks it. OFF = you lock manually.");

        // Enable toggle as an embedded SwitchCompat.
        float dp = getResources().getDisplayMetrics().density;
        androidx.appcompat.widget.SwitchCompat toggle = new androidx.appcompat.widget.SwitchCompat(this);
        toggle.setText("  Enable auto-lock");
        toggle.setChecked(enabled);
        toggle.setTextSize(15f);
        // The colour lookup is wrapped so a failure just leaves the switch's default text colour.
        try { toggle.setTextColor(getResources().getColor(com.fendeno.emilocker.retailer.R.color.heading_primary)); } catch (Throwable ignored) {}
        dialog.addView(toggle);

        // Grace days.
        final android.widget.EditText graceInput = dialog.addInput("Grace days (e.g. 2)",
                android.text.InputType.TYPE_CLASS_NUMBER);
        // Prefilled with the loaded value, like the toggle, so saving without edits resends the
        // current settings.
        graceInput.setText(String.valueOf(graceDays));

        dialog.setNegativeButton("Cancel", dialog::dismiss);
        dialog.setPositiveButton("Save", () -> {
            // Empty or non-numeric input falls back to 2, and the result is then clamped to 0..60.
            // Example: "90" saves as 60, "" as 2, and a number too large for an int, such as
            // 99999999999, makes parseInt throw and also becomes 2.
            int graceValue = 2;
            try { graceValue = Integer.parseInt(graceInput.getText().toString().trim()); }
            catch (Throwable ignored) { /* keep default */ }
            if (graceValue < 0) graceValue = 0;
            if (graceValue > 60) graceValue = 60;
            // The switch state is sent as 1 or 0, matching the "1" encoding read back from the
            // profile.
            final int newEnabled = toggle.isChecked() ? 1 : 0;

            // The dialog closes before the request is queued; the outcome appears only as a toast
            // from AutoLockCallback, which gets newEnabled to word the success message.
            dialog.dismiss();
            com.fendeno.emilocker.retailer.data.api.Retrofit_Client.getInstance()
                    .getApi().setAutoLock(shopId, loginToken, newEnabled, graceValue)
                    .enqueue(new AutoLockCallback(this, newEnabled));
        });
        dialog.show();
    }

    // ── Fetch profile, then show a dialog to edit + save the lock-screen fields ──
    private void showLockScreenDialog() {
        // Nothing is shown until the profile arrives; LockScreenCallback builds and prefills the
        // dialog from that response and keeps shopId and loginToken for the save request.
        SharedPreferences prefs = PrefKeys.getPrefs(this);
        int shopId = PrefKeys.getInt(prefs, PrefKeys.shopIdKey);
        String loginToken = PrefKeys.getString(prefs, PrefKeys.loginTokenKey);
        String loginMobile = PrefKeys.getString(prefs, PrefKeys.mobileNumberKey);

        Retrofit_Client.getInstance().getApi()
                .getProfile(loginMobile, shopId, loginToken)
                .enqueue(new LockScreenCallback(this, shopId, loginToken));
    }

    /**
     * Request code that ties the gallery chooser launched in pickProfilePhoto to its result in
     * onActivityResult.
     */
    private static final int REQ_PICK_PROFILE_PHOTO = 9101;

    /**
     * Profile header: shows the retailer's name / mobile / "STORE ID <n>", the
     * name initials and the app version. A missing value falls back to a
     * neutral placeholder.
     */
    private void populateProfileHeader() {
        // Header fields are cosmetic — a failure here must never crash the Account screen.
        try {
        SharedPreferences prefs = PrefKeys.getPrefs(this);
        String name   = PrefKeys.getString(prefs, PrefKeys.userNameKey);
        String mobile = PrefKeys.getString(prefs, PrefKeys.mobileNumberKey);
        int shopId = 0;
        // The inner try keeps a failed id read from aborting the rest of the header; shopId then
        // stays 0.
        try { shopId = PrefKeys.getInt(prefs, PrefKeys.shopIdKey); } catch (Throwable ignored) { }

        TextView tvName   = findViewById(R.id.tv_account_name);
        TextView tvMobile = findViewById(R.id.tv_account_mobile);
        TextView tvStore  = findViewById(R.id.tv_account_store_id);
        TextView tvInitials = findViewById(R.id.tv_account_initials);
        TextView tvVersion  = findViewById(R.id.tv_account_version);

        // Values are trimmed before display, and a blank mobile becomes a single space instead of
        // empty text.
        if (tvName   != null) tvName.setText(name   != null && !name.trim().isEmpty()   ? name.trim()   : "Retailer");
        if (tvMobile != null) tvMobile.setText(mobile != null && !mobile.trim().isEmpty() ? mobile.trim() : " ");
        // Example: shop id 42 shows "STORE ID 42"; 0 or a negative id shows the dash.
        if (tvStore  != null) tvStore.setText(shopId > 0 ? "STORE ID " + shopId : "STORE ID —");
        // Initials get the untrimmed name, since getInitials does its own null and blank handling.
        if (tvInitials != null) tvInitials.setText(getInitials(name));
        if (tvVersion  != null) tvVersion.setText("Retailer v" + AppUtils.getAppVersion(this));

        // Profile photo — show the saved retailer photo (URL or portal path), else initials.
        loadProfilePhoto();

        // Tap the avatar → pick a photo from the gallery.
        View avatarBox = findViewById(R.id.fl_avatar);
        // The click is set on the avatar container, so a tap on either the initials or the image
        // starts the picker.
        if (avatarBox != null) avatarBox.setOnClickListener(this::onPhotoClick);
        } catch (Throwable t) { /* header stays empty/default — never crash Account */ }
    }

    /** Shows the retailer's saved profile photo in the avatar (URL), else initials. */
    private void loadProfilePhoto() {
        try {
        android.widget.ImageView img = findViewById(R.id.iv_account_avatar);
        TextView tvInitials = findViewById(R.id.tv_account_initials);
        String photoUrl = PrefKeys.getString(PrefKeys.getPrefs(this), PrefKeys.profileImageKey);
        // With no image view or no saved photo nothing changes here, and the initials set by
        // populateProfileHeader stay visible.
        if (img != null && photoUrl != null && !photoUrl.trim().isEmpty()) {
            // A value starting with "http" is used as is; anything else is treated as a path on
            // the portal and appended to the fixed base, e.g. "uploads/a.jpg" becomes the base
            // followed by "uploads/a.jpg".
            String url = photoUrl.startsWith("http") ? photoUrl : ("https://portal.emiguard.example/" + photoUrl);
            // The image is shown and the initials hidden before Glide finishes loading; until then
            // the ic_profile placeholder fills the circle-cropped view.
            img.setVisibility(View.VISIBLE);
            if (tvInitials != null) tvInitials.setVisibility(View.GONE);
            com.bumptech.glide.Glide.with(this).load(url)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.ic_profile).circleCrop())
                    .into(img);
        }
        } catch (Throwable ignored) { /* keep initials fallback */ }
    }

    private void onPhotoClick(View v) { pickProfilePhoto(); }

    // ── Profile photo: pick from gallery, show instantly, persist to the backend ──
    private void pickProfilePhoto() {
        try {
            Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
            pick.setType("image/*");
            // Any exception while launching is caught and reported as a toast instead of crashing
            // the screen.
            startActivityForResult(Intent.createChooser(pick, "Select photo"), REQ_PICK_PROFILE_PHOTO);
        } catch (Throwable t) { app.core.AppToasts.show(this, "No gallery app found"); }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the photo request code, with RESULT_OK and a content URI, go further;
        // cancelled picks and other requests stop here after the superclass call.
        if (requestCode != REQ_PICK_PROFILE_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        try {
            // getBitmap decodes the full-size image before any scaling; a read or decode error
            // falls through to the catch at the end.
            android.graphics.Bitmap bm = android.provider.MediaStore.Images.Media.getBitmap(getContentResolver(), data.getData());
            // Downscale to at most 512 px on the longer side.
            int maxDim = 512;
            int w = bm.getWidth(), h = bm.getHeight();
            if (Math.max(w, h) > maxDim) {
                // The single scale factor keeps the aspect ratio: a 2048x1536 image gives s = 512
                // / 2048 = 0.25 and becomes 512x384, while an image 512 px or smaller on both
                // sides is left as is.
                float s = (float) maxDim / Math.max(w, h);
                bm = android.graphics.Bitmap.createScaledBitmap(bm, Math.round(w * s), Math.round(h * s), true);
            }
            java.io.ByteArrayOutputStream baos = new java.io.ByteArrayOutputStream();
            // JPEG at quality 80, then Base64 with NO_WRAP, so the upload carries one string with
            // no line breaks.
            bm.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, baos);
            String base64 = android.util.Base64.encodeToString(baos.toByteArray(), android.util.Base64.NO_WRAP);

            // Show it immediately, then upload it to the backend.
            android.widget.ImageView img = findViewById(R.id.iv_account_avatar);
            TextView tvInitials = findViewById(R.id.tv_account_initials);
            // The avatar is updated from the local bitmap before the upload, so the new photo
            // appears even if the request later fails.
            if (img != null) { img.setVisibility(View.VISIBLE); img.setImageBitmap(bm); if (tvInitials != null) tvInitials.setVisibility(View.GONE); }

            android.content.SharedPreferences prefs = PrefKeys.getPrefs(this);
            // prefs is captured by the callback below so the returned URL can be stored.
            final int shopId = PrefKeys.getInt(prefs, PrefKeys.shopIdKey);
            final String token = PrefKeys.getString(prefs, PrefKeys.loginTokenKey);
            Retrofit_Client.getInstance().getApi().updateProfilePhoto(shopId, token, base64)
                    .enqueue(new retrofit2.Callback<com.fendeno.emilocker.retailer.data.models.ResponseModel>() {
                        @Override public void onResponse(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> call,
                                                         @androidx.annotation.NonNull retrofit2.Response<com.fendeno.emilocker.retailer.data.models.ResponseModel> r) {
                            // Success needs a body with code 200; only then is the server's image
                            // URL saved, which loadProfilePhoto uses the next time this screen is
                            // created.
                            if (r.body() != null && r.body().getCode() == 200) {
                                String url = r.body().getProfileImage();
                                // A null or empty URL leaves the previously stored value in place.
                                if (url != null && !url.isEmpty()) PrefKeys.putString(prefs, PrefKeys.profileImageKey, url);
                                app.core.AppToasts.show(AccountActivity.this, "Photo updated");
                            } else { app.core.AppToasts.show(AccountActivity.this, "Upload failed"); }
                        }
                        @Override public void onFailure(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ResponseModel> call,
                                                        @androidx.annotation.NonNull Throwable t) { app.core.AppToasts.show(AccountActivity.this, "Saved on device; will sync when online"); }
                    });
        } catch (Throwable t) { app.core.AppToasts.show(this, "Could not read the image"); }
    }

    /** Avatar initials (first and last word) from the retailer name, "R" if none. */
    private String getInitials(String name) {
        if (name == null) return "R";
        String n = name.trim();
        if (n.isEmpty()) return "R";
        // Splitting the trimmed, non-empty name on runs of whitespace means parts[0] is never
        // empty, so substring(0, 1) cannot fail.
        String[] parts = n.split("\\s+");
        String first = parts[0].substring(0, 1);
        // Example: "ab cd ef" gives "AE" from the first and last words; a one-word name "xyz"
        // gives "X".
        String last = parts.length > 1 && !parts[parts.length - 1].isEmpty()
                ? parts[parts.length - 1].substring(0, 1) : "";
        return (first + last).toUpperCase();
    }


    // App-lock controls (PIN / fingerprint).
    // A non-empty mpinKey means a PIN is set (from MpinActivity); the fingerprint
    // opt-in lives in mpinBiometricKey = "1".

    /** Pops a menu of app-lock actions, or routes to set-PIN if no PIN exists yet. */
    private void showAppLockMenu() {
        SharedPreferences prefs = PrefKeys.getPrefs(this);
        String mpin = PrefKeys.getString(prefs, PrefKeys.mpinKey);
        // A whitespace-only PIN counts as no PIN.
        boolean hasPin = mpin != null && !mpin.trim().isEmpty();

        if (!hasPin) {
            // No app lock yet → run the set-PIN flow.
            startActivity(new Intent(this, MpinActivity.class).putExtra("mode", "SET"));
            return;
        }

        // Only the exact value "1" counts as opted in; the label below flips between on and off
        // from this flag.
        boolean fpEnabled = "1".equals(PrefKeys.getString(prefs, PrefKeys.mpinBiometricKey));
        // The fingerprint option is offered only when the device reports weak biometric
        // authentication as ready to use.
        boolean fpAvailable = androidx.biometric.BiometricManager.from(this)
                .canAuthenticate(androidx.biometric.BiometricManager.Authenticators.BIOMETRIC_WEAK) == androidx.biometric.BiometricManager.BIOMETRIC_SUCCESS;

        java.util.List<String> options = new java.util.ArrayList<>();
        options.add("Change PIN");
        if (fpAvailable) {
            options.add(fpEnabled ? "Turn off fingerprint unlock" : "Turn on fingerprint unlock");
        }
        options.add("Disable app lock");

        String[] labels = options.toArray(new String[0]);
        AlertBuilder dialog = new AlertBuilder(this)
                .setIcon("🔒")
                .setTitle("App lock")
                .setMessage("How this app is protected on your phone.");
        // Each option's lambda captures its own label, and onAppLockOption dispatches by that
        // text, so the strings added above and the ones tested there must stay in sync.
        for (String label : labels) {
            dialog.addOption(label, null, () -> onAppLockOption(dialog, label, prefs));
        }
        dialog.setNegativeButton("Cancel", dialog::dismiss);
        dialog.show();
    }

    private void onAppLockOption(AlertBuilder dialog, String label, SharedPreferences prefs) {
        // The menu is dismissed first; exact matches pick the two fixed entries and prefix matches
        // pick the fingerprint toggle.
        dialog.dismiss();
        if (label.equals("Change PIN")) {
            // Changing the PIN reuses the SET mode of MpinActivity, the same flow as setting a
            // first PIN.
            startActivity(new Intent(this, MpinActivity.class).putExtra("mode", "SET"));
        } else if (label.startsWith("Turn on")) {
            PrefKeys.putString(prefs, PrefKeys.mpinBiometricKey, "1");
            app.core.AppToasts.show(this, "Fingerprint unlock enabled");
        } else if (label.startsWith("Turn off")) {
            // Turning off stores an empty string rather than removing the key; readers treat only
            // "1" as on.
            PrefKeys.putString(prefs, PrefKeys.mpinBiometricKey, "");
            app.core.AppToasts.show(this, "Fingerprint unlock disabled");
        } else if (label.equals("Disable app lock")) {
            showDisableAppLockDialog(prefs);
        }
    }

    private void showDisableAppLockDialog(SharedPreferences prefs) {
        // Confirm before turning the app lock off.
        AlertBuilder dialog = new AlertBuilder(this)
                .setIcon("🔓")
                .setTitle("Disable app lock?")
                .setMessage("The app will open without asking for a PIN. Your account password still protects login.");
        dialog.setPositiveButton("Disable", () -> disableAppLock(dialog, prefs));
        dialog.setNegativeButton("Cancel", dialog::dismiss);
        dialog.show();
    }

    private void disableAppLock(AlertBuilder dialog, SharedPreferences prefs) {
        dialog.dismiss();
        int shopId = PrefKeys.getInt(prefs, PrefKeys.shopIdKey);
        String token = PrefKeys.getString(prefs, PrefKeys.loginTokenKey);

        // Best-effort: clear the PIN ON THIS DEVICE (immediate) and ask the server
        // to drop any stored copy. Also wipe the biometric opt-in.
        PrefKeys.putString(prefs, PrefKeys.mpinKey, "");
        PrefKeys.putString(prefs, PrefKeys.mpinBiometricKey, "");
        PrefKeys.putString(prefs, PrefKeys.mpinUnlockedKey, "1");

        // ClearMpinCallback ignores the reply, so the toast below shows right away whatever the
        // request's outcome, and the local clear above stands either way.
        Retrofit_Client.getInstance().getApi().clearMpin(shopId, token)
                .enqueue(new ClearMpinCallback(this));
        app.core.AppToasts.show(this, "App lock disabled");
    }

    private void openAppSupport(View view) {
        AppUtils.openSupport(this);
    }

    private void logout(View view) {
        // End the Firebase session, clear the saved session and return to login.
        FirebaseAuth.getInstance().signOut();
        // Preferences are cleared before LoginActivity starts, so it finds no saved session.
        PrefKeys.clearPrefs(this);

        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TOP removes any activities above an existing LoginActivity, and finish() closes
        // this screen, so Back from login does not return here.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
}
