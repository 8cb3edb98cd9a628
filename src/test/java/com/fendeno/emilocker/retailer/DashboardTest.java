/*
 * Drives the retailer dashboard under Robolectric, from a logged-in start through the real
 * activity, its dialogs and the server's JSON state. setUp gives each test a fresh ShopServer and
 * a login, and open() then builds DashboardActivity and waits for its first load. Tests click
 * views, fill forms and read toasts, then check both the screen and server.state(). Several tests
 * edit that state mid-run, such as locking a customer, blocking the account or deleting a pending
 * record, to see how the app reacts on its next request. Helpers such as text(), nextStarted() and
 * newCustomerForm() act on the activity opened last, so they must run after open().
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
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import app.core.PrefKeys;

import com.fendeno.emilocker.retailer.ui.activities.AccountActivity;
import com.fendeno.emilocker.retailer.ui.activities.AllUsersActivity;
import com.fendeno.emilocker.retailer.ui.activities.AppInformationActivity;
import com.fendeno.emilocker.retailer.ui.activities.BuyKeysActivity;
import com.fendeno.emilocker.retailer.ui.activities.ChangePasswordActivity;
import com.fendeno.emilocker.retailer.ui.activities.CibilCheckActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.EnrollDeviceActivity;
import com.fendeno.emilocker.retailer.ui.activities.ExtLockActivity;
import com.fendeno.emilocker.retailer.ui.activities.LicenseHistoryActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.ProfileActivity;
import com.fendeno.emilocker.retailer.ui.activities.ReferEarnActivity;
import com.fendeno.emilocker.retailer.ui.activities.SellWarrantyActivity;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** The dashboard's jobs, from the login through the real activity to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Replaced in every setUp. Tests read its state() JSON to check what the app sent, and edit it
     * so the app's next fetch sees the change.
     */
    private ShopServer server;
    private DashboardActivity dashboard;
    /**
     * Kept so that tests can deliver new intents to the running activity and drive pause and
     * resume; open() reassigns it together with dashboard.
     */
    private org.robolectric.android.controller.ActivityController<DashboardActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The server comes first and the login second, so each test starts from the same data and
        // a logged-in session; the logout test calls login again after each logout for the same
        // reason.
        server = TestServer.fresh();
        TestServer.login();
    }

    /**
     * setup() takes the activity through create, start and resume. The wait then holds until the
     * view with that id no longer shows an em dash, which is the placeholder it carries before the
     * first server response fills it. Calling open twice in one test leaves the fields pointing at
     * the second activity.
     */
    private DashboardActivity open(Intent intent) {
        controller = Robolectric.buildActivity(DashboardActivity.class, intent).setup();
        dashboard = controller.get();
        waitFor(() -> !text(2131362684).equals("\u2014"));
        return dashboard;
    }

    private DashboardActivity open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class));
    }

    /**
     * Casts to TextView and reads the current text, so the id must name a TextView present in the
     * dashboard's hierarchy; a removed view makes this throw rather than return empty.
     */
    private String text(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private String nextStarted() {
        return TestServer.nextStarted(dashboard);
    }

    /**
     * Returns the live object inside the server state rather than a copy, so addProperty calls on
     * it change what the server answers next.
     */
    private JsonObject retailer() {
        return server.state().getAsJsonObject("retailer");
    }

    @Test
    public void overviewShowsTheShopItsCountsAndRefreshes() throws Exception {
        open();
        // Waits for the last count to settle before asserting the rest, so the assertions don't
        // race a load that is still running.
        waitFor(() -> text(2131362752).equals("2"));
        assertEquals("Patil Mobile Point", text(2131362176));
        assertEquals("Rohan Patil", text(2131362798));
        assertEquals("101", text(2131362710));
        assertEquals("RK-7F3Q-2M9D", text(2131362684));
        assertEquals("6", text(2131362794));
        assertEquals("4", text(2131362792));
        assertEquals("2", text(2131362753));
        assertEquals("12", text(2131362748));
        assertEquals("3", text(2131362747));
        assertEquals("6", text(2131362694));
        assertEquals("4", text(2131362751));
        assertEquals("2", text(2131362752));
        View referral = dashboard.findViewById(2131361968);
        assertTrue(referral.isShown());
        // The container holds two rows of cards at this point; the layout test below counts what
        // those rows contain.
        assertEquals(2, ((LinearLayout) dashboard.findViewById(2131362502)).getChildCount());

        // The server locks a customer and stops the referral offer; a swipe refresh shows both.
        for (var c : server.state().getAsJsonArray("customers"))
            if (c.getAsJsonObject().get("id").getAsString().equals("1001")) c.getAsJsonObject().addProperty("is_lock", "1");
        // Together with the loop above, this edits only server state; the screen is unchanged
        // until the refresh below asks again.
        retailer().addProperty("referral_enabled", false);
        SwipeRefreshLayout swipe = dashboard.findViewById(2131362467);
        // The refresh listener is held in a private field with no getter, so reflection is used to
        // call onRefresh directly, which does what a swipe gesture would do without simulating
        // touch.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Locking customer 1001 moves one count from 2 to 3 and another from 4 to 3, which shows
        // the refresh fetched the list again.
        waitFor(() -> text(2131362753).equals("3"));
        assertEquals("3", text(2131362792));
        // findViewById returning null means the referral card was taken out of the hierarchy, not
        // merely hidden.
        assertNull(dashboard.findViewById(2131361968));

        // A server error (no body) ends the refresh too.
        TestServer.pointAppAt(TestServer.answering(500, ""));
        // The spinner is set on first so that the wait below proves the failed request turns it
        // off; without this line isRefreshing could already be false and the check would pass
        // trivially.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void bannersLoadRotateAndOpenTheirLink() {
        open();
        ViewPager2 pager = dashboard.findViewById(2131362814);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getItemCount() == 3);
        assertEquals(0, pager.getCurrentItem());
        // Advances the main looper's clock by 3.6 seconds, so the pager must rotate on its own at
        // least once in that time, from item 0 to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
        assertEquals(1, pager.getCurrentItem());
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Returns to the first banner without animation, and the idle lets the RecyclerView lay
        // out that page; findViewHolderForAdapterPosition returns null for a position that is not
        // laid out.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        pages.findViewHolderForAdapterPosition(0).itemView.performClick();
        // getNextStartedActivity consumes the recorded intent, so each check in these tests sees
        // only the launch its own click caused.
        Intent link = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.com/offers/festive", link.getDataString());
    }

    @Test
    public void warrantyPlansShowOneRowAPlan() {
        open();
        LinearLayout rows = dashboard.findViewById(2131362298);
        // One row for each of the three plans the server holds; the row's first child is the label
        // and its second child the count.
        waitFor(() -> rows.getChildCount() == 3);
        assertTrue(dashboard.findViewById(2131361984).isShown());
        LinearLayout first = (LinearLayout) rows.getChildAt(0);
        assertEquals("6 months \u00b7 \u20b95k\u201310k  (\u20b9299)", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("4", ((TextView) first.getChildAt(1)).getText().toString());
    }

    @Test
    public void newCustomerIsCheckedCreatedAndOfferedEnrolment() {
        open();
        newCustomerForm();
        // Tapping Create on the empty form is rejected with a toast naming the first missing
        // field, so a fresh form is opened below.
        tap("Create");
        assertEquals("Enter the customer name", ShadowToast.getTextOfLatestToast());

        Dialog form = newCustomerForm();
        View root = form.getWindow().getDecorView();
        ((EditText) view(root, "Customer name")).setText("Kiran Rao");
        ((EditText) view(root, "Mobile number")).setText("9822200011");
        // The loan fields stay out of view until this toggle is tapped; the next assertion checks
        // that they appear.
        tap("\uff0b  Add loan details");
        assertTrue(view(root, "Device / loan amount").isShown());
        ((EditText) view(root, "Device / loan amount")).setText("12000");
        ((EditText) view(root, "Down payment")).setText("2000");
        ((EditText) view(root, "Processing fee")).setText("500");
        ((EditText) view(root, "Number of EMIs")).setText("8");
        // Worked through: 12000 - 2000 + 500 = 10500 financed, and 10500 / 8 = 1312.5, which is
        // rounded up to 1313.
        assertNotNull(view(root, "Monthly EMI: \u20b91313"));
        // The view showing the selected option's text sits inside the Spinner, so its parent is
        // the Spinner. Selecting position 1 is what later reaches the server as finance_name_id
        // "2".
        Spinner finance = view(root, "Shop Finance") == null ? null : (Spinner) view(root, "Shop Finance").getParent();
        assertNotNull(finance);
        finance.setSelection(1);
        view(root, "First EMI date").performClick();
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePicker months are zero-based, so 0 is January and the field below reads 2027-01-05.
        picker.updateDate(2027, 0, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date field is located by the year in its shown text, which only exists once the
        // picker's positive button has written it back.
        assertEquals("2027-01-05", ((EditText) view(root, "2027")).getText().toString());
        ((androidx.appcompat.app.AlertDialog) form).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();

        // The success dialog shows the new ID, 1011. Waiting for it ensures the create request has
        // finished before the server state is read.
        waitFor(() -> view(dialog().getWindow().getDecorView(), "Customer ID: 1011") != null);
        // The fresh server already holds two pending customers, so the new record is the third
        // entry, at index 2.
        JsonObject created = server.state().getAsJsonArray("pending").get(2).getAsJsonObject();
        assertEquals("Kiran Rao", created.get("name").getAsString());
        assertEquals("2", created.get("finance_name_id").getAsString());
        assertEquals("2027-01-05", created.get("emi_date").getAsString());
        assertEquals("8", created.get("emi_duration").getAsString());

        tap("Enrol device now");
        BottomSheetDialog sheet = (BottomSheetDialog) dialog();
        View s = sheet.getWindow().getDecorView();
        // The stored app settings: direct, PC, test-DPC and self QR on; wireless and running off.
        assertTrue(s.findViewById(2131362430).isShown());
        assertTrue(s.findViewById(2131362429).isShown());
        assertTrue(s.findViewById(2131362425).isShown());
        assertTrue(s.findViewById(2131362428).isShown());
        assertFalse(s.findViewById(2131362424).isShown());
        assertFalse(s.findViewById(2131362426).isShown());
        assertFalse(s.findViewById(2131362427).isShown());
        // The sheet also warns that no FRP account is set, since the stored settings provide none.
        assertTrue(((TextView) s.findViewById(2131362722)).getText().toString().startsWith("\u26a0 No FRP account set."));
        // This option opens a further dialog instead of leaving the dashboard; the check finds it
        // by a string resource.
        s.findViewById(2131362657).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view(dialog().getWindow().getDecorView(), dashboard.getString(2131951988)));
        // The first option starts EnrollDeviceActivity and passes the new customer's id and name
        // as extras.
        s.findViewById(2131362430).performClick();
        Intent enrol = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(EnrollDeviceActivity.class.getName(), enrol.getComponent().getClassName());
        assertEquals("1011", enrol.getStringExtra("customerId"));
        assertEquals("Kiran Rao", enrol.getStringExtra("customerName"));
    }

    /**
     * Delivers a new intent carrying open_enroll to the running activity instead of starting
     * another one, then idles the main looper so the form dialog is shown before it is returned.
     * Each call gives a new, empty form.
     */
    private Dialog newCustomerForm() {
        controller.newIntent(new Intent(dashboard, DashboardActivity.class).putExtra("open_enroll", true));
        shadowOf(Looper.getMainLooper()).idle();
        return dialog();
    }

    @Test
    public void pendingCustomersCanBeEnrolledOrRemoved() {
        open();
        dashboard.findViewById(2131361979).performClick();
        waitFor(() -> view(dialog().getWindow().getDecorView(), "Farhan Qureshi") != null);
        tap("Farhan Qureshi");
        tap("Enrol device now");
        assertTrue(dialog() instanceof BottomSheetDialog);
        // The sheet is closed so that the next dialog() lookup finds the pending list again and
        // not this sheet.
        dialog().dismiss();

        dashboard.findViewById(2131361979).performClick();
        waitFor(() -> view(dialog().getWindow().getDecorView(), "Lata Kulkarni") != null);
        tap("Lata Kulkarni");
        tap("\uD83D\uDDD1  Remove customer");
        tap("Remove");
        waitFor(() -> "Removed".equals(ShadowToast.getTextOfLatestToast()));
        JsonArray pending = server.state().getAsJsonArray("pending");
        // Two pending customers minus the removed one leaves one, and it must be 1009.
        assertEquals(1, pending.size());
        assertEquals("1009", pending.get(0).getAsJsonObject().get("id").getAsString());
        // The dashboard's pending count follows the removal from 2 to 1 without a manual refresh.
        waitFor(() -> text(2131362752).equals("1"));

        // The record is gone from the server before the confirmation: the removal is refused.
        dashboard.findViewById(2131361979).performClick();
        waitFor(() -> view(dialog().getWindow().getDecorView(), "Farhan Qureshi") != null);
        tap("Farhan Qureshi");
        tap("\uD83D\uDDD1  Remove customer");
        // The record is deleted from the server between opening the confirmation and tapping
        // Remove, so the request is refused and the app must report the failure instead of
        // "Removed".
        pending.remove(0);
        tap("Remove");
        waitFor(() -> "Could not remove".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void lockMessageAdvertisementAndEmiCalculator() throws Exception {
        open();
        dashboard.findViewById(2131361977).performClick();
        ((EditText) view(dialog().getWindow().getDecorView(), "Message for your customers")).setText("Pay by the 5th");
        tap("Save");
        waitFor(() -> "Message saved".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pay by the 5th", retailer().get("lock_message").getAsString());
        dashboard.findViewById(2131361977).performClick();
        tap("Clear");
        waitFor(() -> "Message cleared".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing deletes the key from the retailer record rather than storing an empty message.
        assertFalse(retailer().has("lock_message"));

        dashboard.findViewById(2131361982).performClick();
        View ad = dialog().getWindow().getDecorView();
        ((EditText) view(ad, "Ad text")).setText("Festive offer");
        ((EditText) view(ad, "Click URL")).setText("https://example.com/offer");
        tap("Pick banner image");
        // Hands the activity a picked 40 by 20 image; the check below only asks that the sent
        // image string is not empty.
        TestServer.pickImage(dashboard, 40, 20);
        tap("Send");
        waitFor(() -> "Ad sent to your customers".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject sent = retailer().getAsJsonObject("ad");
        assertEquals("Festive offer", sent.get("text").getAsString());
        assertEquals("https://example.com/offer", sent.get("click_url").getAsString());
        assertFalse(sent.get("image").getAsString().isEmpty());
        dashboard.findViewById(2131361982).performClick();
        tap("Clear ad");
        waitFor(() -> "Ad cleared".equals(ShadowToast.getTextOfLatestToast()));
        // As with the lock message, clearing removes the ad key entirely.
        assertFalse(retailer().has("ad"));
        // A save the server refuses (the account was blocked meanwhile) is not reported as saved.
        retailer().addProperty("status", "0");
        dashboard.findViewById(2131361977).performClick();
        tap("Save");
        waitFor(() -> "Failed".equals(ShadowToast.getTextOfLatestToast()));

        dashboard.findViewById(2131361969).performClick();
        View calc = dialog().getWindow().getDecorView();
        ((EditText) view(calc, "Phone price")).setText("12000");
        ((EditText) view(calc, "Down payment")).setText("2000");
        ((EditText) view(calc, "Processing fee")).setText("500");
        ((EditText) view(calc, "Number of EMIs")).setText("6");
        // Worked through: 12000 - 2000 + 500 = 10500 financed, and 10500 / 6 = 1750 a month; the
        // total payable adds the down payment back, 10500 + 2000 = 12500.
        assertNotNull(view(calc, "EMI per month: Rs. 1750\nFinanced: Rs. 10500  \u00b7  Total payable (incl. down): Rs. 12500"));
    }

    @Test
    public void navigationCardsMenusShareAndBack() {
        open();
        // Three parallel tables: the card clicked at index i must launch targets[i] with types[i]
        // as its "type" extra, where null means that no such extra is set. Adding a card means
        // adding to all three at the same index.
        int[][] cards = {{2131361960}, {2131361968}, {2131362285}, {2131362290}, {2131362296}, {2131362297},
                {2131361920}, {2131361967}, {2131362289}, {2131362288}};
        String[] targets = {AllUsersActivity.class.getName(), ReferEarnActivity.class.getName(),
                BuyKeysActivity.class.getName(), AllUsersActivity.class.getName(), AllUsersActivity.class.getName(),
                LicenseHistoryActivity.class.getName(), SellWarrantyActivity.class.getName(),
                AllUsersActivity.class.getName(), ExtLockActivity.class.getName(), ExtLockActivity.class.getName()};
        String[] types = {"All", null, null, "Lock", "Unlock", null, null, "Installments", null, null};
        for (int i = 0; i < cards.length; i++) {
            dashboard.findViewById(cards[i][0]).performClick();
            Intent next = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(targets[i], next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
        }

        Toolbar toolbar = dashboard.findViewById(2131362644);
        // performIdentifierAction runs the item's action as if it had been chosen from the menu,
        // without the menu being opened.
        toolbar.getMenu().performIdentifierAction(2131362417, 0);
        assertEquals(NotificationActivity.class.getName(), nextStarted());
        toolbar.getMenu().performIdentifierAction(2131362451, 0);
        assertEquals(ProfileActivity.class.getName(), nextStarted());
        toolbar.getMenu().performIdentifierAction(2131362111, 0);
        assertNotNull(view(dialog().getWindow().getDecorView(), "EMI per month"));
        toolbar.getMenu().performIdentifierAction(R.id.action_account, 0);
        assertEquals(AccountActivity.class.getName(), nextStarted());
        toolbar.getMenu().performIdentifierAction(2131362232, 0);
        assertEquals(AppInformationActivity.class.getName(), nextStarted());
        toolbar.getMenu().performIdentifierAction(2131362233, 0);
        // Share goes through a system chooser, so only the chooser action is checked here; the
        // drawer check below opens the wrapped intent.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(dashboard).getNextStartedActivity().getAction());

        NavigationView nav = dashboard.findViewById(2131362400);
        nav.getMenu().performIdentifierAction(2131362232, 0);
        assertEquals(AppInformationActivity.class.getName(), nextStarted());
        nav.getMenu().performIdentifierAction(2131362234, 0);
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted());
        nav.getMenu().performIdentifierAction(2131362237, 0);
        assertEquals(ProfileActivity.class.getName(), nextStarted());
        nav.getMenu().performIdentifierAction(2131362233, 0);
        Intent share = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the app's package id, which places the store link at the end
        // of the message.
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.fendeno.emilocker.retailer"));

        // The first back press only warns and keeps the activity; a second one with no time
        // passing in between finishes it.
        dashboard.onBackPressed();
        assertEquals("Press once again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(dashboard.isFinishing());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void aDownloadedFlexibleUpdateOffersRestart() throws Exception {
        open();
        // The private appUpdateManager is swapped for the library's fake, and the private
        // onUpdateAvailable is invoked directly with the fake's info, so the flexible update flow
        // runs without a real store.
        FakeAppUpdateManager fake = new FakeAppUpdateManager(dashboard);
        java.lang.reflect.Field manager = DashboardActivity.class.getDeclaredField("appUpdateManager");
        manager.setAccessible(true);
        manager.set(dashboard, fake);
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE);
        java.lang.reflect.Method available = DashboardActivity.class.getDeclaredMethod("onUpdateAvailable", AppUpdateInfo.class);
        available.setAccessible(true);
        available.invoke(dashboard, fake.getAppUpdateInfo().getResult());
        assertTrue(fake.isConfirmationDialogVisible());
        // These calls simulate the user accepting, then the download starting and finishing, in
        // the order the fake expects.
        fake.userAcceptsUpdate();
        fake.downloadStarts();
        fake.downloadCompletes();
        // A pause and resume after the download is what brings up the restart prompt here, so the
        // test cycles the activity before looking for it.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = dashboard.getWindow().getDecorView();
        assertNotNull(view(screen, "update downloaded"));
        view(screen, "Restart").performClick();
        // With the fake, a visible install splash screen shows that Restart asked to complete the
        // update.
        assertTrue(fake.isInstallSplashScreenVisible());
    }

    @Test
    public void logoutFromTheCardAndTheDrawerEndsTheSession() {
        SharedPreferences prefs = PrefKeys.getPrefs(RuntimeEnvironment.getApplication());
        // The first id is a card on the dashboard and the other two are drawer menu items, which
        // is why the click path differs. Each pass opens a new dashboard, logs out, checks that
        // the login flag is false and the token empty, and logs in again for the next pass.
        for (int logout : new int[]{2131361983, 2131362238, 2131362236}) {
            open();
            assertTrue(PrefKeys.getBoolean(prefs, PrefKeys.isUserLoginKey));
            if (logout == 2131361983) dashboard.findViewById(logout).performClick();
            else ((NavigationView) dashboard.findViewById(2131362400)).getMenu().performIdentifierAction(logout, 0);
            assertEquals(LoginActivity.class.getName(), nextStarted());
            assertTrue(dashboard.isFinishing());
            assertFalse(PrefKeys.getBoolean(prefs, PrefKeys.isUserLoginKey));
            assertEquals("", PrefKeys.getString(prefs, PrefKeys.loginTokenKey));
            TestServer.login();
        }
    }

    @Test
    public void serverAppSettingsAreStoredAndFollowed() {
        open();
        SharedPreferences prefs = PrefKeys.getPrefs(dashboard);
        // Waiting for the support number shows that the settings response has been stored in
        // preferences.
        waitFor(() -> !PrefKeys.getString(prefs, PrefKeys.supportNumberKey).isEmpty());
        assertEquals("9000000001", PrefKeys.getString(prefs, PrefKeys.supportNumberKey));
        assertEquals("1", PrefKeys.getString(prefs, PrefKeys.cibilEnabledKey));
        assertEquals("0", PrefKeys.getString(prefs, PrefKeys.enrollMethodWirelessKey));
        // The CIBIL card is absent on the first open even though the stored flag is "1", so the
        // stored settings take effect when the dashboard is next opened.
        assertNull(dashboard.findViewById(2131361961));

        open();
        Toolbar toolbar = dashboard.findViewById(2131362644);
        // The second open applies the stored settings: the toolbar and the status bar get the same
        // color, and the CIBIL card now appears and opens CibilCheckActivity.
        assertEquals(0xFF0F766E, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(0xFF0F766E, dashboard.getWindow().getStatusBarColor());
        View cibil = dashboard.findViewById(2131361961);
        assertTrue(cibil.isShown());
        cibil.performClick();
        assertEquals(CibilCheckActivity.class.getName(), nextStarted());
    }

    // ---- the rules the jobs rest on

    @Test
    public void emiIsRoundedUpAndTheMobileMustBeTenDigitsFrom6To9() {
        open();
        dashboard.findViewById(2131361969).performClick();
        View calc = dialog().getWindow().getDecorView();
        EditText price = view(calc, "Phone price"), down = view(calc, "Down payment"),
                fee = view(calc, "Processing fee"), emis = view(calc, "Number of EMIs");
        // The comma is accepted: the result below, 1313, is the same as with 12000.
        price.setText("12,000");
        down.setText("2000");
        fee.setText("500");
        // With no EMI count yet entered, the result shows a dash instead of a number.
        assertNotNull(view(calc, "EMI per month: \u2014"));
        emis.setText("8");
        assertNotNull(view(calc, "EMI per month: Rs. 1313\n"));
        // A 15000 down payment exceeds the 12500 of price plus fee; the financed amount does not
        // go below 0, so the EMI is 0 too.
        down.setText("15000");
        assertNotNull(view(calc, "EMI per month: Rs. 0\nFinanced: Rs. 0"));

        // Rejected in turn: a number starting with 5, one with a +91 prefix (13 characters), and
        // one with only nine digits. Each case gets a fresh form.
        for (String mobile : new String[]{"5876543210", "+919876543210", "987654321"}) {
            View form = newCustomerForm().getWindow().getDecorView();
            ((EditText) view(form, "Customer name")).setText("Kiran Rao");
            ((EditText) view(form, "Mobile number")).setText(mobile);
            tap("Create");
            assertEquals("Enter a valid 10-digit mobile", ShadowToast.getTextOfLatestToast());
        }
        // Half a second of idling gives any stray request time to arrive; the pending list still
        // holding its original two shows that no rejected form reached the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(2, server.state().getAsJsonArray("pending").size());
    }

    @Test
    public void cardsAreLaidOutInRowsOfFourOfEqualWidth() {
        // The CIBIL flag is set before open so that its card is part of the layout being counted.
        PrefKeys.putString(PrefKeys.getPrefs(RuntimeEnvironment.getApplication()), PrefKeys.cibilEnabledKey, "1");
        open();
        LinearLayout first = dashboard.findViewById(2131362502), second = dashboard.findViewById(2131362492);
        // Logout, refer, CIBIL, lock message, advertisement, EMI calculator: 4 + 2 and two spacers.
        assertEquals(2, first.getChildCount());
        LinearLayout lastRow = (LinearLayout) first.getChildAt(1);
        // The last row is filled to four with two spacers after the ad and EMI-calculator cards,
        // which keeps those cards the same width as the cards in full rows.
        assertEquals(4, lastRow.getChildCount());
        assertSame(dashboard.findViewById(2131361982), lastRow.getChildAt(0));
        assertSame(dashboard.findViewById(2131361969), lastRow.getChildAt(1));
        assertEquals(1, second.getChildCount());
        LinearLayout row = (LinearLayout) second.getChildAt(0);
        for (int i = 0; i < 4; i++) {
            // Every card in a full row has weight 1, and their widths agree to within 1 pixel of
            // rounding.
            assertEquals(1f, ((LinearLayout.LayoutParams) row.getChildAt(i).getLayoutParams()).weight, 0f);
            assertEquals(row.getChildAt(0).getWidth(), row.getChildAt(i).getWidth(), 1);
        }
        assertSame(dashboard.findViewById(2131361960), row.getChildAt(0));
    }

    @Test
    public void customerStatsAreCountedFromTheList() {
        // Dating every EMI a year back puts all ten instalments in the past, so each customer's
        // full schedule is due.
        String lastYear = java.time.LocalDate.now().minusYears(1).toString();
        JsonArray customers = new JsonArray();
        // price, fee, down, paid, deleted
        String[][] rows = {{"9000", "0", "9000", "0", "0"}, {"10000", "500", "500", "10000", "0"},
                {"10000", "500", "500", "9999", "0"}, {"10000", "0", "0", "0", "1"}};
        for (int i = 0; i < rows.length; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(2000 + i));
            c.addProperty("name", "Customer " + i);
            c.addProperty("is_lock", "0");
            c.addProperty("isDeleted", rows[i][4]);
            c.addProperty("mobile_amount", rows[i][0]);
            c.addProperty("processing_fee", rows[i][1]);
            c.addProperty("down_payment", rows[i][2]);
            c.addProperty("amount_paid", rows[i][3]);
            c.addProperty("emi_date", lastYear);
            c.addProperty("emi_duration", "10");
            c.addProperty("emi_amount", "1000");
            customers.add(c);
        }
        server.state().add("customers", customers);
        open();
        // Four customers are added and one of them is deleted, so the count to wait for is 3.
        waitFor(() -> text(2131362694).equals("3"));
        // Nothing financed, paid in full, and one rupee short: one pending due. Overdue goes by
        // the EMIs paid (1000 each, ten of them due by now): the one with none paid and the one
        // with nine. The deleted customer counts nowhere.
        assertEquals("1", text(2131362751));
        // Worked through: 10000 + 500 - 500 financed for both paying customers, so 10000 paid is
        // complete while 9999 is nine EMIs of 1000; with the zero-paid customer this gives 2
        // overdue.
        assertEquals("2", text(2131362718));
    }
}
