/*
 * Drives the login and PIN screens under Robolectric against a ShopServer that is reset for each
 * test, then checks what lands in the app's SharedPreferences and which activity starts next.
 * setUp resets the server and fetches the preferences the app writes. submit fills the two fields
 * and taps the button without waiting, so each test picks what to wait for: the activity
 * finishing, a toast, or nothing. The stored-session and PIN tests write preferences before
 * building LoginActivity, because the activity acts on them during setup.
 */
package com.fendeno.emilocker.retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.EditText;

import app.core.PrefKeys;

import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.MpinActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Kept so tests can read and compare against the server's live JSON state.
     */
    private ShopServer server;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // fresh starts the server once, restores its seed data, and clears the cached Retrofit
        // client so the app's next request goes to this server.
        server = TestServer.fresh();
        // The same preferences store the app uses; assertions read it through PrefKeys so keys and
        // types match the app's own writes.
        prefs = PrefKeys.getPrefs(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() runs create, start and resume, so the form is inflated before its fields are filled.
     */
    private LoginActivity submit(String mobile, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        // The click only sends the request; the answer arrives later on the main looper.
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheSessionAndOpensTheDashboard() {
        LoginActivity login = submit("9876543210", "retail@123");
        // The screen finishes only once the server's success answer has been handled, so this
        // pumps the looper until then.
        TestServer.waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The shop name is compared with the server's current state rather than a literal, so it
        // follows whatever the seed holds.
        JsonObject retailer = server.state().getAsJsonObject("retailer");
        assertTrue(PrefKeys.getBoolean(prefs, PrefKeys.isUserLoginKey));
        assertEquals(101, PrefKeys.getInt(prefs, PrefKeys.shopIdKey));
        assertEquals("Rohan Patil", PrefKeys.getString(prefs, PrefKeys.userNameKey));
        assertEquals(retailer.get("shop_name").getAsString(), PrefKeys.getString(prefs, PrefKeys.shopNameKey));
        assertEquals("RK-7F3Q-2M9D", PrefKeys.getString(prefs, PrefKeys.loginKeyName));
        // Only the token's length is checked, not its value.
        assertEquals(32, PrefKeys.getString(prefs, PrefKeys.loginTokenKey).length());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStoresNothing() {
        LoginActivity login = submit("9876543210", "wrong");
        // A failed login leaves the screen open, so the toast is the signal that the answer came
        // back.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid mobile number or password", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        // An empty map shows that not even part of the session was written.
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void blankFieldsSendNothing() throws Exception {
        // A password of a single space counts as blank; the toast is raised at once, so no wait is
        // needed before reading it.
        LoginActivity login = submit("9876543210", " ");
        assertEquals("Enter your mobile number and password", ShadowToast.getTextOfLatestToast());
        // The pause and one looper pass give any request that did go out time to reach the server;
        // a null last_login then shows that no login reached it.
        Thread.sleep(300);
        TestServer.waitFor(() -> true);
        assertNull(server.state().getAsJsonObject("retailer").get("last_login"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void aStoredSessionSkipsTheForm() {
        // Set before the activity is built, because the check runs during setup and no server call
        // is involved.
        PrefKeys.putBoolean(prefs, PrefKeys.isUserLoginKey, true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSetPinIsAskedForByPinOrFingerprint() {
        // With a PIN stored, the screen sends the user to MpinActivity in VERIFY mode instead of
        // straight to the dashboard.
        PrefKeys.putBoolean(prefs, PrefKeys.isUserLoginKey, true);
        PrefKeys.putString(prefs, PrefKeys.mpinKey, "1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent verify = shadowOf(login).getNextStartedActivity();
        assertEquals(MpinActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("VERIFY", verify.getStringExtra("mode"));
        // Built from the same intent so the screen receives the "mode" extra.
        MpinActivity mpin = Robolectric.buildActivity(MpinActivity.class, verify).setup().get();
        // "1243" has the right digits in the wrong order and "12" is too short; both must give
        // "Wrong PIN" and keep the screen open.
        for (String pin : new String[]{"1243", "12"}) {
            ((EditText) mpin.findViewById(R.id.et_pin)).setText(pin);
            mpin.findViewById(R.id.btn_save_pin).performClick();
            assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
            assertFalse(mpin.isFinishing());
        }
        ((EditText) mpin.findViewById(R.id.et_pin)).setText("1234");
        mpin.findViewById(R.id.btn_save_pin).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(mpin).getNextStartedActivity().getComponent().getClassName());

        // With fingerprint unlock on, a recognised finger opens the dashboard as well.
        PrefKeys.putString(prefs, PrefKeys.mpinBiometricKey, "1");
        // The shadow is taken from the activity's own BiometricManager, so the capability set here
        // is what the next screen sees.
        ShadowBiometricManager biometrics = Shadow.extract(mpin.getSystemService(BiometricManager.class));
        biometrics.setCanAuthenticate(true);
        // A new screen is built after the flag and capability are set; the first idle lets it post
        // the prompt, and the second delivers the success callback.
        mpin = Robolectric.buildActivity(MpinActivity.class, verify).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(mpin.isFinishing());
        assertEquals(DashboardActivity.class.getName(), shadowOf(mpin).getNextStartedActivity().getComponent().getClassName());
    }
}
