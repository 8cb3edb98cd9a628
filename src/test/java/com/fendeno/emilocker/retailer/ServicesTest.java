/*
 * Exercises the app's services end to end under Robolectric: push messages from
 * MyFirebaseMessagingService, SessionManager's expiry handling, the offline notice, DiagLogger
 * posts to the server's diagnostics log, DraftStore, and DoubleCheckProvider. Each test starts
 * from a reset server and a cleared session window. Most tests change the server's JSON state
 * directly, trigger the app, then use waitFor to pump the main looper until the screen shows the
 * server's new answer.
 */
package com.fendeno.emilocker.retailer;

import static com.fendeno.emilocker.retailer.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import app.core.DiagLogger;
import app.core.DraftStore;
import app.core.PrefKeys;
import app.core.SessionManager;
import app.di.DoubleCheckProvider;

import com.fendeno.emilocker.retailer.firebase.MyFirebaseMessagingService;
import com.fendeno.emilocker.retailer.ui.activities.AllUsersActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.MpinActivity;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.UserDetailsActivity;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;
import update.Updater;

/** Push, session expiry, connectivity, diagnostics, DraftStore and DoubleCheckProvider, as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private ShopServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The server is reset, and SessionManager's lastCheckTime is set to zero, so an expiry in
        // an earlier test cannot suppress one in this test.
        server = TestServer.fresh();
        TestServer.resetSessionWindow();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Opens the dashboard and waits until the text view with that pinned ID shows anything, so its
     * first server answer has been applied before the caller goes on.
     */
    private DashboardActivity dashboard() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(() -> !((TextView) dashboard.findViewById(2131362753)).getText().toString().isEmpty());
        return dashboard;
    }

    /**
     * Arguments are key/value pairs: push("action", "payment", "id", "8") adds action=payment and
     * id=8. An odd count throws ArrayIndexOutOfBoundsException, and push() builds a message with
     * no data.
     */
    private static RemoteMessage push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("shop@fcm.example");
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        return message.build();
    }

    @Test
    public void pushPostsANotificationRefreshesTheOpenScreenAndStoresTheToken() {
        TestServer.login();
        DashboardActivity dashboard = dashboard();
        // The seed data gives "2" here; locking the first customer on the server should make the
        // refresh triggered by the push show "3".
        waitFor(() -> ((TextView) dashboard.findViewById(2131362753)).getText().toString().equals("2"));
        server.state().getAsJsonArray("customers").get(0).getAsJsonObject().addProperty("is_lock", "1");

        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The body carries HTML tags, which the posted text must drop, and the id "42" becomes the
        // notification's id.
        service.onMessageReceived(push("title", "New customer", "body", "<b>Kiran</b> joined",
                "action", "new_customer", "id", "42", "imei", "356700000000999"));
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42);
        assertEquals("New customer", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Kiran joined", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap intent opens the customer's details, carrying the id and IMEI from the push as
        // extras.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(UserDetailsActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("42", tap.getStringExtra("userId"));
        assertEquals("356700000000999", tap.getStringExtra("userImei"));
        waitFor(() -> ((TextView) dashboard.findViewById(2131362753)).getText().toString().equals("3"));

        AllUsersActivity list = Robolectric.buildActivity(AllUsersActivity.class).setup().get();
        waitFor(() -> ((TextView) list.findViewById(R.id.tabLocked)).getText().toString().equals("Locked 3"));
        // A second customer is locked, and an empty push must still make the open list reload,
        // taking the tab label from "Locked 3" to "Locked 4".
        server.state().getAsJsonArray("customers").get(1).getAsJsonObject().addProperty("is_lock", "1");
        service.onMessageReceived(push());
        waitFor(() -> ((TextView) list.findViewById(R.id.tabLocked)).getText().toString().equals("Locked 4"));

        // A new token is written straight into preferences, so it can be read back at once without
        // waiting.
        service.onNewToken("token-123");
        assertEquals("token-123", PrefKeys.getString(PrefKeys.getPrefs(app), PrefKeys.fcmTokenKey));
    }

    @Test
    public void notificationTargetsAndRequestCodes() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A customer id is its own request code; a non-numeric id its hash; anything else is 0.
        String[][] cases = {{"new_customer", "7", "7", UserDetailsActivity.class.getName()},
                {"new_customer", "c-9", String.valueOf("c-9".hashCode()), UserDetailsActivity.class.getName()},
                {"new_customer", " ", "0", NotificationActivity.class.getName()},
                {"payment", "8", "0", NotificationActivity.class.getName()}};
        // Each row holds the action, the id, the expected notification id (which is also the
        // request code), and the target screen; only a new_customer push with a non-blank id opens
        // the details screen.
        for (String[] c : cases) {
            service.onMessageReceived(push("title", "T", "action", c[0], "id", c[1]));
            Notification posted = shadowOf(notifications).getNotification(Integer.parseInt(c[2]));
            assertEquals(Integer.parseInt(c[2]), shadowOf(posted.contentIntent).getRequestCode());
            assertEquals(c[3], shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
            // No body was sent, so the text is empty rather than missing.
            assertEquals("", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        }
        // A push with no data posts no notification at all, even though it still triggers a
        // refresh.
        int before = shadowOf(notifications).size();
        service.onMessageReceived(push());
        assertEquals(before, shadowOf(notifications).size());
    }

    @Test
    public void anExpiredSessionLogsOutOnceInEightSecondsAndNotOnExemptScreens() throws Exception {
        TestServer.login();
        SharedPreferences prefs = PrefKeys.getPrefs(app);
        // Replacing the token makes the server reject the dashboard's first load; the app then
        // shows the toast, opens login and clears the login flag.
        PrefKeys.putString(prefs, PrefKeys.loginTokenKey, "stale");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        waitFor(dashboard::isFinishing);
        assertEquals("Session expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefKeys.getBoolean(prefs, PrefKeys.isUserLoginKey));

        // Within the 8 s window a second expiry is ignored.
        DashboardActivity again = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Called directly within the 8 s window opened by the first expiry; idling runs anything
        // it posted, and the screen must stay open.
        SessionManager.checkSessionExpiry();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());

        // On the PIN and login screens an expiry does nothing, and still starts a window.
        for (Class<? extends android.app.Activity> exempt : java.util.List.of(MpinActivity.class, LoginActivity.class)) {
            // The window is reset each time, so only the exemption can explain why nothing
            // happens; toasts raised during setup are cleared first so they are not counted.
            TestServer.resetSessionWindow();
            android.app.Activity screen = Robolectric.buildActivity(exempt).setup().get();
            ShadowToast.reset();
            SessionManager.checkSessionExpiry();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(screen.isFinishing());
            assertNull(ShadowToast.getLatestToast());
        }
    }

    @Test
    public void goingOfflineShowsTheConnectivityNotice() {
        // The open screen listens for connectivity changes; a null active network plus the
        // broadcast looks like going offline, and idling delivers the broadcast.
        Robolectric.buildActivity(AllUsersActivity.class).setup();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("\u26a0 No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diagnosticsPostTheirFieldsAndTheEnrolLibrarysMessagesReachThem() {
        TestServer.login();
        // Logging in and opening the dashboard store the shop id, which each diagnostic post then
        // carries as shop_id.
        dashboard();
        // The update library's default package and APK URL are checked against fixed values.
        assertEquals("com.vendor.customer", Updater.getDefaultPackage());
        assertEquals("https://dl.vendor.example/user.apk", Updater.getDefaultApkUrl());
        Updater.showMessage(app, "error", "Install failed", "no space");
        Updater.showMessage(app, "warning", "Download", "slow & steady");
        // Posts are asynchronous and may arrive in either order, so entries are found by event
        // name, not by position.
        waitFor(() -> server.diagLog().size() == 2);
        Map<String, String> error = server.diagLog().stream().filter(m -> m.get("event").equals("Install failed")).findFirst().get();
        assertEquals("error", error.get("level"));
        assertEquals("retailer", error.get("role"));
        assertEquals("no space", error.get("detail"));
        assertEquals("101", error.get("shop_id"));
        assertEquals("2.1.388", error.get("app_version"));
        assertTrue(error.get("android_ver").endsWith("(sdk 35)"));
        assertTrue(error.containsKey("device_model"));
        Map<String, String> info = server.diagLog().stream().filter(m -> m.get("event").equals("Download")).findFirst().get();
        // A "warning" from the update library is posted at level "info", while "error" stays
        // "error".
        assertEquals("info", info.get("level"));
        assertEquals("slow & steady", info.get("detail"));

        // A null level and null detail are posted as "info" and an empty detail; a null event is
        // not posted, so the log stops at three and index 2 holds the defaults.
        DiagLogger.log(app, "no level", null, null);
        DiagLogger.log(app, null, "info", "dropped");
        waitFor(() -> server.diagLog().size() == 3);
        Map<String, String> defaults = server.diagLog().get(2);
        assertEquals("info", defaults.get("level"));
        assertEquals("", defaults.get("detail"));
    }

    @Test
    public void draftStoreLoadsClearsAndOutlivesClearPrefs() throws Exception {
        // DraftStore keeps its JSON under "draft_json" in its own "customer_draft" file, which is
        // why PrefKeys.clearPrefs leaves it alone.
        SharedPreferences drafts = app.getSharedPreferences("customer_draft", Context.MODE_PRIVATE);
        assertNull(DraftStore.loadDraft(app));
        drafts.edit().putString("draft_json", "{\"name\":\"Kiran\"}").commit();
        // The activity is built without setup; it serves only as the Context passed to clearPrefs.
        DashboardActivity screen = Robolectric.buildActivity(DashboardActivity.class).get();
        PrefKeys.clearPrefs(screen);
        assertEquals("Kiran", DraftStore.loadDraft(app).getString("name"));
        DraftStore.clearDraft(app);
        assertNull(DraftStore.loadDraft(app));
        // Malformed JSON makes loadDraft return null rather than throw.
        drafts.edit().putString("draft_json", "{not json").commit();
        assertNull(DraftStore.loadDraft(app));
    }

    @Test
    public void doubleCheckProviderCallsItsProviderOnceAndCatchesCycles() {
        AtomicInteger calls = new AtomicInteger();
        Provider<Object> counted = () -> calls.incrementAndGet();
        Provider<?> once = DoubleCheckProvider.doubleCheck(counted);
        // Wrapping an already wrapped provider returns the same instance, so the underlying
        // provider is never double-wrapped.
        assertSame(once, DoubleCheckProvider.doubleCheck(once));
        assertEquals(1, once.get());
        assertEquals(1, once.get());
        assertEquals(1, calls.get());

        Provider<?>[] self = new Provider<?>[1];
        AtomicInteger depth = new AtomicInteger();
        // The provider calls its own wrapper once during its first get; depth stops that nested
        // call from recursing further, and the wrapper must throw IllegalStateException for the
        // re-entrant get.
        self[0] = DoubleCheckProvider.doubleCheck(() -> {
            if (depth.incrementAndGet() == 1) self[0].get();
            return new Object();
        });
        assertThrows(IllegalStateException.class, self[0]::get);
        assertThrows(NullPointerException.class, () -> DoubleCheckProvider.doubleCheck(null));
    }
}
