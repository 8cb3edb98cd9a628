/*
 * Drives the account, PIN and app information screens under Robolectric against a ShopServer that
 * is reset and logged into before each test. Each test opens the real activity, clicks its views
 * or dialog buttons, then checks toasts, started intents, stored preferences and the server's
 * retailer record. Network answers arrive asynchronously, so checks that depend on them wait on a
 * condition through waitFor, while purely local effects are asserted at once. Each open call
 * replaces the account field, and the text and nextStarted helpers act on the most recently opened
 * screen.
 */
package com.fendeno.emilocker.retailer;

import static com.fendeno.emilocker.retailer.TestServer.dialog;
import static com.fendeno.emilocker.retailer.TestServer.tap;
import static com.fendeno.emilocker.retailer.TestServer.view;
import static com.fendeno.emilocker.retailer.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.core.PrefKeys;
import app.core.ThemeSettings;

import com.fendeno.emilocker.retailer.ui.activities.AccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.AppInformationActivity;
import com.fendeno.emilocker.retailer.ui.activities.ChangePasswordActivity;
import com.fendeno.emilocker.retailer.ui.activities.DevicesActivity;
import com.fendeno.emilocker.retailer.ui.activities.FrpAccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.KeyAccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoanSummaryActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.MpinActivity;
import com.fendeno.emilocker.retailer.ui.activities.ProfileActivity;
import com.fendeno.emilocker.retailer.ui.activities.SimAlertsActivity;
import com.google.gson.JsonObject;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Account, app lock and app information, from the login through the real activities to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Holds the state the app reads and writes over the network; tests read it to check saves and
     * change it to alter later answers.
     */
    private ShopServer server;
    /**
     * The app's preference file, which tests seed before opening a screen and inspect after an
     * action.
     */
    private SharedPreferences prefs;
    private AccountActivity account;

    @Before
    public void setUp() throws Exception {
        // The server is reset before logging in, so each test starts from the same retailer record
        // and a valid session.
        server = TestServer.fresh();
        TestServer.login();
        prefs = PrefKeys.getPrefs(RuntimeEnvironment.getApplication());
    }

    private AccountActivity open() {
        // setup() runs the activity through create, start and resume, so its views exist and its
        // first loads have begun before the test touches them.
        account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        return account;
    }

    private String text(int id) {
        return ((TextView) account.findViewById(id)).getText().toString();
    }

    private String nextStarted() {
        return TestServer.nextStarted(account);
    }

    private JsonObject retailer() {
        // Read from the live server state on every call, so it reflects saves made since the last
        // read.
        return server.state().getAsJsonObject("retailer");
    }

    @Test
    public void headerRowsSupportAndLogout() {
        open();
        assertEquals("Account", account.getTitle().toString());
        assertEquals("Rohan Patil", text(R.id.tv_account_name));
        assertEquals("9876543210", text(R.id.tv_account_mobile));
        assertEquals("STORE ID 101", text(R.id.tv_account_store_id));
        assertEquals("RP", text(R.id.tv_account_initials));
        assertEquals("Retailer v2.1.388", text(R.id.tv_account_version));
        // The settings section starts hidden.
        assertFalse(account.findViewById(R.id.account_settings).isShown());
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], so a new
        // row needs its screen at the same index.
        int[] rows = {R.id.base_profile, R.id.password_and_account, R.id.frp_accounts, R.id.key_account_row,
                R.id.loan_summary_row, R.id.devices_row, R.id.sim_alerts_row};
        Class<?>[] screens = {ProfileActivity.class, ChangePasswordActivity.class, FrpAccountActivity.class,
                KeyAccountActivity.class, LoanSummaryActivity.class, DevicesActivity.class, SimAlertsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            account.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted());
        }
        // With no support number stored, openSupport shows a toast instead of dialing; storing one
        // makes the same row start ACTION_DIAL with the trimmed number as a tel: URI.
        account.findViewById(R.id.support_and_feedback).performClick();
        assertEquals("Support number not available", ShadowToast.getTextOfLatestToast());
        PrefKeys.putString(prefs, PrefKeys.supportNumberKey, "9000000001");
        account.findViewById(R.id.support_and_feedback).performClick();
        Intent dial = shadowOf(account).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9000000001", dial.getDataString());

        // Logout is checked by its three effects: the login screen starts, the account screen
        // finishes and the preference file is left empty.
        account.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted());
        assertTrue(account.isFinishing());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void profilePhotoIsPreviewedUploadedAndShownOnTheNextOpen() {
        open();
        // Before a photo exists, the avatar image is hidden and the initials show; picking an 800
        // by 600 image swaps them at once, before the upload ends.
        assertFalse(account.findViewById(R.id.iv_account_avatar).isShown());
        account.findViewById(R.id.fl_avatar).performClick();
        TestServer.pickImage(account, 800, 600);
        assertTrue(account.findViewById(R.id.iv_account_avatar).isShown());
        assertFalse(account.findViewById(R.id.tv_account_initials).isShown());
        // The toast marks the end of the upload; the stored URL must be the server base plus the
        // upload path and must match the server's record.
        waitFor(() -> "Photo updated".equals(ShadowToast.getTextOfLatestToast()));
        String stored = PrefKeys.getString(prefs, PrefKeys.profileImageKey);
        assertEquals(server.baseUrl() + "uploads/retailer/101_1.jpg", stored);
        assertEquals(stored, retailer().get("profile_image").getAsString());

        // A new screen must show the photo from the stored value, not from the state of the screen
        // that uploaded it.
        open();
        assertTrue(account.findViewById(R.id.iv_account_avatar).isShown());
        assertFalse(account.findViewById(R.id.tv_account_initials).isShown());
    }

    @Test
    public void lockScreenAndPaymentsAreLoadedEditedAndSaved() {
        open();
        account.findViewById(R.id.lock_screen_settings).performClick();
        // The form is found by a field's loaded value, so the wait also ensures the saved values
        // have reached the dialog.
        waitFor(() -> dialog() != null && view(dialog().getWindow().getDecorView(), "patilmobile@upi") != null);
        View form = dialog().getWindow().getDecorView();
        EditText upi = view(form, "patilmobile@upi");
        // Only the class bits are compared, so any text variation passes as long as the field
        // accepts letters and symbols.
        assertEquals(InputType.TYPE_CLASS_TEXT, upi.getInputType() & InputType.TYPE_MASK_CLASS);
        upi.setText("rohan@bank");
        ((EditText) view(form, "9123456780")).setText("");
        // Clearing the second lock number checks that an empty value is saved as empty, while the
        // other retailer fields must keep their values.
        tap("Save");
        waitFor(() -> "\u2714 Lock screen settings saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("rohan@bank", retailer().get("upi_id").getAsString());
        assertEquals("", retailer().get("lock_mobile2").getAsString());
        assertEquals("Patil Mobile Point", retailer().get("shop_name").getAsString());
        assertEquals("Rohan", retailer().get("first_name").getAsString());
        assertEquals("Patil", retailer().get("last_name").getAsString());

        account.findViewById(R.id.lock_screen_settings).performClick();
        waitFor(() -> view(dialog().getWindow().getDecorView(), "rohan@bank") != null);
        // A save the server refuses is not reported as saved.
        retailer().addProperty("status", "0");
        // The status just set to 0 on the retailer record is what makes the server refuse this
        // save.
        tap("Save");
        waitFor(() -> "Save failed \u2014 try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void autoLockIsLoadedClampedToSixtyDaysAndSaved() {
        open();
        account.findViewById(R.id.auto_lock_settings).performClick();
        waitFor(() -> dialog() != null && view(dialog().getWindow().getDecorView(), "Enable auto-lock") != null);
        View form = dialog().getWindow().getDecorView();
        SwitchCompat toggle = view(form, "Enable auto-lock");
        // The form loads the server's values: switch off and 2 grace days.
        assertFalse(toggle.isChecked());
        EditText grace = view(form, "Grace days");
        assertEquals("2", grace.getText().toString());
        toggle.setChecked(true);
        // 90 is above the cap, so the stored value must be 60.
        grace.setText("90");
        tap("Save");
        waitFor(() -> "\u2714 Auto-lock turned ON".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", retailer().get("auto_lock_enabled").getAsString());
        assertEquals("60", retailer().get("auto_lock_grace_days").getAsString());

        // Each pair is typed text and expected stored days: a negative number becomes 0, and an
        // empty field becomes 2 rather than the 0 saved just before.
        for (String[] typed : new String[][]{{"-3", "0"}, {"", "2"}}) {
            account.findViewById(R.id.auto_lock_settings).performClick();
            // The wait also requires the switch to read back as on, which shows the earlier save
            // was loaded into the reopened form.
            waitFor(() -> dialog() != null && view(dialog().getWindow().getDecorView(), "Grace days") != null
                    && ((SwitchCompat) view(dialog().getWindow().getDecorView(), "Enable auto-lock")).isChecked());
            ((EditText) view(dialog().getWindow().getDecorView(), "Grace days")).setText(typed[0]);
            tap("Save");
            waitFor(() -> typed[1].equals(retailer().get("auto_lock_grace_days").getAsString()));
        }
    }

    @Test
    public void appLockPinIsCheckedSetChangedAndDisabled() {
        open();
        account.findViewById(R.id.app_lock_settings).performClick();
        // With no PIN stored, the app lock row goes straight to the PIN screen in SET mode instead
        // of showing a menu.
        Intent set = shadowOf(account).getNextStartedActivity();
        assertEquals(MpinActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("SET", set.getStringExtra("mode"));

        // Each try is PIN, confirmation and expected toast: too short, a non-digit, then a
        // mismatch; none of them may close the screen.
        String[][] tries = {{"123", "123", "Enter a 4-digit PIN"}, {"12a4", "12a4", "Enter a 4-digit PIN"},
                {"1234", "1243", "The PINs do not match"}};
        MpinActivity mpin = Robolectric.buildActivity(MpinActivity.class, set).setup().get();
        for (String[] t : tries) {
            ((EditText) mpin.findViewById(R.id.et_pin)).setText(t[0]);
            ((EditText) mpin.findViewById(R.id.et_pin_confirm)).setText(t[1]);
            mpin.findViewById(R.id.btn_save_pin).performClick();
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
            assertFalse(mpin.isFinishing());
        }
        ((EditText) mpin.findViewById(R.id.et_pin_confirm)).setText("1234");
        mpin.findViewById(R.id.btn_save_pin).performClick();
        assertTrue(mpin.isFinishing());
        // The PIN is stored locally at once but reaches the server asynchronously, hence the wait.
        assertEquals("1234", PrefKeys.getString(prefs, PrefKeys.mpinKey));
        waitFor(() -> "1234".equals(retailer().get("mpin").getAsString()));

        // Without a usable fingerprint the menu offers no fingerprint option.
        ShadowBiometricManager biometrics = Shadow.extract(account.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(false);
        // With a PIN now set, the same row opens a menu dialog instead of the PIN screen.
        account.findViewById(R.id.app_lock_settings).performClick();
        View menu = dialog().getWindow().getDecorView();
        assertNotNull(view(menu, "Change PIN"));
        assertNull(view(menu, "fingerprint"));
        tap("Change PIN");
        assertEquals(MpinActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        // Once biometrics can authenticate, the menu offers fingerprint unlock; turning it on
        // stores "1" under the biometric key and turning it off stores an empty string.
        biometrics.setCanAuthenticate(true);
        account.findViewById(R.id.app_lock_settings).performClick();
        tap("Turn on fingerprint unlock");
        assertEquals("1", PrefKeys.getString(prefs, PrefKeys.mpinBiometricKey));
        account.findViewById(R.id.app_lock_settings).performClick();
        tap("Turn off fingerprint unlock");
        assertEquals("", PrefKeys.getString(prefs, PrefKeys.mpinBiometricKey));

        account.findViewById(R.id.app_lock_settings).performClick();
        // Disabling goes through a confirmation dialog; afterwards the local PIN is empty at once
        // and the server's copy empties later.
        tap("Disable app lock");
        assertNotNull(view(dialog().getWindow().getDecorView(), "Disable app lock?"));
        tap("Disable");
        assertEquals("App lock disabled", ShadowToast.getTextOfLatestToast());
        assertEquals("", PrefKeys.getString(prefs, PrefKeys.mpinKey));
        waitFor(() -> "".equals(retailer().get("mpin").getAsString()));
    }

    @Test
    public void initialsAreTheFirstLettersOfTheFirstAndLastNames() {
        // Each pair is stored name and expected initials: first letters of the first and last
        // words, upper-cased; a single word padded with spaces gives one letter; an empty stored
        // name still gives a letter rather than nothing.
        String[][] names = {{"alpha beta gamma", "AG"}, {"  kiran  ", "K"}, {"", "R"}};
        for (String[] n : names) {
            PrefKeys.putString(prefs, PrefKeys.userNameKey, n[0]);
            // Each name is read through a newly opened screen.
            open();
            assertEquals(n[1], text(R.id.tv_account_initials));
        }
    }

    @Test
    public void appInformationShowsTheStoredBrandElseTheLayoutsText() {
        // Without a stored brand, the maker line keeps the layout's text; after storing a brand
        // name, a new screen shows it in the same sentence.
        AppInformationActivity info = Robolectric.buildActivity(AppInformationActivity.class).setup().get();
        assertEquals("App information", info.getTitle().toString());
        assertEquals("Made by EmiGuard", ((TextView) info.findViewById(R.id.tv_contact_maker)).getText().toString());
        PrefKeys.putString(prefs, ThemeSettings.brandNameKey, "Demo Shop Locker");
        info = Robolectric.buildActivity(AppInformationActivity.class).setup().get();
        assertEquals("Made by Demo Shop Locker", ((TextView) info.findViewById(R.id.tv_contact_maker)).getText().toString());
    }
}
