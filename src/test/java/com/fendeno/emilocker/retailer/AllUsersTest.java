/*
 * Exercises the customer list screen under Robolectric in each mode chosen by its type extra: all
 * customers, locked, unlocked and due installments. Tests seed or alter the ShopServer's state,
 * open the real activity, then read row names and tab labels from the laid-out RecyclerView,
 * waiting for asynchronous loads to show. They cover tab counts, search, due-date filters, bulk
 * selection with confirm dialogs, server codes that end the session, network failures and
 * last-seen colouring. The list field holds the most recently opened screen, which every helper
 * reads.
 */
package com.fendeno.emilocker.retailer;

import static com.fendeno.emilocker.retailer.TestServer.dialog;
import static com.fendeno.emilocker.retailer.TestServer.tap;
import static com.fendeno.emilocker.retailer.TestServer.view;
import static com.fendeno.emilocker.retailer.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.PrefKeys;

import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.fendeno.emilocker.retailer.ui.activities.AllUsersActivity;
import com.fendeno.emilocker.retailer.ui.activities.DashboardActivity;
import com.fendeno.emilocker.retailer.ui.activities.LoginActivity;
import com.fendeno.emilocker.retailer.ui.activities.UserDetailsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

/** Customer lists, due EMIs and bulk actions, from the login through the real activity to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AllUsersTest {

    private ShopServer server;
    private AllUsersActivity list;

    @Before
    public void setUp() throws Exception {
        // Reset then log in, so every test starts from the server's default customers and a valid
        // session.
        server = TestServer.fresh();
        TestServer.login();
    }

    private AllUsersActivity open(String type) {
        // The type extra picks the mode; the title and which rows show depend on it.
        list = Robolectric.buildActivity(AllUsersActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AllUsersActivity.class).putExtra("type", type)).setup().get();
        return list;
    }

    private RecyclerView rows() {
        // A RecyclerView creates row views only after measure and layout, so a forced 1080 by 4000
        // pixel pass is made before each read, making child indexes follow the list order.
        RecyclerView rows = list.findViewById(R.id.customerList);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        return rows;
    }

    private String names() {
        // Joins the shown row names with commas in display order; no rows give an empty string,
        // which tests use to check an empty result.
        StringBuilder out = new StringBuilder();
        RecyclerView rows = rows();
        for (int i = 0; i < rows.getChildCount(); i++)
            out.append(out.length() == 0 ? "" : ",").append(((TextView) rows.getChildAt(i).findViewById(R.id.name)).getText());
        return out.toString();
    }

    private String text(int id) {
        return ((TextView) list.findViewById(id)).getText().toString();
    }

    /**
     * Replaces the server's whole customer list. Ids count up from 3000 and the mobile and IMEI
     * suffixes from the row's index, so the first row gets id 3000, a mobile ending in 10 and an
     * IMEI ending in 1000.
     */
    private void customers(String... rows) {
        JsonArray customers = new JsonArray();
        for (String row : rows) {
            // The limit of -1 keeps trailing empty fields, so a row ending in | still has eight
            // parts and f[7] is an empty string.
            String[] f = row.split("\\|", -1); // name|is_lock|isDeleted|emi_date|emi_duration|emi_amount|paid|last_seen
            JsonObject c = new JsonObject();
            c.addProperty("id", String.valueOf(3000 + customers.size()));
            c.addProperty("name", f[0]);
            c.addProperty("mobile", "98111000" + (10 + customers.size()));
            c.addProperty("imei", "35670000000" + (1000 + customers.size()));
            c.addProperty("is_lock", f[1]);
            c.addProperty("isDeleted", f[2]);
            c.addProperty("added_date", "2027-01-01");
            c.addProperty("emi_date", f[3]);
            c.addProperty("emi_duration", f[4]);
            c.addProperty("emi_amount", f[5]);
            c.addProperty("amount_paid", f[6]);
            c.addProperty("last_seen", f[7]);
            customers.add(c);
        }
        server.state().add("customers", customers);
    }

    @Test
    public void listsByTypeShowTheirRowsAndOpenACustomer() {
        open("All");
        // The tab labels carry counts, so a label reaching its expected count marks the end of the
        // load.
        waitFor(() -> text(R.id.tabActive).equals("Active 4"));
        assertEquals("Customers", list.getTitle().toString());
        assertEquals("Locked 2", text(R.id.tabLocked));
        assertEquals("Deactivated 2", text(R.id.tabDeactivated));
        waitFor(() -> text(R.id.tabPending).equals("Pending 2"));
        // With type All, the rows shown are the Active tab's, in server order.
        assertEquals("Arjun Mehta,Priya Nair,Meena Joshi,Anita Desai", names());
        View first = rows().getChildAt(0);
        assertEquals("9811100001", ((TextView) first.findViewById(R.id.mobile)).getText().toString());
        assertEquals("IMEI 1: 356700000000011", ((TextView) first.findViewById(R.id.imei)).getText().toString());
        assertEquals("Vela A5 4/64  \u00b7  ID 1001", ((TextView) first.findViewById(R.id.model)).getText().toString());
        assertEquals("Added Date: 10 January 2025", ((TextView) first.findViewById(R.id.addedDateText)).getText().toString());
        assertEquals("AM", ((TextView) first.findViewById(R.id.initialsText)).getText().toString());
        assertTrue(first.findViewById(R.id.activeBadge).getVisibility() == View.VISIBLE);
        assertEquals("Last seen 2026-12-15 19:04:12", ((TextView) first.findViewById(R.id.lastSeenText)).getText().toString());
        // A row tap starts the details screen with the customer's id, IMEI and whole model as
        // extras.
        first.findViewById(R.id.item_container).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(UserDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("1001", details.getStringExtra("userId"));
        assertEquals("356700000000011", details.getStringExtra("userImei"));
        assertEquals("Arjun Mehta", ((AllUserModel) details.getSerializableExtra("userData")).getName());

        // Lock mode lists only the locked customers and changes the title; Unlock mode shows the
        // same rows as the Active tab.
        open("Lock");
        waitFor(() -> text(R.id.tabLocked).equals("Locked 2"));
        assertEquals("Lock Customers", list.getTitle().toString());
        assertEquals("Sunil Verma,Deepak Yadav", names());
        open("Unlock");
        waitFor(() -> text(R.id.tabActive).equals("Active 4"));
        assertEquals("Arjun Mehta,Priya Nair,Meena Joshi,Anita Desai", names());
    }

    @Test
    public void serverCodes406And401And403() throws Exception {
        // An empty customer array shows the empty view and hides the list.
        server.state().add("customers", new JsonArray());
        open("All");
        waitFor(() -> list.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals("No customers found", text(R.id.emptyMessage));
        assertFalse(list.findViewById(R.id.customerList).isShown());

        TestServer.resetSessionWindow();
        // A stale login token makes the load fail as unauthorized; the screen must show a toast,
        // start the login screen, finish itself and clear the logged-in flag.
        PrefKeys.putString(PrefKeys.getPrefs(list), PrefKeys.loginTokenKey, "stale");
        open("All");
        waitFor(() -> list.isFinishing());
        assertEquals("Session expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefKeys.getBoolean(PrefKeys.getPrefs(list), PrefKeys.isUserLoginKey));

        // Logging in again restores a valid token; a retailer status of 0 then makes the next load
        // fail as forbidden, which shows the inactive-account toast and logs out.
        TestServer.login();
        server.state().getAsJsonObject("retailer").addProperty("status", "0");
        open("Unlock");
        waitFor(() -> list.isFinishing());
        assertEquals("Your account is not active. Please contact support.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNetworkFailureStopsTheSpinnerAndAnAnswerWithoutAListIsSurvived() throws Exception {
        open("All");
        waitFor(() -> text(R.id.tabActive).equals("Active 4"));
        View rows = list.findViewById(R.id.customerList);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefreshLayout);
        // With the app pointed at an unreachable address, a failed load must still turn off the
        // pull-to-refresh spinner.
        TestServer.pointAppAt(TestServer.unreachable());
        swipe.setRefreshing(true);
        list.loadUsers();
        waitFor(() -> !swipe.isRefreshing());

        // An answer with code 200 but no customer list must not crash, and the list must return to
        // full opacity, the value showListLoading sets when loading ends; the second call checks
        // that a repeated load does the same.
        TestServer.pointAppAt(TestServer.answering(200, "{\"code\":200}"));
        list.loadUsers();
        waitFor(() -> rows.getAlpha() == 1f);
        list.loadUsers();
        waitFor(() -> rows.getAlpha() == 1f);
    }

    @Test
    public void tabsFilterAndSearchGoesByNameOrByImeiWhenTheQueryHasADigit() {
        open("All");
        waitFor(() -> text(R.id.tabActive).equals("Active 4"));
        // Tab clicks filter the loaded rows without a new wait.
        list.findViewById(R.id.tabLocked).performClick();
        assertEquals("Sunil Verma,Deepak Yadav", names());
        list.findViewById(R.id.tabDeactivated).performClick();
        assertEquals("Imran Shaikh,Kavita Rao", names());
        list.findViewById(R.id.tabActive).performClick();
        assertEquals("Arjun Mehta,Priya Nair,Meena Joshi,Anita Desai", names());

        EditText search = list.findViewById(R.id.searchEditText);
        search.setText("RAO");
        waitFor(() -> names().equals("Kavita Rao"));
        // A query containing a digit is matched against IMEIs, so 000037 finds one row; a
        // letters-only query like RAO matches names regardless of case.
        search.setText("000037");
        waitFor(() -> names().equals("Sunil Verma"));
        // Priya 2 holds a digit, so it is matched against IMEIs instead of names and finds
        // nothing.
        search.setText("Priya 2");
        waitFor(() -> names().isEmpty());
        search.setText("");
        // Clearing the query lists all eight default customers, from every tab.
        waitFor(() -> names().split(",").length == 8);
    }

    @Test
    public void dueEmisByDayWithMonthEndsAndPartialPayments() {
        // Row one has six monthly EMIs of 1000 with one paid; row two three EMIs with 1500 paid,
        // enough for one; row three one EMI starting two months after row one, unpaid; row four is
        // deleted, so it never appears.
        customers("Asha|0|0|2027-01-15|6|1000|1000|", "Bala|0|0|2027-01-31|3|1000|1500|",
                "Chetan|0|0|2027-03-15|1|1000|0|", "Dev|0|1|2027-01-15|6|1000|0|");
        open("Installments");
        // Installments mode hides the filter tabs and shows no rows until a date is picked.
        waitFor(() -> list.findViewById(R.id.installmentsBar).isShown() && names().isEmpty());
        assertEquals("Due EMIs", list.getTitle().toString());
        assertFalse(list.findViewById(R.id.filterTabs).isShown());
        // The month argument is zero-based, as DatePickerDialog expects, so 2 is the third month.
        pick(2027, 2, 15);
        assertEquals("\uD83D\uDCC5  15 Mar 2027", text(R.id.dateSelectBtn));
        // The opening tab is overdue: rows with an unpaid installment dated before the picked day;
        // row three's only installment falls on that day itself, so it is left out.
        assertEquals("Asha,Bala", names());
        assertEquals("2 customer(s) with overdue installments as of 15 Mar 2027", text(R.id.dueSummary));
        list.findViewById(R.id.tabDueInstallments).performClick();
        // The due tab lists rows with an installment on exactly the picked day: row one's third
        // EMI and row three's first, but not row two, whose installment falls later that month.
        assertEquals("Asha,Chetan", names());
        assertEquals("2 installment(s) due on 15 Mar 2027", text(R.id.dueSummary));
        // 31 Jan plus a month is 28 Feb; 1500 paid covers one EMI of 1000, not two.
        pick(2027, 1, 28);
        assertEquals("Bala", names());
        // pick(2027, 0, 31) is row two's first installment day, which its payment covers, so
        // nothing is due.
        pick(2027, 0, 31);
        assertEquals("", names());
        list.findViewById(R.id.tabOverdueInstallments).performClick();
        // One day after row one's second EMI, that EMI is unpaid and past, so row one is overdue;
        // row two's next installment is still ahead.
        pick(2027, 1, 16);
        assertEquals("Asha", names());
        assertEquals("1 customer(s) with overdue installments as of 16 Feb 2027", text(R.id.dueSummary));
    }

    private void pick(int year, int month, int day) {
        list.findViewById(R.id.dateSelectBtn).performClick();
        // The date button opens a DatePickerDialog, taken as the latest dialog; confirming it and
        // idling the main looper applies the filter before rows are read.
        DatePickerDialog picker = (DatePickerDialog) dialog();
        picker.updateDate(year, month, day);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bulkActionsSelectConfirmSendAndReload() {
        open("All");
        waitFor(() -> text(R.id.tabActive).equals("Active 4"));
        // A long press starts selection mode and shows a bar with the count; later taps toggle
        // rows, so tapping the fourth row twice leaves it out and the selection ends as the first
        // two rows.
        rows().getChildAt(0).findViewById(R.id.item_container).performLongClick();
        View bar = view(list.getWindow().getDecorView(), "1 selected");
        assertNotNull(bar);
        assertTrue(bar.isShown());
        rows().getChildAt(3).findViewById(R.id.item_container).performClick();
        assertNotNull(view(list.getWindow().getDecorView(), "2 selected"));
        rows().getChildAt(3).findViewById(R.id.item_container).performClick();
        rows().getChildAt(1).findViewById(R.id.item_container).performClick();
        assertNotNull(view(list.getWindow().getDecorView(), "2 selected"));

        // The bulk action asks for confirmation with the count; confirming locks both rows on the
        // server and reloads, moving the locked count from 2 to 4 and hiding the bar.
        view(list.getWindow().getDecorView(), "Lock").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(view(dialog().getWindow().getDecorView(), "Lock 2 customers?"));
        tap("Lock");
        waitFor(() -> text(R.id.tabLocked).equals("Locked 4"));
        assertEquals("\u2714 2 customers updated", ShadowToast.getTextOfLatestToast());
        for (var c : server.state().getAsJsonArray("customers")) {
            String id = c.getAsJsonObject().get("id").getAsString();
            if (id.equals("1001") || id.equals("1002")) assertEquals("1", c.getAsJsonObject().get("is_lock").getAsString());
        }
        assertFalse(bar.isShown());

        list.findViewById(R.id.tabLocked).performClick();
        rows().getChildAt(0).findViewById(R.id.item_container).performLongClick();
        // Cancelling the confirm dialog keeps the selection bar, and no reminder reaches the
        // server.
        view(list.getWindow().getDecorView(), "Remind").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap("Cancel");
        assertTrue(bar.isShown());
        // The first back press only leaves selection mode; the second finishes the screen.
        list.onBackPressed();
        assertFalse(bar.isShown());
        assertFalse(list.isFinishing());
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(0, server.state().getAsJsonArray("reminders").size());
    }

    @Test
    public void pendingTabAndAddButtonOpenTheDashboardsLists() {
        open("All");
        waitFor(() -> text(R.id.tabPending).equals("Pending 2"));
        // The pending tab does not filter here; it brings the dashboard to the front with
        // open_inactive set, and the add button's intent carries open_enroll.
        list.findViewById(R.id.tabPending).performClick();
        Intent pending = shadowOf(list).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), pending.getComponent().getClassName());
        assertTrue(pending.getBooleanExtra("open_inactive", false));
        assertTrue((pending.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        list.findViewById(R.id.btnAddNewCustomer).performClick();
        assertTrue(shadowOf(list).getNextStartedActivity().getBooleanExtra("open_enroll", false));
    }

    @Test
    public void lastSeenIsRecentWithin24HoursStaleAfterAndHiddenWhenNever() {
        DateTimeFormatter stamp = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // Stamps are made relative to now so the 24-hour boundary holds whenever the test runs: 23
        // hours ago is recent and 25 hours ago is stale.
        customers("Recent|0|0|||||" + LocalDateTime.now().minusHours(23).format(stamp),
                "Stale|0|0|||||" + LocalDateTime.now().minusHours(25).format(stamp), "Never|0|0|||||", "NoLockFlag||0|||||");
        open("All");
        // An empty lock flag counts as 0, in the row as in the tabs.
        waitFor(() -> names().equals("Recent,Stale,Never,NoLockFlag"));
        // Colours are compared as resolved ints from resources: success for the recent row,
        // option_red for the stale one.
        int[] colours = {R.color.success, R.color.option_red};
        for (int i = 0; i < 2; i++) {
            TextView seen = rows().getChildAt(i).findViewById(R.id.lastSeenText);
            assertTrue(seen.getText().toString().startsWith("Last seen "));
            assertEquals(ContextCompat.getColor(list, colours[i]), seen.getCurrentTextColor());
        }
        // A row with no last-seen stamp hides the line instead of showing empty text.
        assertEquals(View.GONE, rows().getChildAt(2).findViewById(R.id.lastSeenText).getVisibility());
    }
}
