/*
 * Shows the shop's customer list and lets the retailer filter it, search it, open a customer, and
 * lock, unlock or remind several customers at once. The "type" intent extra picks the page title,
 * the starting tab and the request sent to the server. Each onResume calls loadUsers, which builds
 * a fresh UserListAdapter; refreshAdapter then re-applies the stored filterMode, selection state
 * and reference date to it. In Installments mode a date picker and two extra tabs drive the
 * adapter's due and overdue filtering. Selecting rows shows a code-built bottom bar whose buttons
 * confirm and send one bulk request, then reload the list.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;
import app.core.PrefKeys;

import helpers.ActivityHelper;
import helpers.AppUtils;
import helpers.DialogHelper;
import helpers.ToolbarHelper;

import dialogs.AlertBuilder;
import dialogs.LoadingDialog;

import com.google.gson.JsonObject;

import connectivity.ConnectivityReceiver;
import receivers.OpenActivityReceiver;

import adapters.UserListAdapter;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fields below are shared between the setup code, the network callbacks and the tab handlers,
 * all of which run on the main thread.
 */
public class AllUsersActivity extends AppCompatActivity {

    SharedPreferences prefs;
    LoadingDialog progressDialog;
    String authToken;
    int shopId;
    /**
     * Each successful load replaces this list with the server's list, so nothing outside a load
     * should keep a reference to it.
     */
    List<AllUserModel> allUsers = new ArrayList<>();
    List<AllUserModel> backupUsers = new ArrayList<>();
    EditText searchEditText;
    UserListAdapter adapter;
    RecyclerView customerList;
    SwipeRefreshLayout swipeRefresh;
    TextView emptyMessage;
    View emptyView;

    UserListAdapter.OnUserClickListener userClickListener;
    ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    private TextView allTab, activeTab, lockedTab, deactivatedTab, pendingTab;
    private TextView dueTab, overdueTab;

    /**
     * The current tab code passed to adapter.filterByTab: 1, 2 and 3 are the active, locked and
     * deactivated tabs, and 10 and 11 are the due and overdue installment tabs.
     */
    private int filterMode = 1;
    String userType = "";
    /**
     * Set only in setupViews when the type extra is "Installments"; it turns on the date panel,
     * hides the pending tab and adds the due summary to each refresh.
     */
    private boolean installmentsMode = false;
    /**
     * Starts as the current day and moves only through the date picker; it is the reference date
     * the adapter uses for due and overdue checks.
     */
    private final Calendar selectedDate = Calendar.getInstance();
    /**
     * The English locale keeps month names the same on every device, whatever its language
     * setting.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

    /**
     * Mirrored into the adapter by refreshAdapter, so a reload made while rows are selected keeps
     * the adapter in selection mode.
     */
    boolean selectionMode = false;
    LinearLayout bulkActionBar;
    TextView selectedCountText;

    /**
     * Used by the Cancel button, by the first back press and after every bulk response, so all
     * three leave the screen in the same unselected state.
     */
    private void clearSelection() {
        selectionMode = false;
        if (adapter != null) adapter.setSelectionMode(false);
        if (bulkActionBar != null) bulkActionBar.setVisibility(View.GONE);
    }

    /**
     * Builds the bar in code and lays it over the content root rather than putting it in the
     * layout; sizes are in dp scaled by density, so with a density of 2.0 the padding of 10
     * becomes 20 pixels.
     */
    private void setupBulkActionBar() {
        float d = getResources().getDisplayMetrics().density;
        bulkActionBar = new LinearLayout(this);
        bulkActionBar.setOrientation(LinearLayout.HORIZONTAL);
        bulkActionBar.setGravity(Gravity.CENTER_VERTICAL);
        bulkActionBar.setBackgroundColor(0xFF0C1F3D);
        int p = Math.round(10 * d);
        bulkActionBar.setPadding(p, p, p, p);
        // The bar stays hidden until the adapter reports a selection through enterSelectionMode.
        bulkActionBar.setVisibility(View.GONE);

        selectedCountText = new TextView(this);
        selectedCountText.setTextColor(0xFFFFFFFF);
        selectedCountText.setTextSize(14);
        selectedCountText.setText("0 selected");
        // A width of 0 with weight 1 lets the count text take all the space the buttons leave,
        // which pushes the four buttons to the end of the row.
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        clp.setMarginStart(Math.round(6 * d));
        selectedCountText.setLayoutParams(clp);
        bulkActionBar.addView(selectedCountText);

        bulkActionBar.addView(makeActionButton("Remind", 0xFF2563EB, () -> remindSelected()));
        bulkActionBar.addView(makeActionButton("Lock",   0xFFDC2626, () -> lockSelected()));
        bulkActionBar.addView(makeActionButton("Unlock", 0xFF475569, () -> unlockSelected()));
        bulkActionBar.addView(makeActionButton("Cancel", 0x33FFFFFF, () -> clearSelection()));

        // Bottom gravity on FrameLayout params places the bar along the bottom edge of the content
        // root, on top of the list.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Any failure to attach is swallowed; bulkActionBar then stays non-null but detached, so
        // later visibility changes have no visible effect.
        try {
            ViewGroup root = findViewById(android.R.id.content);
            root.addView(bulkActionBar, lp);
        } catch (Throwable ignored) {}
    }

    /**
     * Returns a pill-shaped label that runs onClick when tapped; the padding, the corner radius
     * and the start margin are all dp values converted with the screen density.
     */
    private TextView makeActionButton(String label, int bg, Runnable onClick) {
        float d = getResources().getDisplayMetrics().density;
        TextView tv = new TextView(this);
        tv.setText(label);
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(13);
        tv.setTypeface(tv.getTypeface(), android.graphics.Typeface.BOLD);
        tv.setPadding(Math.round(14 * d), Math.round(9 * d),
                Math.round(14 * d), Math.round(9 * d));
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(bg);
        gd.setCornerRadius(10 * d);
        tv.setBackground(gd);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMarginStart(Math.round(6 * d));
        tv.setLayoutParams(lp);
        tv.setOnClickListener(v -> onClick.run());
        return tv;
    }

    /**
     * All three buttons go through the confirmation dialog; nothing is sent until the user presses
     * its positive button.
     */
    private void lockSelected() { confirmBulkAction("lock"); }
    private void unlockSelected() { confirmBulkAction("unlock"); }
    private void remindSelected() { confirmBulkAction("remind"); }

    /**
     * The ids and the count are read before the dialog opens, so the request acts on the selection
     * as it was when the dialog was shown. Any action other than "lock" or "unlock" gets the
     * reminder texts: with 3 rows selected, "remind" gives the title "Send a payment reminder to 3
     * customers?", and a single selected row with "lock" gives "Lock 1 customer?".
     */
    private void confirmBulkAction(String act) {
        if (adapter == null || adapter.getSelectedCount() == 0) {
            AppToasts.showWarning(this, "Select customers first");
            return;
        }
        String ids = adapter.getSelectedIdsCsv();
        int n = adapter.getSelectedCount();
        String verb = act.equals("lock") ? "Lock" : act.equals("unlock") ? "Unlock" : "Send a payment reminder to";
        new AlertBuilder(this)
                .setIcon(act.equals("lock") ? "🔒" : act.equals("unlock") ? "🔓" : "🔔")
                .setTitle(verb + " " + n + " customer" + (n == 1 ? "" : "s") + "?")
                .setMessage(act.equals("lock") ? "Their devices lock immediately."
                        : act.equals("unlock") ? "Their devices unlock immediately."
                        : "They see a payment reminder on their phone.")
                .setNegativeButton("Cancel", () -> {})
                .setPositiveButton(act.equals("lock") ? "Lock" : act.equals("unlock") ? "Unlock" : "Send",
                        () -> performBulkAction(act, ids))
                .show();
    }

    /**
     * The picker opens on the stored date; DatePickerDialog months are zero-based like Calendar
     * months, so they can go into selectedDate unchanged.
     */
    private void showDatePicker(View v) {
        new android.app.DatePickerDialog(this, (view, y, m, d) -> {
            selectedDate.set(y, m, d);
            refreshDateLabel();
        }, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH),
           selectedDate.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Fills the pending tab's count with the size of the "data" array in the response; a missing
     * body, a missing key or a non-array value counts as 0, and a network failure leaves the
     * previous text untouched.
     */
    private void loadPendingCount() {
        if (pendingTab == null) return;
        Retrofit_Client.getInstance().getApi()
                .pendingCustomers(shopId, authToken).enqueue(new Callback() {
                    @Override public void onFailure(Call c, Throwable e) {}
                    @Override public void onResponse(Call c, Response r) {
                        int count = 0;
                        try {
                            // The untyped Callback gives a raw body, so it is cast to a Gson
                            // JsonObject; any exception from the cast or from parsing is swallowed
                            // and the count stays 0.
                            JsonObject rsp = (JsonObject) r.body();
                            if (rsp != null && rsp.has("data")
                                    && rsp.get("data").isJsonArray()) {
                                count = rsp.getAsJsonArray("data").size();
                            }
                        } catch (Throwable ignored) {}
                        // For example, a data array of 4 entries shows "Pending 4".
                        if (pendingTab != null) pendingTab.setText("Pending " + count);
                    }
                });
    }

    /**
     * REORDER_TO_FRONT brings a running dashboard instance forward instead of stacking a new one,
     * and the extra tells the dashboard which list to open.
     */
    private void openEnrollList(View v) {
        startActivity(new android.content.Intent(this, DashboardActivity.class)
                .putExtra("open_enroll", true)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Works like openEnrollList but sets a different extra, and is wired to the pending tab.
     */
    private void openInactiveList(View v) {
        startActivity(new android.content.Intent(this, DashboardActivity.class)
                .putExtra("open_inactive", true)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /**
     * Must run after setContentView, because it looks up views, and before the first loadUsers
     * from onResume, because it sets userType, the token and the shop id that the requests use.
     */
    private void setupViews() {
        userType = getIntent().getStringExtra("type");
        // A missing extra becomes "", so the equals checks here and in loadUsers cannot throw, and
        // the default "Customers" branch is taken.
        if (userType ==null){
            userType="";
        }
        String pageTitle;
        if (userType.equals("Lock")){
            pageTitle = "Lock Customers";
            // Only locked customers are loaded, so the list opens on the locked tab.
            filterMode = 2;
        } else if (userType.equals("Unlock")){
            // The Unlock page keeps the default filterMode of 1, the active tab.
            pageTitle = "Unlock Customers";
        } else if (userType.equals("Installments")){
            // 11 is the overdue tab, so the installments page opens on overdue entries.
            installmentsMode = true;
            filterMode = 11;
            pageTitle = "Due EMIs";
        } else{
            pageTitle = "Customers";
        }
        ToolbarHelper.setTitle(this, pageTitle);

        // The same dialog instance is shown and dismissed by every request in this screen.
        progressDialog = DialogHelper.createLoadingDialog(this, getResources().getString(R.string.please_wait));

        prefs = PrefKeys.getPrefs(this);
        authToken = PrefKeys.getString(prefs, PrefKeys.loginTokenKey);
        // The token and the shop id are read once here; every request afterwards reuses these
        // copies.
        shopId = PrefKeys.getInt(prefs, PrefKeys.shopIdKey);

        customerList = findViewById(R.id.customerList);
        emptyMessage = findViewById(R.id.emptyMessage);
        emptyView = findViewById(R.id.emptyView);
        View enrollBtn = findViewById(R.id.btnAddNewCustomer);
        if (enrollBtn != null) enrollBtn.setOnClickListener(this::openEnrollList);
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        // Built before any adapter exists; the listeners that reveal the bar are attached later,
        // in refreshAdapter.
        setupBulkActionBar();


        customerList.setHasFixedSize(true);
        customerList.setLayoutManager(new LinearLayoutManager(this));

        searchEditText = findViewById(R.id.searchEditText);

        // A pull-to-refresh runs the full load again; every response and every failure turns the
        // spinner off.
        swipeRefresh.setOnRefreshListener(this::loadUsers);

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first successful load there is no adapter, so text typed early is not
                // filtered, and a newly built adapter does not receive the current search text.
                if(adapter==null) return;

                Filter filter = adapter.getFilter();
                if(filter!=null) filter.filter(s);



            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Stored in a field so that every adapter built in loadUsers shares the same click
        // handler.
        userClickListener = this::openUserDetails;

        // Quick-filter tabs
        allTab = findViewById(R.id.tabAll);
        activeTab = findViewById(R.id.tabActive);
        lockedTab = findViewById(R.id.tabLocked);
        deactivatedTab = findViewById(R.id.tabDeactivated);
        pendingTab = findViewById(R.id.tabPending);
        // Tapping the pending tab opens the dashboard's inactive list instead of filtering this
        // list.
        if (pendingTab != null) {
            // Show only in default mode; hide in Installments mode
            pendingTab.setVisibility(installmentsMode ? View.GONE : View.VISIBLE);
            pendingTab.setText("Pending 0");
            pendingTab.setOnClickListener(this::openInactiveList);
        }

        // The active, locked and deactivated tabs get listeners only when the All tab is found in
        // the layout.
        if (allTab != null) {
            // The All tab stays hidden
            allTab.setVisibility(View.GONE);

            activeTab.setOnClickListener(this::onActiveTabClick);
            lockedTab.setOnClickListener(this::onLockedTabClick);
            deactivatedTab.setOnClickListener(this::onDeactivatedTabClick);
        }

        // Runs last because it relies on installmentsMode and filterMode as set above, and its
        // refreshDateLabel call exits early while the adapter is still null.
        if (installmentsMode) {
            setupInstallmentTabs();
        }
    }


    /**
     * The three branches differ only in the arguments given to allUsers; each one then handles the
     * response the same way: a 200 rebuilds the adapter, a 401 and a 403 go to the shared helpers,
     * a 406 shows the server message in the empty view, and a missing body only ends the loading
     * state.
     */
    public void loadUsers(){
        ActivityHelper.showListLoading(this,
                true, R.id.customerList);


        // Lock mode asks for the locked list, which is why setupViews sets filterMode to 2 for it.
        if(userType.equals("Lock")){
            Retrofit_Client client = Retrofit_Client.getInstance();
            Call<AllUserListModel> getAllDeviceList = client.getApi().allUsers(shopId,"1","0","", authToken,"");
            getAllDeviceList.enqueue(new Callback<AllUserListModel>() {
                @Override
                public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                    // The refresh spinner is stopped before the body is checked, so it stops on
                    // every server answer.
                    swipeRefresh.setRefreshing(false);
                    if(response.body() != null) {
                        switch (response.body().getCode()) {
                            case 200:
                                // The old lists are cleared before the reference to the new list
                                // is taken.
                                allUsers.clear();
                                backupUsers.clear();

                                allUsers = response.body().getAllUserModels();


                                if(allUsers != null){
                                    // A fresh adapter is made on each load, so refreshAdapter must
                                    // copy the listeners, the selection mode and the filter onto
                                    // it again.
                                    adapter = new UserListAdapter(AllUsersActivity.this, allUsers, userClickListener);
                                    customerList.setAdapter(adapter);
                                    refreshAdapter();

                                    boolean isEmpty = allUsers.isEmpty();

                                    // The empty view and the list are toggled as a pair, so only
                                    // one of them is visible at a time.
                                    emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                                    customerList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                                } else {
                                    // Kept a list, so the next answer can clear it.
                                    allUsers = new ArrayList<>();
                                }
                                progressDialog.dismiss();
                                ActivityHelper.showListLoading(AllUsersActivity.this,
                                        false, R.id.customerList);
                                break;
                            // The 401 and 403 cases pass control to the shared helpers without
                            // dismissing the dialog or the list loading state here.
                            case 401:
                                DialogHelper.handleUnauthorized(AllUsersActivity.this);
                                break;
                            case 403:
                                AppUtils.handleForbidden(AllUsersActivity.this);
                                break;
                            // In this branch allUsers is not cleared, so the adapter is built over
                            // the list that the last successful load left.
                            case 406:
                                progressDialog.dismiss();
                                ActivityHelper.showListLoading(AllUsersActivity.this,
                                        false, R.id.customerList);
                                customerList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);

                                adapter = new UserListAdapter(AllUsersActivity.this, allUsers, userClickListener);
                                customerList.setAdapter(adapter);
                                refreshAdapter();
                                // The server's message text replaces the default wording in the
                                // empty view.
                                emptyMessage.setText(response.body().getMessage());


                                break;
                        }
                    } else {
                        // An error status has no body: end the loading as a failure does.
                        progressDialog.dismiss();
                        ActivityHelper.showListLoading(AllUsersActivity.this,
                                false, R.id.customerList);
                    }
                }

                @Override
                public void onFailure(Call<AllUserListModel> call, Throwable t) {
                    // Network failures are only logged; the screen keeps whatever list it showed
                    // before.
                    Log.d("Emi Locker GetAllDebiveList", t.toString());
                    swipeRefresh.setRefreshing(false);
                    progressDialog.dismiss();
                    ActivityHelper.showListLoading(AllUsersActivity.this,
                            false, R.id.customerList);

                }
            });
        }
        else if(userType.equals("Unlock")){
            Retrofit_Client client = Retrofit_Client.getInstance();
            // Same handling as the Lock branch, with only the second argument changed.
            Call<AllUserListModel> getAllDeviceList = client.getApi().allUsers(shopId,"0","0","", authToken,"");
            getAllDeviceList.enqueue(new Callback<AllUserListModel>() {
                @Override
                public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                    swipeRefresh.setRefreshing(false);
                    if(response.body() != null) {
                        switch (response.body().getCode()) {
                            case 200:
                                allUsers.clear();
                                backupUsers.clear();

                                allUsers = response.body().getAllUserModels();


                                if(allUsers != null){
                                    adapter = new UserListAdapter(AllUsersActivity.this, allUsers, userClickListener);
                                    customerList.setAdapter(adapter);
                                    refreshAdapter();

                                    boolean isEmpty = allUsers.isEmpty();

                                    emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                                    customerList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                                } else {
                                    // Kept a list, so the next answer can clear it.
                                    allUsers = new ArrayList<>();
                                }
                                progressDialog.dismiss();
                                ActivityHelper.showListLoading(AllUsersActivity.this,
                                        false, R.id.customerList);
                                break;
                            case 401:
                                DialogHelper.handleUnauthorized(AllUsersActivity.this);
                                break;
                            case 403:
                                AppUtils.handleForbidden(AllUsersActivity.this);
                                break;
                            case 406:

                                progressDialog.dismiss();
                                ActivityHelper.showListLoading(AllUsersActivity.this,
                                        false, R.id.customerList);
                                // Clearing before the adapter is built gives an empty list, so the
                                // counts on the tabs drop to zero.
                                allUsers.clear();
                                backupUsers.clear();

                                adapter = new UserListAdapter(AllUsersActivity.this, allUsers, userClickListener);
                                customerList.setAdapter(adapter);
                                refreshAdapter();

                                customerList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyMessage.setText(response.body().getMessage());
                                break;
                        }
                    } else {
                        // An error status has no body: end the loading as a failure does.
                        progressDialog.dismiss();
                        ActivityHelper.showListLoading(AllUsersActivity.this,
                                false, R.id.customerList);
                    }
                }

                @Override
                public void onFailure(Call<AllUserListModel> call, Throwable t) {
                    Log.d("Emi Locker GetAllDebiveList", t.toString());
                    swipeRefresh.setRefreshing(false);
                    progressDialog.dismiss();
                    ActivityHelper.showListLoading(AllUsersActivity.this,
                            false, R.id.customerList);
                }
            });
        }
        else{
            Retrofit_Client client = Retrofit_Client.getInstance();
            // Used for every type other than Lock and Unlock, Installments included, so the
            // installments page filters this full list on the device.
            Call<AllUserListModel> getAllDeviceList = client.getApi().allUsers(shopId,"","","", authToken,"isDeleted");
            getAllDeviceList.enqueue(new Callback<AllUserListModel>() {
                @Override
                public void onResponse(Call<AllUserListModel> call, Response<AllUserListModel> response) {
                    swipeRefresh.setRefreshing(false);
                    if(response.body() != null) {
                        switch (response.body().getCode()) {
                            case 200:
                                allUsers.clear();
                                backupUsers.clear();

                                allUsers = response.body().getAllUserModels();


                                if(allUsers != null){
                                    adapter = new UserListAdapter(AllUsersActivity.this, allUsers, userClickListener);
                                    customerList.setAdapter(adapter);
                                    refreshAdapter();

                                    boolean isEmpty = allUsers.isEmpty();

                                    emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                                    customerList.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

                                } else {
                                    // Kept a list, so the next answer can clear it.
                                    allUsers = new ArrayList<>();
                                }
                                progressDialog.dismiss();
                                ActivityHelper.showListLoading(AllUsersActivity.this,
                                        false, R.id.customerList);
                                break;
                            case 401:
                                DialogHelper.handleUnauthorized(AllUsersActivity.this);
                                break;
                            case 403:
                                AppUtils.handleForbidden(AllUsersActivity.this);
                                break;
                            case 406:
                                progressDialog.dismiss();
                                ActivityHelper.showListLoading(AllUsersActivity.this,
                                        false, R.id.customerList);
                                // Same as the Unlock branch: the list is emptied before the
                                // adapter is rebuilt, so the status counts read zero.
                                allUsers.clear();
                                backupUsers.clear();

                                adapter = new UserListAdapter(AllUsersActivity.this, allUsers, userClickListener);
                                customerList.setAdapter(adapter);
                                refreshAdapter();

                                customerList.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                emptyMessage.setText(response.body().getMessage());
                                break;
                        }
                    } else {
                        // An error status has no body: end the loading as a failure does.
                        progressDialog.dismiss();
                        ActivityHelper.showListLoading(AllUsersActivity.this,
                                false, R.id.customerList);
                    }
                }

                @Override
                public void onFailure(Call<AllUserListModel> call, Throwable t) {
                    Log.d("Emi Locker GetAllDebiveList", t.toString());
                    swipeRefresh.setRefreshing(false);
                    progressDialog.dismiss();
                    ActivityHelper.showListLoading(AllUsersActivity.this,
                            false, R.id.customerList);
                }
            });
        }
    }

    // ── Filter tab handlers ────────────────────────────────────────────
    private void onActiveTabClick(View v) { applyFilter(1); }
    /**
     * The tab codes passed here match the tab positions in updateFilterTabs, where 1, 2 and 3 pick
     * activeTab, lockedTab and deactivatedTab.
     */
    private void onLockedTabClick(View v) { applyFilter(2); }
    private void onDeactivatedTabClick(View v) { applyFilter(3); }

    /**
     * 10 and 11 are the codes that updateInstallmentTabs and updateDueSummary test for.
     */
    private void onDueInstallmentsClick(View v) { applyInstallmentFilter(10); }
    private void onOverdueInstallmentsClick(View v) { applyInstallmentFilter(11); }

    /**
     * Storing the mode before filtering lets refreshAdapter apply the same tab again after the
     * next reload.
     */
    private void applyFilter(int mode) {
        filterMode = mode;
        if (adapter != null) adapter.filterByTab(mode);
        updateFilterTabs();
    }

    /**
     * Unlike applyFilter, this also rewrites the summary, because the due and overdue counts
     * describe the tab now shown.
     */
    private void applyInstallmentFilter(int mode) {
        filterMode = mode;
        if (adapter != null) adapter.filterByTab(mode);
        updateInstallmentTabs();
        updateDueSummary();
    }

    /**
     * When the installments panel is missing from the layout, this returns early and the main
     * filter tabs stay visible.
     */
    private void setupInstallmentTabs() {
        View panel = findViewById(R.id.installmentsBar);
        if (panel == null) return;
        View mainFilterTabs = findViewById(R.id.filterTabs);
        if (mainFilterTabs != null) mainFilterTabs.setVisibility(View.GONE);
        panel.setVisibility(View.VISIBLE);
        dueTab = findViewById(R.id.tabDueInstallments);
        overdueTab = findViewById(R.id.tabOverdueInstallments);
        if (dueTab != null) dueTab.setOnClickListener(this::onDueInstallmentsClick);
        if (overdueTab != null) overdueTab.setOnClickListener(this::onOverdueInstallmentsClick);
        android.widget.TextView dateBtn = findViewById(R.id.dateSelectBtn);
        if (dateBtn != null) dateBtn.setOnClickListener(this::showDatePicker);
        // Highlights the starting tab (overdue, since setupViews sets filterMode to 11) and writes
        // the date label before any data arrives.
        updateInstallmentTabs();
        refreshDateLabel();
    }

    /**
     * A tab is highlighted when its position in this array equals filterMode; the installment
     * codes 10 and 11 match no position, so all of these tabs then show as neutral.
     */
    private void updateFilterTabs() {
        TextView[] tabs = {allTab, activeTab, lockedTab, deactivatedTab, pendingTab};
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) continue;
            boolean selected = (i == filterMode);
            tabs[i].setBackgroundResource(selected
                    ? R.drawable.bg_chip_selected : R.drawable.bg_chip_neutral);
            tabs[i].setTextColor(ContextCompat.getColor(this,
                    selected ? R.color.chip_text_selected : R.color.chip_text_neutral));
        }
    }

    private void updateInstallmentTabs() {
        TextView[] tabs = {dueTab, overdueTab};
        // Only 10 selects the due tab; every other mode, 11 included, highlights the overdue tab.
        int selectedIndex = filterMode == 10 ? 0 : 1;
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == null) continue;
            boolean selected = i == selectedIndex;
            tabs[i].setBackgroundResource(selected
                    ? R.drawable.bg_chip_selected : R.drawable.bg_chip_neutral);
            tabs[i].setTextColor(ContextCompat.getColor(this,
                    selected ? R.color.chip_text_selected : R.color.chip_text_neutral));
        }
    }

    /**
     * Called by the adapter's selected-count listener, set in refreshAdapter; it shows the bar and
     * writes the count.
     */
    private void enterSelectionMode(int count) {
        selectionMode = true;
        if (bulkActionBar != null) bulkActionBar.setVisibility(View.VISIBLE);
        updateSelectedCount(count);
    }

    /**
     * For example, 2 selected rows show "2 selected".
     */
    private void updateSelectedCount(int count) {
        if (selectedCountText != null) selectedCountText.setText(count + " selected");
    }

    /**
     * counts[0] is read as the number of installments due and counts[1] as the number of customers
     * overdue, both as of the reference date passed to the adapter; filterMode picks which
     * sentence is shown.
     */
    private void updateDueSummary() {
        android.widget.TextView summary = findViewById(R.id.dueSummary);
        if (summary == null || adapter == null) return;
        int[] counts = adapter.getDueCounts();
        String date = dateFormat.format(selectedDate.getTime());
        if (filterMode == 10) {
            summary.setText(counts[0] + " installment(s) due on " + date);
        } else {
            summary.setText(counts[1] + " customer(s) with overdue installments as of " + date);
        }
    }

    private void refreshDateLabel() {
        android.widget.TextView btn = findViewById(R.id.dateSelectBtn);
        if (btn != null) {
            Calendar today = Calendar.getInstance();
            // Comparing the year and the day of the year ignores the time of day, so any time on
            // the current date counts as today.
            boolean isToday = selectedDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && selectedDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            btn.setText("📅  " + (isToday ? "Today · " + dateFormat.format(selectedDate.getTime())
                    : dateFormat.format(selectedDate.getTime())));
        }
        // Passing the new date and re-filtering makes the visible rows match the label before the
        // summary is recounted.
        if (adapter != null) {
            adapter.setReferenceDate(selectedDate.getTime());
            adapter.filterByTab(filterMode);
        }
        updateDueSummary();
    }

    /**
     * Each response, success or error code, clears the selection and reloads the list; a network
     * failure keeps the selection so the user can try again.
     */
    private void sendBulkCustomerAction(String action, String customerIds) {
        progressDialog.show();
        Retrofit_Client.getInstance().getApi()
                .bulkCustomerAction(shopId, authToken, customerIds, action,
                        7)
                .enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) {
                        progressDialog.dismiss();
                        JsonObject rsp =
                                (JsonObject) response.body();
                        // A missing "affected" field counts as 0, so the toast can read "0
                        // customers updated" even when the code is 200.
                        int affected = rsp != null && rsp.has("affected")
                                ? rsp.get("affected").getAsInt() : 0;
                        // Success depends on the JSON code field being 200, not on the HTTP
                        // status; any other case shows the server message or "Failed".
                        if (rsp != null && rsp.has("code")
                                && rsp.get("code").getAsInt() == 200) {
                            AppToasts.showSuccess(AllUsersActivity.this,
                                    affected + " customer" + (affected == 1 ? "" : "s") + " updated");
                        } else {
                            String msg = rsp != null && rsp.has("message")
                                    ? rsp.get("message").getAsString() : "Failed";
                            AppToasts.showError(AllUsersActivity.this, msg);
                        }
                        clearSelection();
                        loadUsers();
                    }
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        progressDialog.dismiss();
                        AppToasts.showWarning(AllUsersActivity.this, "Network error");
                    }
                });
    }

    /**
     * Exits when the All tab is absent, so the listeners, the selection mode and the tab filter
     * are applied only in layouts that have the tab strip.
     */
    private void refreshAdapter() {
        if (adapter == null || allTab == null) return;
        // One listener opens selection mode with the first count, and the other updates the count
        // text as rows are toggled.
        adapter.setSelectedCountListener((count) -> enterSelectionMode(count));
        adapter.setSelectionListener((count) -> updateSelectedCount(count));
        adapter.selectionMode = selectionMode;

        // Positions 0 to 3 are read as the all, active, locked and deactivated counts, in the same
        // order as the tabs they label.
        int[] statusCounts = adapter.getStatusCounts();
        allTab.setText("All " + statusCounts[0]);
        activeTab.setText("Active " + statusCounts[1]);
        lockedTab.setText("Locked " + statusCounts[2]);
        deactivatedTab.setText("Deactivated " + statusCounts[3]);

        // The reference date goes to the adapter before filterByTab, so the due and overdue checks
        // use the chosen date and not a stale one.
        if (installmentsMode) adapter.setReferenceDate(selectedDate.getTime());
        adapter.filterByTab(filterMode);
        updateFilterTabs();
        if (installmentsMode) {
            updateInstallmentTabs();
            updateDueSummary();
        }
    }

    /**
     * The layout must be set before setupViews, which finds every view by id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_users);
        ActivityHelper.setupWindow(this);
        ActivityHelper.setupToolbar(this,
                        R.id.toolbar);

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home goes through onBackPressed, so the toolbar arrow first leaves selection mode,
        // exactly as the back key does.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both loads run on every resume, so returning from the details screen or the dashboard shows
     * current data.
     */
    @Override
    public void onResume() {
        loadUsers();
        loadPendingCount();
        super.onResume();

    }

    /**
     * These registrations are paired with the unregister calls in onStop; unregistering a receiver
     * that is not registered throws, so the two lifecycle methods must stay in step.
     */
    @Override
    protected void onStart() {
        IntentFilter connectivityRecIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        ContextCompat.registerReceiver(this,
                connectivityReceiver, connectivityRecIntentFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        IntentFilter openActivityFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
        ContextCompat.registerReceiver(
                this, openActivityReceiver, openActivityFilter,
                ContextCompat.RECEIVER_NOT_EXPORTED);

        super.onStart();
    }

    @Override
    protected void onStop() {
        unregisterReceiver(connectivityReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }


    /**
     * With rows selected, the first back press only clears the selection; a second press leaves
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if(selectionMode) {
            clearSelection();
        } else {
            ActivityHelper.finishWithTransition(this);
        }
    }

    /**
     * Called from the confirmation dialog's positive button with the ids captured when the dialog
     * opened.
     */
    private void performBulkAction(String action, String ids) {
        sendBulkCustomerAction(action, ids);
    }

    /**
     * The whole model goes into the intent as an extra, so AllUserModel must be a type putExtra
     * accepts, in addition to the separate id and IMEI extras.
     */
    public void openUserDetails(AllUserModel data){
        Intent i = new Intent(AllUsersActivity.this, UserDetailsActivity.class);
        i.putExtra("userId",data.getId());
        i.putExtra("userImei",data.getImei());
        i.putExtra("userData",data);
        startActivity(i);
    }


}
