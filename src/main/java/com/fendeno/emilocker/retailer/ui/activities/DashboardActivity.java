/*
 * Retailer home screen: it shows shop counts, key balances, warranty plans and a banner carousel,
 * and hosts dialogs for new customers, enrolment options, pending customers, an EMI calculator,
 * the lock-screen message and advertisements. onCreate builds the views and starts the Play in-app
 * update check and the banner load, and onResume calls refreshDashboard, whose code-200 reply
 * re-lays the card grids and then chains loadAllUserStats and loadPendingCount. The retailerId and
 * accessToken read in setupViews go with the authenticated API calls, and progressHelper is the
 * one loading dialog that each flow shows and its callback dismisses. Creating a customer runs
 * showNewCustomerDialog, createCustomer, CreateCustomerCallback, showCustomerCreated and
 * showEnrollOptions, whose buttons open enrolment screens by class name.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;
import app.core.PrefKeys;
import app.core.ThemeSettings;

import helpers.ActivityHelper;
import helpers.AppUtils;
import helpers.DialogHelper;
import helpers.SheetHelper;

import dialogs.AlertBuilder;
import dialogs.InfoDialog;
import dialogs.LoadingDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import adapters.BannerAdapter;
import adapters.UserListAdapter;

import connectivity.ConnectivityReceiver;
import receivers.OpenActivityReceiver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.play.core.appupdate.AppUpdateManager;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.AllUserModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameResponseModel;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener , View.OnClickListener {

    /**
     * The single shared loading dialog. It is created in setupViews, so it is null before that,
     * and it is also dismissed by the callbacks in this package.
     */
    LoadingDialog progressHelper;

    /**
     * Shop id read from preferences in setupViews. It is sent with the API calls and shown on the
     * account card when positive.
     */
    int retailerId;
    /**
     * Login token, sent alongside retailerId on every authenticated call.
     */
    String accessToken;
    private TextView loginKeyView;
    private TextView allCountView;
    private TextView unlockCountView;
    private TextView lockCountView;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Shop list from the last code-200 refresh. Element 0 supplies the shop name and the login
     * key.
     */
    List<ProfileDataModel> shopList ;

    /** Whether the extra-feature card is added to the dashboard rows. */
    private boolean extraFeatureEnabled = false;
    /** Only the first dashboard load shows the loading dialog; later refreshes are quiet. */
    private boolean firstLoad = true;

    /**
     * Static, so it outlives a recreated activity. It holds the time of the previous back press
     * for the two-second double-press exit.
     */
    private static long lastBackPressTime;

    /**
     * Created in initInAppUpdate and used by every update step that follows.
     */
    private AppUpdateManager appUpdateManager;
    /**
     * Registered only when a flexible update starts. It is unregistered once the download
     * finishes, and also on a cancelled or failed flow and in onDestroy.
     */
    private com.google.android.play.core.install.InstallStateUpdatedListener installStateListener;
    /**
     * Registered in onStart and unregistered in onStop, together with the receiver below.
     */
    ConnectivityReceiver networkReceiver = new ConnectivityReceiver();
    OpenActivityReceiver openActivityReceiver = new OpenActivityReceiver();
    /**
     * Starts as the stored token. A refresh replaces it when the token request succeeds, and the
     * update call sends whatever value is held at that moment.
     */
    String fcmToken ;

    /**
     * Marks results of the update flow, so onActivityResult can tell them apart from the
     * image-pick result.
     */
    private static final int APP_UPDATE_REQUEST_CODE = 530;

    // ── Advertisement banner ─────────────────────────────────────────────

    /** Base64 JPEG chosen for the advertisement banner (empty = none). */
    private String adImage = "";
    /**
     * The preview of the most recently opened advertisement dialog. It is replaced each time that
     * dialog opens and filled by the gallery result.
     */
    private ImageView bannerPreview;

    // ── Banner carousel ──────────────────────────────────────────────────
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Self-reposting runnable that advances the carousel every 3.5 s. It stays null until a load
     * returns more than one banner, which is why every stop and resume checks it.
     */
    private Runnable bannerAutoScroll;

    /** Finance companies for the new-customer loan dropdown. */
    private final List<FinanceNameModel> financeNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558438);
        // Draw behind the system bars and pad the root view by the top inset.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(2131362039),
                (v, insets) -> applyWindowInsets(v, insets));
        AppUtils.initAppSettings(getApplicationContext());
        AppUtils.initAppDefaults(getApplicationContext());
        // Starts the asynchronous update check. Its snackbar later anchors on drawerLayout, which
        // setupViews assigns.
        initInAppUpdate();
        // Optional self-update hook, looked up by reflection.
        try {
            // Every Throwable from the class lookup or the static call is swallowed, so the
            // dashboard opens either way.
            Class<?> su = Class.forName("com.fendeno.emilocker.retailer.RetailerSelfUpdate");
            su.getMethod("checkInApp", Activity.class).invoke(null, this);
        } catch (Throwable ignored) {}
        // Must run before loadBanners and handleLaunchIntent: it creates progressHelper, which the
        // launched dialogs show, and it reads retailerId and accessToken for their calls.
        setupViews();
        loadBanners();
        ActivityHelper.setupRootView(DashboardActivity.this, 2131362399);
        // Launch flags are handled last, once the dialogs have everything they need.
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; its flags are then handled
        // as on a first launch.
        setIntent(intent);
        ActivityHelper.setupRootView(DashboardActivity.this, 2131362399);
        handleLaunchIntent(intent);
    }

    /**
     * Sets only top padding, from the larger of the system-bar and cutout insets. The insets are
     * returned unconsumed, so children still receive them.
     */
    private static WindowInsetsCompat applyWindowInsets(View v, WindowInsetsCompat insets) {
        v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout()).top, 0, 0);
        return insets;
    }

    /** Opens the new-customer or pending-customers dialog when the launch intent asks for it. */
    private void handleLaunchIntent(Intent intent) {
        // Each flag is removed once handled, so a re-delivered intent does not reopen the dialog.
        // If both flags are set, both dialogs open.
        if (intent != null && intent.getBooleanExtra("open_enroll", false)) {
            intent.removeExtra("open_enroll");
            try {
                showNewCustomerDialog();
            } catch (Throwable ignored) {}
        }
        if (intent != null && intent.getBooleanExtra("open_inactive", false)) {
            intent.removeExtra("open_inactive");
            try {
                loadPendingCustomers();
            } catch (Throwable ignored) {}
        }
    }

    private void initInAppUpdate() {
        // The state listener is built here but registered only on the flexible-update path.
        appUpdateManager = com.google.android.play.core.appupdate.AppUpdateManagerFactory .create(getApplicationContext());
        // The info request is asynchronous; the result arrives in the success listener below.
        com.google.android.gms.tasks.Task<com.google.android.play.core.appupdate.AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        installStateListener = state -> onInstallStateUpdate(state);
        // Only success is handled, so a failed lookup starts no update and shows nothing.
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> onUpdateAvailable(appUpdateInfo));
    }

    private void onInstallStateUpdate(InstallState state) {
        // Other install states are ignored; only a finished download prompts for a restart.
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedSnackbar();
        }
    }

    private void onUpdateAvailable(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        // Flexible is preferred; immediate is used only when flexible is not allowed. The listener
        // is registered only for flexible, because only that path downloads in the background and
        // reports DOWNLOADED.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                appUpdateManager.registerListener(installStateListener);
                startFlexibleUpdate(appUpdateInfo);
            } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdate(appUpdateInfo);
            }
        }
    }

    /**
     * Called from onResume. It registers nothing itself; it re-queries the update info so that a
     * download that finished while the screen was away still shows the restart snackbar, and an
     * immediate update already under way resumes.
     */
    private void registerUpdateListener() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    onUpdateStateChanged(appUpdateInfo);
                });
    }

    private void unregisterUpdateListener() {
        if (appUpdateManager != null && installStateListener != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }

    private void onUpdateStateChanged(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
            showUpdateDownloadedSnackbar();
        }

        // An immediate update started earlier and still running is reopened, so the user returns
        // to its flow.
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
            startImmediateUpdate(appUpdateInfo);
        }
    }

    private void startFlexibleUpdate(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        try {
            // The result comes back through onActivityResult with APP_UPDATE_REQUEST_CODE.
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.FLEXIBLE,
                    DashboardActivity.this,
                    APP_UPDATE_REQUEST_CODE
            );


        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            // If the flow cannot start, no download follows, so the listener is dropped.
            unregisterUpdateListener();
        }
    }

    private void startImmediateUpdate(com.google.android.play.core.appupdate.AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    DashboardActivity.this,
                    APP_UPDATE_REQUEST_CODE
            );
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void showUpdateDownloadedSnackbar() {
        // Indefinite, so it stays until the user acts. drawerLayout serves as the anchor view.
        Snackbar snackbar = Snackbar.make(
                drawerLayout,
                "update downloaded",
                Snackbar.LENGTH_INDEFINITE
        );
        snackbar.setAction("Restart", v -> completeUpdate(v));
        snackbar.setActionTextColor(getResources().getColor(2131099708));

        snackbar.show();

        unregisterUpdateListener(); //  stop further checks
    }

    /**
     * Tells the update manager to install the downloaded flexible update and restart the app. Any
     * failure is only logged.
     */
    private void completeUpdate(View v) {
        try {
            appUpdateManager.completeUpdate();
        } catch (Exception e){
            Log.d("", e.getMessage());
        }
    }

    /**
     * Reads preferences and wires the cards, toolbar and drawer, assigning the fields that later
     * refreshes and dialogs use. It runs from onCreate, before the first refreshDashboard in
     * onResume.
     */
    private void setupViews() {
        // Created first because the other flows, including handleLaunchIntent, show this dialog.
        progressHelper= DialogHelper.createLoadingDialog(DashboardActivity.this,getResources().getString(2131951948));
        toolbar = findViewById(2131362644);
        toolbar.setTitle("");
        // White-label: tint the top bar to the configured color, if set.
        int tbColor = ThemeSettings.getToolbarColor(this, 0);
        // A stored color of 0 means unset, which keeps the layout's own toolbar background and
        // theme.
        if (tbColor != 0) {
            toolbar.setBackgroundColor(tbColor);
            ThemeSettings.applyToolbarTheme(this);
        }
        toolbar.inflateMenu(2131689473);



        drawerLayout = findViewById(2131362074);
        NavigationView navigationView = findViewById(2131362400);
        View headerView = navigationView.getHeaderView(0);

        TextView headerName = headerView.findViewById(2131362393);
        TextView headerCompany = headerView.findViewById(2131362392);

        swipeRefresh = findViewById(2131362467);


        CardView cardAllUser = findViewById(2131361960);
        CardView cardReferEarn = findViewById(2131361968);
        CardView cardLogout = findViewById(2131361983);

        loginKeyView = findViewById(2131362684);
        allCountView = findViewById(2131362794);
        unlockCountView = findViewById(2131362792);
        TextView shopNameView = findViewById(2131362798);
        lockCountView = findViewById(2131362753);
        LinearLayout buyKeysLayout = findViewById(2131362285);

        cardAllUser.setOnClickListener(this);
        cardReferEarn.setOnClickListener(this);
        cardLogout.setOnClickListener(this);
        // The optional views below are null-checked, while the three cards above are used without
        // a check.
        if (buyKeysLayout != null) {
            buyKeysLayout.setOnClickListener(this);
        }

        View llSellWarranty = findViewById(2131361920);
        if (llSellWarranty != null) llSellWarranty.setOnClickListener(this::openSellWarranty);
        // Only the exact string "1" enables the extra card. It is read before updateCardVisibility
        // lays the rows out.
        extraFeatureEnabled = "1".equals(
                PrefKeys.getString(PrefKeys.getPrefs(this), PrefKeys.cibilEnabledKey));
        View llExtraFeature = findViewById(2131361961);
        if (llExtraFeature != null) llExtraFeature.setOnClickListener(this::openCibilCheck);
        View llInstallments = findViewById(2131361967);
        if (llInstallments != null) llInstallments.setOnClickListener(this::openInstallments);
        View llPending = findViewById(2131361979);
        if (llPending != null) llPending.setOnClickListener(this::onPendingCardClick);

        // First layout of the two grids. The referral card still has its layout visibility here;
        // each code-200 refresh sets that visibility and lays the grids out again.
        updateCardVisibility(); loadWarrantyPlans();

        SharedPreferences pref = PrefKeys.getPrefs(DashboardActivity.this);
        // Credentials are read after loadWarrantyPlans has started; that method reads the shop id
        // on its own.
        fcmToken = PrefKeys.getString(pref,PrefKeys.fcmTokenKey);
        accessToken = PrefKeys.getString(pref,PrefKeys.loginTokenKey);
        retailerId = PrefKeys.getInt(pref,PrefKeys.shopIdKey);
        setupCardListeners();
        // Fetched early so the new-customer dropdown can list the companies. If the dialog opens
        // before this returns, it shows a single placeholder entry.
        loadFinanceNames();

        String loginName = PrefKeys.getString(pref,PrefKeys.userNameKey);

        String loginMobile = PrefKeys.getString(pref,PrefKeys.mobileNumberKey);
        // A null or empty stored name falls back to "Retailer".
        shopNameView.setText((loginName != null && !loginName.isEmpty()) ? loginName : "Retailer");

        // Account card: the retailer/shop id.
        TextView shopIdView = findViewById(2131362710);
        if (shopIdView != null) {
            // A non-positive id, such as an unset one, shows a dash instead of a number.
            shopIdView.setText(retailerId > 0 ? String.valueOf(retailerId) : "\u2014");
        }

        // Header shows the mobile number in the company slot and the login name above it.
        headerCompany.setText(loginMobile);
        headerName.setText(loginName);

        // Saved shop name, falling back to the login name.
        TextView headerShop = findViewById(2131362176); if(headerShop!=null){ String sn=PrefKeys.getString(pref,PrefKeys.shopNameKey); if(sn==null||sn.isEmpty()){sn=loginName;} if(sn!=null&&!sn.isEmpty()){ headerShop.setText(sn);} }


        // Pull-to-refresh reuses refreshDashboard. After the first refresh, firstLoad is false, so
        // a pull shows only the swipe spinner.
        swipeRefresh.setOnRefreshListener(this::refreshDashboard);


        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == 2131362417) {
                openActivity(NotificationActivity.class);
            } else if (item.getItemId() == 2131362451) {
                openActivity(ProfileActivity.class);
            } else if (item.getItemId() == 2131362111) {
                showEmiCalculator();
            } else if (item.getItemId() == com.fendeno.emilocker.retailer.R.id.action_account) {
                openActivity(AccountActivity.class);
            } else {
                // Any toolbar item not matched above is passed to the drawer handler, so both
                // menus share those item ids.
                onNavigationItemSelected(item);
            }
            // Returns false for every item, including the handled ones.
            return false;
        });
        // The listener is set even though lockDrawer below keeps the drawer closed.
        navigationView.setNavigationItemSelectedListener(DashboardActivity.this);

        // Locks the drawer closed and removes the toolbar's navigation icon, so the user cannot
        // swipe or tap it open.
        lockDrawer();

    }

    /**
     * "Pending" card: lists the customers that are not enrolled yet.
     */
    private void onPendingCardClick(View v) {
        // Throwables are swallowed so a failed request setup or dialog build cannot crash the
        // click.
        try { loadPendingCustomers(); } catch (Throwable ignored) {}
    }

    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setNavigationIcon(null);
    }

    /**
     * Lays the dashboard cards out into their two grids; the referral card joins only
     * while visible, the extra-feature card only while enabled.
     */
    private void updateCardVisibility() {
        LinearLayout firstRow = findViewById(2131362502);
        LinearLayout secondRow = findViewById(2131362492);
        // Without the first grid, nothing is laid out, not even the second grid.
        if (firstRow == null) return;
        View llAllUsers = findViewById(2131361960);
        View llReferEarn = findViewById(2131361968);
        View llLogout = findViewById(2131361983);
        View llExtraFeature = findViewById(2131361961);
        View llInstallments = findViewById(2131361967);
        View llOtherCard = findViewById(2131361962);
        View llPending = findViewById(2131361979);
        View llLockMessage = findViewById(2131361977);
        View llAdvertisement = findViewById(2131361982);
        View llEmiCalculator = findViewById(2131361969);

        // The calculator listener is set here, so it is set again on every layout pass.
        if (llEmiCalculator != null) {
            llEmiCalculator.setOnClickListener(this::onEmiCalculatorClick);
        }

        // Second grid order: all users, pending, installments, then the other card, skipping any
        // that are absent.
        if (secondRow != null) {
            List<View> row2 = new ArrayList<>();
            if (llAllUsers != null) row2.add(llAllUsers);
            if (llPending != null) row2.add(llPending);
            if (llInstallments != null) row2.add(llInstallments);
            if (llOtherCard != null) row2.add(llOtherCard);
            layoutCardsInRows(secondRow, row2);
        }

        List<View> row1 = new ArrayList<>();
        if (llLogout != null) row1.add(llLogout);
        // The referral card joins only while VISIBLE, which refreshDashboard sets before calling
        // here. Cards left out of a list are not added back to the grid by this pass.
        if (llReferEarn != null && llReferEarn.getVisibility() == View.VISIBLE) row1.add(llReferEarn);
        if (extraFeatureEnabled && llExtraFeature != null) row1.add(llExtraFeature);
        if (llLockMessage != null) row1.add(llLockMessage);
        if (llAdvertisement != null) row1.add(llAdvertisement);
        if (llEmiCalculator != null) row1.add(llEmiCalculator);
        // First grid order: logout, referral, extra feature, lock message, advertisement, EMI
        // calculator.
        layoutCardsInRows(firstRow, row1);
    }

    /**
     * Distributes the cards left-to-right into rows of up to 4. Every card has
     * weight 1 and the row's fixed height, so all cards stay the same size.
     */
    private void layoutCardsInRows(LinearLayout container, List<View> cards) {
        // Clearing first makes each call rebuild the grid instead of appending to it.
        container.removeAllViews();
        final int MAX_PER_ROW = 4;
        float d = getResources().getDisplayMetrics().density;
        final int GAP_DP = 6;    // horizontal gap between cards in a row
        final int CARD_DP = 104; // fixed card height
        final int ROWGAP_DP = 10; // vertical gap between rows
        // dp are converted to pixels; at density 2.0 the gap is 12 px, the card height 208 px and
        // the row gap 20 px.
        int gapPx = Math.round(GAP_DP * d);
        int cardH = Math.round(CARD_DP * d);
        int rowGapPx = Math.round(ROWGAP_DP * d);

        // Steps in blocks of four. For example, six cards give a row from start 0 (cards 0 to 3)
        // and a row from start 4 (cards 4 and 5 plus two spacers).
        for (int start = 0; start < cards.size(); start += MAX_PER_ROW) {
            int end = Math.min(start + MAX_PER_ROW, cards.size());
            LinearLayout rowLayout = new LinearLayout(this);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            // Baseline alignment is turned off so the equal-height cards are not shifted to line
            // up their text.
            rowLayout.setBaselineAligned(false);
            LinearLayout.LayoutParams rowLp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, cardH);
            if (start > 0) {
                // Vertical gap between rows — applied to every row except the first.
                rowLp.topMargin = rowGapPx;
            }
            rowLayout.setLayoutParams(rowLp);

            for (int i = start; i < end; i++) {
                View card = cards.get(i);
                // A view can have only one parent, so each card is detached from its current
                // parent before joining the new row.
                if (card.getParent() instanceof ViewGroup) {
                    ((ViewGroup) card.getParent()).removeView(card);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                // The gap goes only between cards, never before the first card of a row.
                lp.leftMargin = (i == start) ? 0 : gapPx;
                card.setLayoutParams(lp);
                // Forces each listed card visible, whatever visibility it had before.
                card.setVisibility(View.VISIBLE);
                rowLayout.addView(card);
            }
            // Pad a short (last) row with weighted spacers so cards keep the
            // same width as full rows.
            int filled = end - start;
            // Runs zero times for a full row. For a row of one card it adds three spacers.
            for (int p = filled; p < MAX_PER_ROW; p++) {
                View spacer = new View(this);
                LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                // Spacers carry the same left margin as cards, so their columns line up with full
                // rows.
                sp.leftMargin = gapPx;
                spacer.setLayoutParams(sp);
                rowLayout.addView(spacer);
            }
            container.addView(rowLayout);
        }
    }

    /**
     * Downloads the whole customer list with empty filters and counts the active, pending-dues and
     * overdue customers on the device. A null body or a failure leaves the numbers already on
     * screen.
     */
    private void loadAllUserStats() {
        try {
            Retrofit_Client.getInstance().getApi().allUsers(retailerId, "", "", "", accessToken, "")
                    .enqueue(new Callback() {
                        @Override
                        public void onResponse(Call call, Response response) {
                            AllUserListModel body = (AllUserListModel) response.body();
                            if (body == null || body.getAllUserModels() == null) return;
                            int active = 0, pending = 0, overdue = 0;
                            Date now = new Date();
                            for (AllUserModel u : body.getAllUserModels()) {
                                // The flag is trimmed before comparing, so " 1 " also counts as
                                // deleted; a null flag means the customer is kept.
                                String del = u.getIsDeleted() == null ? "" : u.getIsDeleted().trim();
                                if ("1".equals(del)) continue; // deleted customer — not counted
                                active++;
                                // Pending = something is still due after the amount paid.
                                double mobile = parseAmount(u.getMobileAmount());
                                double fee = parseAmount(u.getProcessingFee());
                                double down = parseAmount(u.getDownPayment());
                                double paid = parseAmount(u.getAmountPaid());
                                // Example: phone 20000, fee 500 and down 5000 give due 15500; paid
                                // 15500 is settled, paid 15000 counts as pending. A negative
                                // result clamps to 0, and zero due never counts.
                                double due = Math.max(0d, mobile + fee - down);
                                if (due > 0 && !(paid >= due)) pending++;
                                // An exception from the overdue check only skips that one
                                // customer's overdue count.
                                try {
                                    if (UserListAdapter.isOverdue(u, now)) overdue++;
                                } catch (Throwable ignored) {}
                            }
                            TextView tActive = findViewById(2131362694);
                            TextView tPendingDues = findViewById(2131362751);
                            TextView tOverdue = findViewById(2131362718);
                            // The pending-enrolment count is filled by loadPendingCount, which is
                            // chained after this.
                            if (tActive != null) tActive.setText(String.valueOf(active));
                            if (tPendingDues != null) tPendingDues.setText(String.valueOf(pending));
                            if (tOverdue != null) tOverdue.setText(String.valueOf(overdue));
                            loadPendingCount();
                        }
                        @Override public void onFailure(Call call, Throwable t) {}
                    });
        } catch (Throwable ignored) {}
    }

    /**
     * Counts the entries of the "data" array. A missing array or a parsing error shows 0, while a
     * network failure leaves the old value.
     */
    private void loadPendingCount() {
        try {
            Retrofit_Client.getInstance().getApi().pendingCustomers(retailerId, accessToken).enqueue(new Callback() {
                @Override public void onResponse(Call call, Response response) {
                    int n = 0;
                    try {
                        JsonObject b = (JsonObject) response.body();
                        if (b != null && b.has("data") && b.get("data").isJsonArray()) {
                            n = b.getAsJsonArray("data").size();
                        }
                    } catch (Throwable ignored) {}
                    TextView t = findViewById(2131362752);
                    if (t != null) t.setText(String.valueOf(n));
                }
                @Override public void onFailure(Call call, Throwable t) {}
            });
        } catch (Throwable ignored) {}
    }

    /**
     * Shows the key counts and makes both key cards open the external lock screen.
     */
    private void bindKeyCounts(UpdateRetailerDataModel res) {
        // A null reply is ignored, so the previous counts and listeners stay.
        if (res == null) return;
        TextView dlc = findViewById(2131362748);
        TextView apple = findViewById(2131362747);
        // The values are shown through String.valueOf, whatever type the getters return.
        if (dlc != null) dlc.setText(String.valueOf(res.getKeyDlc()));
        if (apple != null) apple.setText(String.valueOf(res.getKeyApple()));
        View lockCard = findViewById(2131362289);
        View unlockCard = findViewById(2131362288);
        // Both cards open the same screen, through separate handlers.
        if (lockCard != null) lockCard.setOnClickListener(v -> openExtLockFromLockCard(v));
        if (unlockCard != null) unlockCard.setOnClickListener(v -> openExtLockFromUnlockCard(v));
    }

    private void openExtLockFromLockCard(View v) {
        openActivity(ExtLockActivity.class);
    }

    private void openExtLockFromUnlockCard(View v) {
        openActivity(ExtLockActivity.class);
    }

    /**
     * Fills the warranty plan card with one row per plan (tenure, range, price, balance);
     * the card is hidden when there are no plans or the call fails.
     */
    private void loadWarrantyPlans() {
        // A failed read skips the request entirely.
        int sid;
        // The shop id is read here as the stored int, separately from the int read into
        // retailerId. A failed read skips the call and leaves the card as laid out.
        try { sid = PrefKeys.getInt(PrefKeys.getPrefs(this), PrefKeys.shopIdKey); }
        catch (Throwable t) { return; }
        final CardView card = findViewById(2131361984);
        final LinearLayout list = findViewById(2131362298);
        if (card == null || list == null) return;
        // This request carries only the shop id, not the access token.
        Retrofit_Client.getInstance().getApi().warrantyKeys(sid)
                .enqueue(new Callback() {
                    @Override public void onResponse(Call call, Response r) {
                        try {
                            // A non-2xx response is treated like an empty body, which hides the
                            // card.
                            JsonObject b = r.isSuccessful() ? (JsonObject) r.body() : null;
                            JsonArray plans = null;
                            if (b != null && b.has("plans") && b.get("plans").isJsonArray()) plans = b.getAsJsonArray("plans");
                            // No plans, or a body without a "plans" array, hides the card.
                            if (plans == null || plans.size() == 0) { card.setVisibility(View.GONE); return; }
                            // Cleared so a repeated load replaces the rows instead of appending to
                            // them.
                            list.removeAllViews();
                            for (int i = 0; i < plans.size(); i++) {
                                JsonObject p = plans.get(i).getAsJsonObject();
                                String tenure = p.has("tenure") ? p.get("tenure").getAsString() : "";
                                String range = p.has("range") ? p.get("range").getAsString() : "";
                                long price = 0;
                                // A missing or non-numeric price or balance stays 0. A missing
                                // tenure or range shows as empty text.
                                try { price = p.get("price").getAsLong(); } catch (Throwable ignored) {}
                                int bal = 0;
                                try { bal = p.get("balance").getAsInt(); } catch (Throwable ignored) {}
                                LinearLayout row = new LinearLayout(DashboardActivity.this);
                                row.setOrientation(LinearLayout.HORIZONTAL);
                                // Six dp of padding above and below each row; 12 px at density
                                // 2.0.
                                int pad = Math.round(getResources().getDisplayMetrics().density * 6);
                                row.setPadding(0, pad, 0, pad);
                                TextView tv = new TextView(DashboardActivity.this);
                                tv.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
                                // Each row reads tenure · range followed by the price in rupees in
                                // brackets; the balance sits in a separate view on the right.
                                tv.setText(tenure + " \u00b7 " + range + "  (\u20b9" + price + ")");
                                tv.setTextColor(getResources().getColor(2131099786));
                                tv.setTextSize(12.5f);
                                TextView bv = new TextView(DashboardActivity.this);
                                bv.setText(String.valueOf(bal));
                                // A positive balance gets one color; zero or less gets the same
                                // color as the label.
                                bv.setTextColor(getResources().getColor(bal > 0 ? 2131099774 : 2131099786));
                                bv.setTextSize(14f);
                                bv.setTypeface(bv.getTypeface(), Typeface.BOLD);
                                row.addView(tv); row.addView(bv);
                                list.addView(row);
                            }
                            card.setVisibility(View.VISIBLE);
                        } catch (Throwable t) { card.setVisibility(View.GONE); }
                    }
                    @Override public void onFailure(Call call, Throwable e) {
                        card.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Wires the lock-screen message and advertisement cards.
     */
    private void setupCardListeners() {
        View cardLock = findViewById(2131361977);
        View cardAd = findViewById(2131361982);

        if (cardLock != null) cardLock.setOnClickListener(v -> onLockMessageClick(v));
        if (cardAd != null) cardAd.setOnClickListener(v -> onAdvertisementClick(v));
    }

    private void onLockMessageClick(View v) {
        showLockMessageDialog();
    }

    private void onAdvertisementClick(View v) {
        showAdvertisementDialog();
    }

    // ── Dashboard banner carousel ────────────────────────────────────────

    /**
     * Loads the promo banners into the pager and starts auto-scrolling; hides the pager when there are none.
     */
    private void loadBanners() {
        try {
            // Without the pager view in the layout, no request is made.
            final ViewPager2 bannerPager = findViewById(2131362814);
            if (bannerPager == null) return;
            Retrofit_Client.getInstance().getApi().getBanners().enqueue(new Callback() {
                @Override
                public void onResponse(Call call, Response response) {
                    List list = (List) response.body();
                    // A null body or an empty list hides the pager. A network failure leaves the
                    // pager as laid out.
                    if (list == null || list.isEmpty()) {
                        bannerPager.setVisibility(View.GONE);
                        return;
                    }
                    bannerPager.setAdapter(new BannerAdapter(DashboardActivity.this, list));
                    bannerPager.setVisibility(View.VISIBLE);
                    // Started only after the adapter is set, because the scroll step reads the
                    // pager's current item.
                    startBannerAutoScroll(bannerPager, list.size());
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                }
            });
        } catch (Throwable ignored) {
        }
    }

    /**
     * Pauses the carousel while the banner is touched and resumes it on release.
     */
    private boolean onBannerTouch(View v, MotionEvent e) {
        // Returning false on every event lets the pager go on handling the gesture it pauses for.
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopBannerAutoScroll();      // pause while the user drags
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resumeBannerAutoScroll();
                break;
        }
        return false; // let the ViewPager2 still handle the swipe
    }

    private void startBannerAutoScroll(final ViewPager2 pager, final int count) {
        // Zero or one banner never auto-scrolls, so bannerAutoScroll may stay null.
        if (count <= 1) return;
        // Removes the previous runnable so a second load does not run two timers at once.
        if (bannerAutoScroll != null) handler.removeCallbacks(bannerAutoScroll);

        bannerAutoScroll = new Runnable() {
            @Override
            public void run() {
                try {
                    // Wraps around: with 3 banners, item 2 advances to item 0.
                    int next = (pager.getCurrentItem() + 1) % count;
                    pager.setCurrentItem(next, true);
                } catch (Throwable ignored) {
                }
                // Reposts even if changing the page failed, so the loop continues until something
                // removes it.
                handler.postDelayed(this, 3500);
            }
        };

        try {
            // The touch listener goes on the pager's first child. If the pager has no child yet,
            // only the page callback below pauses scrolling.
            View pagerChild = pager.getChildCount() > 0 ? pager.getChildAt(0) : null;
            if (pagerChild != null) {
                pagerChild.setOnTouchListener((v, e) -> onBannerTouch(v, e));
            }
        } catch (Throwable ignored) {
        }

        // Pause scrolling while the user is dragging; resume when they let go
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    stopBannerAutoScroll();
                } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    resumeBannerAutoScroll();
                }
            }
        });

        // The first automatic step comes 3.5 s after the banners load.
        handler.postDelayed(bannerAutoScroll, 3500);
    }

    private void stopBannerAutoScroll() {
        // Removing pending posts stops the loop, because the runnable only reposts itself when it
        // runs.
        if (bannerAutoScroll != null) handler.removeCallbacks(bannerAutoScroll);
    }

    private void resumeBannerAutoScroll() {
        if (bannerAutoScroll != null) {
            // Removing before posting keeps at most one pending step, even when resume is called
            // twice in a row.
            handler.removeCallbacks(bannerAutoScroll);
            handler.postDelayed(bannerAutoScroll, 3500);
        }
    }

    // ── Navigation ────────────────────────────────────────────────────

    /**
     * Opens the given screen, dismissing the loading dialog and closing the drawer.
     */
    void openActivity(Class clazz) {
        // Needs progressHelper, so this works only after setupViews has run.
        if (progressHelper.isShowing()) {
            progressHelper.dismiss();
        }
        Intent intent = new Intent(DashboardActivity.this,clazz);
        startActivity(intent);
        closeDrawer();

    }

    private void closeDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Opens an enrolment screen by class name, passing the customer's id and name.
     */
    private void openEnrollActivity(String activityName, String customerId, String customerName) {
        try {
            // The class is looked up by its simple name within this package. An unknown name, or
            // any other failure, does nothing and shows no message.
            Class target = Class.forName("com.fendeno.emilocker.retailer.ui.activities." + activityName);
            if (progressHelper.isShowing()) {
                progressHelper.dismiss();
            }
            Intent intent = new Intent(this, target);
            // A null id or name is left out of the extras rather than sent as null.
            if (customerId != null) {
                intent.putExtra("customerId", customerId);
            }
            if (customerName != null) {
                intent.putExtra("customerName", customerName);
            }
            startActivity(intent);
            closeDrawer();
        } catch (Throwable ignored) {}
    }

    /**
     * Sends the FCM token and the app version with the shop id and token, and gets back the shop,
     * the lock, unlock and total counts, the key balances and the referral flag. Code 200 fills
     * the screen and chains the stats calls; 401 and 403 go to shared handlers.
     */
    public void refreshDashboard() {
        // Only the very first call shows the dialog. firstLoad is cleared before the request, so
        // later calls stay quiet even if the first one fails.
        if (firstLoad) {
            progressHelper.show();
        }
        firstLoad = false;
        // The token request is asynchronous and the call below does not wait for it, so a newly
        // fetched token is sent on the next refresh.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                fcmToken = task.getResult();
            }
        });
        Retrofit_Client.getInstance().getApi().updateRetailerData(
                fcmToken,
                "2.1.388",
                "",
                "",
                retailerId,
                accessToken).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                UpdateRetailerDataModel body = (UpdateRetailerDataModel) response.body();
                if (body == null) {
                    // An error status has no body: end the loading as a failure does.
                    swipeRefresh.setRefreshing(false);
                    progressHelper.dismiss();
                    return;
                }
                // Stops the pull spinner as soon as any body arrives; the loading dialog is
                // dismissed inside each handled case.
                swipeRefresh.setRefreshing(false);
                int code = body.getCode();
                switch (code) {
                    case 200:
                        shopList = body.getShop();
                        // Show and save the shop name from the response.
                        try {
                            // An empty or null shop list throws here; the exception is swallowed,
                            // so only the name update is skipped.
                            String sn = shopList.get(0).getShopName();
                            if (sn != null && !sn.isEmpty()) {
                                TextView shopNameView = findViewById(2131362176);
                                if (shopNameView != null) shopNameView.setText(sn);
                                PrefKeys.putString(PrefKeys.getPrefs(DashboardActivity.this),
                                        PrefKeys.shopNameKey, sn);
                            }
                        } catch (Throwable ignored) {}
                        // Referral visibility is set before updateCardVisibility, because that
                        // method includes the card only while it is VISIBLE.
                        View refer = findViewById(2131361968);
                        if (refer != null) refer.setVisibility(body.isReferralEnabled()
                                ? View.VISIBLE : View.GONE);
                        updateCardVisibility();
                        if (lockCountView != null) lockCountView.setText(String.valueOf(body.getLock()));
                        if (unlockCountView != null) unlockCountView.setText(String.valueOf(body.getUnlock()));
                        if (allCountView != null) allCountView.setText(String.valueOf(body.getAll()));
                        loginKeyView.setText(String.valueOf(shopList.get(0).getLoginKey()));
                        bindKeyCounts(body);
                        progressHelper.dismiss();
                        // The stats load only after a 200 reply, and the pending count loads after
                        // them.
                        loadAllUserStats();
                        break;
                    case 401:
                        // Each auth case dismisses the dialog after its shared handler runs.
                        DialogHelper.handleUnauthorized(DashboardActivity.this);
                        progressHelper.dismiss();
                        break;
                    case 403:
                        AppUtils.handleForbidden(DashboardActivity.this);
                        progressHelper.dismiss();
                        break;
                }
            }
            @Override
            public void onFailure(Call call, Throwable t) {
                swipeRefresh.setRefreshing(false);
                progressHelper.dismiss();
            }
        });
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Dispatches drawer items by id; the toolbar handler also forwards unmatched items here.
        switch (item.getItemId()) {
            case 2131362232:
                openActivity(AppInformationActivity.class);
                break;

            case 2131362233:
                SheetHelper.shareApp(SheetHelper.buildShareIntent(DashboardActivity.this));
                break;

            case 2131362234:
                openActivity(ChangePasswordActivity.class);
                break;

            case 2131362235:
                closeDrawer();
                break;

            // Signs out of Firebase, clears every saved preference and starts the login screen in
            // a fresh task, then finishes this screen.
            case 2131362236: {
                FirebaseAuth.getInstance().signOut();
                PrefKeys.clearPrefs(DashboardActivity.this);
                Intent loginIntent = new Intent(DashboardActivity.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(loginIntent);
                finish();
                break;
            }

            case 2131362237:
                openActivity(ProfileActivity.class);
                break;

            case 2131362238:
                // Unlike the item above, this one delegates the whole logout to AppUtils.logout.
                logoutUser();
                break;

            default:
                break;
        }

        // Returning true marks the item as selected for every id, including ones not matched
        // above.
        return true;
    }

    private void logoutUser() {
        AppUtils.logout(DashboardActivity.this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == APP_UPDATE_REQUEST_CODE) {
            // Any result other than RESULT_OK, whether cancelled or failed, stops listening for
            // install state.
            if (resultCode != RESULT_OK) {
                // Update cancelled or failed
                unregisterUpdateListener();
            }
        }
        // Advertisement banner image picked from the gallery
        if (requestCode == 9401 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try {
                Bitmap bmp = MediaStore.Images.Media
                        .getBitmap(getContentResolver(), data.getData());
                // Downscale so the base64 payload stays reasonable
                int max = 1024;
                int w = bmp.getWidth(), h = bmp.getHeight();
                if (Math.max(w, h) > max) {
                    float s = (float) max / Math.max(w, h);
                    bmp = Bitmap.createScaledBitmap(bmp,
                            Math.round(w * s), Math.round(h * s), true);
                }
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG at quality 82; NO_WRAP keeps the base64 on one line, ready for the sendAd
                // field.
                bmp.compress(Bitmap.CompressFormat.JPEG, 82, bos);
                adImage = Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
                // The preview belongs to the advertisement dialog opened most recently.
                if (bannerPreview != null) {
                    bannerPreview.setImageBitmap(bmp);
                    bannerPreview.setVisibility(View.VISIBLE);
                }
            } catch (Throwable ignored) {
                // Any read, decode or encode failure leaves adImage as it was and shows this
                // toast.
                AppToasts.show(this, "Could not read the image");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (bannerAutoScroll != null) handler.removeCallbacks(bannerAutoScroll);
        // Restarts the carousel that onPause stopped; before any banners have loaded, nothing
        // happens.
        resumeBannerAutoScroll();
        // Runs on every return, so a finished download or an ongoing immediate update is picked
        // up.
        registerUpdateListener();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Drawing goes edge to edge, so from API 29 the system's contrast scrim behind the
            // bars is turned off.
            getWindow().setStatusBarContrastEnforced(false);
            getWindow().setNavigationBarContrastEnforced(false);
        }
        // Every return to the screen fetches the dashboard again, including the first one after
        // onCreate.
        refreshDashboard(); // refresh dashboard
    }

    /**
     * Stops the carousel while the screen is not in front; onResume restarts it.
     */
    @Override protected void onPause() { if (bannerAutoScroll != null) handler.removeCallbacks(bannerAutoScroll); super.onPause(); }

    /**
     * Removes pending carousel steps and the update listener when the activity is destroyed.
     */
    @Override protected void onDestroy() { if (bannerAutoScroll != null) handler.removeCallbacks(bannerAutoScroll); unregisterUpdateListener(); super.onDestroy(); }

    @Override
    protected void onStart() {
        // Both receivers are registered here and unregistered in onStop, which keeps the pairs
        // balanced across start and stop.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to these receivers.
        androidx.core.content.ContextCompat.registerReceiver(this,networkReceiver, intentFilter, RECEIVER_NOT_EXPORTED);

        IntentFilter openActivitiesFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
        androidx.core.content.ContextCompat.registerReceiver(this,openActivityReceiver, openActivitiesFilter, RECEIVER_NOT_EXPORTED);
        super.onStart();
    }


    @Override
    protected void onStop() {
        unregisterReceiver(networkReceiver);
        unregisterReceiver(openActivityReceiver);
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // Exits only if the previous press came within 2000 ms. For example, presses 1.5 s apart
        // exit, while presses 2.5 s apart just show the toast again.
        if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
        } else {
            AppToasts.show(getBaseContext(), "Press once again to exit!");
        }
        // Updated on every press, so each press opens a new two-second window.
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Dispatches by view id. Views given their own listeners elsewhere never reach this
        // method.
        switch (view.getId()) {
            case 2131361960: {
                if (progressHelper.isShowing()) {
                    progressHelper.dismiss();
                }
                Intent intent = new Intent(DashboardActivity.this, AllUsersActivity.class);
                // The "type" extra tells AllUsersActivity which list to show; this card opens the
                // full list.
                intent.putExtra("type", "All");
                startActivity(intent);

                closeDrawer();

                break;
            }

            case 2131361968:
                startActivity(new Intent(DashboardActivity.this, ReferEarnActivity.class));
                break;

            case 2131361983:
                logoutUser();
                break;

            case 2131362285:
                startActivity(new Intent(DashboardActivity.this, BuyKeysActivity.class));
                break;

            case 2131362290: {
                if (progressHelper.isShowing()) {
                    progressHelper.dismiss();
                }
                Intent intentLock = new Intent(DashboardActivity.this, AllUsersActivity.class);
                // Same screen with the lock filter.
                intentLock.putExtra("type", "Lock");
                startActivity(intentLock);

                closeDrawer();
                break;
            }

            case 2131362296: {
                if (progressHelper.isShowing()) {
                    progressHelper.dismiss();
                }
                Intent intentUnlock = new Intent(DashboardActivity.this, AllUsersActivity.class);
                // Same screen with the unlock filter.
                intentUnlock.putExtra("type", "Unlock");
                startActivity(intentUnlock);

                closeDrawer();
                break;
            }

            case 2131362297:
                openActivity(LicenseHistoryActivity.class);
                break;

            default:
                break;
        }
    }

    // ── Card click handlers ───────────────────────────────────────────

    private void openSellWarranty(View v) {
        startActivity(new Intent(this, SellWarrantyActivity.class));
    }

    private void openCibilCheck(View v) {
        startActivity(new Intent(this, CibilCheckActivity.class));
    }

    /**
     * Opens AllUsersActivity on the Installments tab.
     */
    private void openInstallments(View v) {
        Intent i = new Intent(this, AllUsersActivity.class);
        i.putExtra("type", "Installments");
        startActivity(i);
    }

    /**
     * Loads the finance names for the new-customer loan dropdown.
     */
    private void loadFinanceNames() {
        Retrofit_Client.getInstance().getApi().getAllFinanceName()
                .enqueue(new Callback() {
                    @Override public void onResponse(Call call, Response r) {
                        FinanceNameResponseModel body = (FinanceNameResponseModel) r.body();
                        // A null body or a failure keeps the current list. A success replaces the
                        // whole list.
                        if (body == null || body.getFinanceNames() == null) return;
                        financeNames.clear();
                        financeNames.addAll(body.getFinanceNames());
                    }
                    @Override public void onFailure(Call call, Throwable t) { }
                });
    }

    /** A callback that toasts {@code ok} when the server answers code 200 and "Failed" otherwise. */
    private Callback toast(final String ok) {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response r) { Toast.makeText(DashboardActivity.this, r.body() != null && ((ResponseModel) r.body()).getCode() == 200 ? ok : "Failed", Toast.LENGTH_SHORT).show(); }
            @Override
            public void onFailure(Call call, Throwable t) { Toast.makeText(DashboardActivity.this, "Failed: " + t.getMessage(), Toast.LENGTH_SHORT).show(); }
        };
    }

    /** Parses an amount, treating null, blank or invalid text as 0. */
    private static double parseAmount(String s) {
        // Trims first, so " 12.5 " parses as 12.5, while "abc" returns 0 instead of throwing.
        try { return (s == null || s.trim().isEmpty()) ? 0d : Double.parseDouble(s.trim()); } catch (Exception e) { return 0d; }
    }

    /**
     * EMI Calculator: (phone + fee - down) spread over the number of EMIs.
     */
    private void onEmiCalculatorClick(View v) {
        showEmiCalculator();
    }

    /**
     * Builds the calculator dialog. One watcher is shared by all four fields, so editing any of
     * them recalculates the result.
     */
    private void showEmiCalculator() {
        AlertBuilder b = new AlertBuilder(this)
                .setIcon("\uD83E\uDDEE")
                .setTitle("EMI Calculator")
                .setMessage("Estimate the monthly EMI.");
        EditText mobile = b.addInput("Phone price (Rs.)", InputType.TYPE_CLASS_NUMBER);
        final EditText down = b.addInput("Down payment (Rs.)", InputType.TYPE_CLASS_NUMBER);
        final EditText fee = b.addInput("Processing fee (Rs.)", InputType.TYPE_CLASS_NUMBER);
        final EditText emis = b.addInput("Number of EMIs", InputType.TYPE_CLASS_NUMBER);
        final TextView result = new TextView(this);
        result.setPadding(0, (int) (getResources().getDisplayMetrics().density * 14), 0, 0);
        result.setTextSize(15f);
        result.setText("EMI per month: \u2014");
        try { result.setTextColor(getResources().getColor(2131099774)); } catch (Throwable ignored) {}
        b.addView(result);
        // The recalculation reads all four fields each time, not just the one that changed.
        final Runnable recalc = () -> updateEmiCalculator(mobile, down, fee, emis, result);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int c, int d) {}
            @Override
            public void onTextChanged(CharSequence s, int a, int c, int d) {}
            @Override
            public void afterTextChanged(Editable s) { recalc.run(); }
        };
        mobile.addTextChangedListener(tw);
        down.addTextChangedListener(tw);
        fee.addTextChangedListener(tw);
        emis.addTextChangedListener(tw);
        // Close only dismisses; nothing is stored.
        b.setPositiveButton("Close", () -> b.dismiss());
        b.show();
    }

    /**
     * Example: price 20000, down 5000, fee 500 and 12 EMIs give financed 15500, an EMI of
     * ceil(1291.67) = 1292 and a total of 20500.
     */
    private static void updateEmiCalculator(EditText mobile, EditText down, EditText fee,
                                            EditText emis, TextView result) {
        int m = parseIntAmount(mobile.getText().toString().trim()),
                d = parseIntAmount(down.getText().toString().trim()),
                f = parseIntAmount(fee.getText().toString().trim()),
                n = parseIntAmount(emis.getText().toString().trim());
        // A missing EMI count or price shows the dash instead of dividing.
        if (n <= 0 || m <= 0) {
            result.setText("EMI per month: \u2014");
            return;
        }
        // A down payment larger than price plus fee clamps financed to 0, which makes the EMI 0.
        int financed = Math.max(0, m - d + f);
        int emi = (int) Math.ceil(financed / (double) n);
        result.setText("EMI per month: Rs. " + emi
                + "\nFinanced: Rs. " + financed
                + "  \u00b7  Total payable (incl. down): Rs. " + (financed + d));
    }

    /** Parses an amount to a rounded int, ignoring anything but digits, '.' and '-'. */
    private static int parseIntAmount(String s) {
        if (s == null) return 0;
        // Example: "1,250.6" becomes "1250.6" and rounds to 1251. Text that still fails to parse,
        // such as "" or "1.2.3", returns 0.
        try { return (int) Math.round(Double.parseDouble(s.replaceAll("[^0-9.\\-]", ""))); }
        catch (Exception e) { return 0; }
    }

    // ── Enrolment options sheet ───────────────────────────────────────

    /**
     * Bottom sheet with the enrolment methods for a customer; each method's
     * visibility follows its saved setting.
     */
    private void showEnrollOptions(String customerId, String customerName) {
        // Closes the loading dialog and the drawer before the sheet opens, whichever flow called
        // it.
        if (progressHelper.isShowing()) {
            progressHelper.dismiss();
        }
        closeDrawer();
        BottomSheetDialog sheet = new BottomSheetDialog(this);
        View view = getLayoutInflater().inflate(2131558475, null);
        sheet.setContentView(view);
        try {
            TextView frpNote = view.findViewById(2131362722);
            if (frpNote != null) {
                // A non-blank saved FRP account is shown trimmed; otherwise the note warns that
                // none is set.
                String frp = PrefKeys.getString(PrefKeys.getPrefs(this), PrefKeys.frpAccountKey);
                if (frp != null && !frp.trim().isEmpty()) {
                    frpNote.setText("\ud83d\udd12 FRP account for this device: " + frp.trim()
                            + "\nThe company recovery account is always added too.");
                } else {
                    frpNote.setText("\u26a0 No FRP account set. Set it in Account \u2192 FRP first, otherwise the device won\u2019t ask for your Google account after a factory reset.");
                }
            }
        } catch (Throwable ignored) {}
        SharedPreferences pref = PrefKeys.getPrefs(this);
        // Direct, PC and QR2 options show unless their setting is exactly "0", so an unset value
        // means shown.
        boolean enrollDeviceOff = "0".equals(PrefKeys.getString(pref, PrefKeys.enrollMethodDirectKey));
        boolean pcEnrollOff = "0".equals(PrefKeys.getString(pref, PrefKeys.enrollMethodPcKey));
        boolean testDpcOff = "0".equals(PrefKeys.getString(pref, PrefKeys.enrollMethodQr2Key));
        view.findViewById(2131362429).setVisibility(!testDpcOff ? View.VISIBLE : View.GONE);
        view.findViewById(2131362430).setVisibility(!enrollDeviceOff ? View.VISIBLE : View.GONE);
        // The wireless option is always hidden, as is the alternate running-phone option further
        // down; their listeners are still set.
        view.findViewById(2131362424).setVisibility(View.GONE);
        view.findViewById(2131362425).setVisibility(!pcEnrollOff ? View.VISIBLE : View.GONE);
        view.findViewById(2131362429).setOnClickListener(v -> onTestDpcClick(sheet, customerId, customerName, v));
        view.findViewById(2131362430).setOnClickListener(v -> onEnrollDeviceClick(sheet, customerId, customerName, v));
        view.findViewById(2131362424).setOnClickListener(v -> onWirelessEnrollClick(sheet, customerId, customerName, v));
        // Self-QR and running-phone QR, unlike the others, show only when their setting is exactly
        // "1".
        boolean selfQrOn = "1".equals(PrefKeys.getString(pref, PrefKeys.enrollMethodSelfKey));
        view.findViewById(2131362428).setVisibility(selfQrOn ? View.VISIBLE : View.GONE);
        view.findViewById(2131362428).setOnClickListener(v -> onSelfEnrollQrClick(sheet, customerId, customerName, v));
        boolean runningQrOn = "1".equals(PrefKeys.getString(pref, PrefKeys.enrollMethodRunningKey));
        view.findViewById(2131362426).setVisibility(runningQrOn ? View.VISIBLE : View.GONE);
        view.findViewById(2131362426).setOnClickListener(v -> onRunningPhoneQrClick(sheet, customerId, customerName, v));
        view.findViewById(2131362427).setVisibility(View.GONE);
        view.findViewById(2131362427).setOnClickListener(v -> onRunningPhoneQrAltClick(sheet, customerId, customerName, v));
        view.findViewById(2131362425).setOnClickListener(v -> onPcEnrollClick(sheet, v));
        bindOptionalLink(view, 2131362657, PrefKeys.helpVideoUrlKey, 2131951988, 2131951756);
        // This link has no preference key, so it always uses its default text.
        bindOptionalLink(view, 2131362660, null, 2131951991, 2131951773);
        bindOptionalLink(view, 2131362659, PrefKeys.setupVideoUrlKey, 2131951990, 2131951766);
        bindOptionalLink(view, 2131362658, PrefKeys.guideVideoUrlKey, 2131951989, 2131951764);
        // Move the enrolment buttons, in this order, right below the FRP note.
        try {
            ViewGroup group = (ViewGroup) view;
            // If the FRP note is not a direct child, indexOfChild returns -1 and the options go in
            // from index 0. A root that is not a ViewGroup throws here, the exception is
            // swallowed, and the layout order stays.
            int insertAt = group.indexOfChild(view.findViewById(2131362722)) + 1;
            int[] order = {2131362428, 2131362429, 2131362426, 2131362430, 2131362425};
            for (int i = 0; i < order.length; i++) {
                View option = view.findViewById(order[i]);
                if (option != null) {
                    // A view with a parent cannot be added again, so each option is removed before
                    // being reinserted.
                    group.removeView(option);
                    group.addView(option, insertAt + i);
                }
            }
        } catch (Throwable ignored) {}
        sheet.show();
    }

    private void onTestDpcClick(BottomSheetDialog sheet, String customerId, String customerName, View v) {
        // Every option dismisses the sheet first, then opens its screen by name with the
        // customer's id and name.
        sheet.dismiss();
        openEnrollActivity("TestDpcBridgeActivity", customerId, customerName);
    }

    private void onEnrollDeviceClick(BottomSheetDialog sheet, String customerId, String customerName, View v) {
        sheet.dismiss();
        openEnrollActivity("EnrollDeviceActivity", customerId, customerName);
    }

    private void onWirelessEnrollClick(BottomSheetDialog sheet, String customerId, String customerName, View v) {
        sheet.dismiss();
        openEnrollActivity("WirelessEnrollActivity", customerId, customerName);
    }

    private void onSelfEnrollQrClick(BottomSheetDialog sheet, String customerId, String customerName, View v) {
        sheet.dismiss();
        openEnrollActivity("SelfEnrollQrActivity", customerId, customerName);
    }

    private void onRunningPhoneQrClick(BottomSheetDialog sheet, String customerId, String customerName, View v) {
        sheet.dismiss();
        openEnrollActivity("RunningPhoneQrActivity", customerId, customerName);
    }

    private void onRunningPhoneQrAltClick(BottomSheetDialog sheet, String customerId, String customerName, View v) {
        sheet.dismiss();
        // Opens the same screen as the running-phone option above.
        openEnrollActivity("RunningPhoneQrActivity", customerId, customerName);
    }

    /** Opens the PC enrolment tool download, or tells the user where to get it. */
    private void onPcEnrollClick(BottomSheetDialog sheet, View v) {
        sheet.dismiss();
        // If no app can open the link, a toast shows a download address to open on a PC instead.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://dl.vendor.example/EMI-Enroll.exe")));
        } catch (Exception e) {
            AppToasts.show(this, "Open https://dl.vendor.example/EMI-Enroll.hta on a PC");
        }
    }

    private void openVideoUrl(String url, View src) {
        try {
            // Any exception, such as no app that can view the address, shows a toast instead.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this, "Can't open video", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds a help link in the sheet: a saved URL opens the video; otherwise the
     * default text is shown in an info popup, and without one the link is hidden.
     */
    private void bindOptionalLink(View sheet, int id, String prefKey, int defRes, int titleRes) {
        final View link = sheet.findViewById(id);
        if (link == null) return;
        // A null key skips the preference lookup and goes straight to the default text.
        String url = prefKey == null ? "" : PrefKeys.getString(PrefKeys.getPrefs(this), prefKey);
        if (url == null || url.trim().isEmpty()) {
            final String def = getString(defRes);
            // A blank default hides the link, since there is nothing to show.
            if (def == null || def.trim().isEmpty()) { link.setVisibility(View.GONE); return; }
            // With default text the link keeps its layout visibility; only the URL branch below
            // forces it visible.
            link.setOnClickListener(v -> showInfoDialog(def, titleRes, v));
            return;
        }
        final String trimmed = url.trim();
        link.setVisibility(View.VISIBLE);
        link.setOnClickListener(v -> openVideoUrl(trimmed, v));
    }

    /** Shows an info popup with the given message and title. */
    private void showInfoDialog(String message, int titleRes, View iconAnchor) {
        // Only the message and title are passed on; the clicked view is not.
        InfoDialog.show(this, message, getString(titleRes));
    }

    // ── Create new customer ───────────────────────────────────────────

    /** New-customer form: name and mobile, plus optional loan details behind a toggle. */
    private void showNewCustomerDialog() {
        AlertBuilder b = new AlertBuilder(this)
                .setIcon("\uD83D\uDCC4")
                .setTitle("New customer")
                .setMessage("Just the name and mobile are needed. You'll get a Customer ID to give the customer \u2014 they type it in their app to link the device. Loan details are optional now; you can add them later.");
        // Only this field and the mobile field are required; createCustomer checks both.
        EditText name = b.addInput("Customer name", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final EditText mobile = b.addPhoneInput("Mobile number");

        // Loan details are optional and collapsed behind this toggle.
        final TextView toggle = new TextView(this);
        toggle.setText("\uff0b  Add loan details (optional)");
        toggle.setTextColor(androidx.core.content.ContextCompat.getColor(this, 2131099774));
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
        toggle.setTypeface(toggle.getTypeface(), Typeface.BOLD);
        int pad0 = Math.round(getResources().getDisplayMetrics().density * 14);
        int pad1 = Math.round(getResources().getDisplayMetrics().density * 2);
        toggle.setPadding(0, pad0, 0, pad1);
        b.addView(toggle);

        final EditText mobile_amount = b.addInput("Device / loan amount \u20b9", InputType.TYPE_CLASS_NUMBER);
        final EditText down = b.addInput("Down payment \u20b9", InputType.TYPE_CLASS_NUMBER);
        final EditText fee = b.addInput("Processing fee \u20b9 (optional)", InputType.TYPE_CLASS_NUMBER);
        final EditText emis = b.addInput("Number of EMIs", InputType.TYPE_CLASS_NUMBER);
        final TextView emi = new TextView(this); // live monthly EMI
        emi.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f);
        emi.setPadding(0, Math.round(getResources().getDisplayMetrics().density * 6), 0, 0);
        emi.setTypeface(emi.getTypeface(), Typeface.BOLD);
        try { emi.setTextColor(getResources().getColor(2131099774)); } catch (Throwable ignored) {}
        emi.setText("Monthly EMI: \u2014");
        b.addView(emi);
        // One watcher on the four loan amounts keeps the monthly EMI label current as the user
        // types.
        final Runnable recalc = () -> updateMonthlyEmiLabel(mobile_amount, down, fee, emis, emi);
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int a, int c, int d) {}
            @Override
            public void onTextChanged(CharSequence s, int a, int c, int d) {}
            @Override
            public void afterTextChanged(Editable s) { recalc.run(); }
        };
        mobile_amount.addTextChangedListener(tw);
        down.addTextChangedListener(tw);
        fee.addTextChangedListener(tw);
        emis.addTextChangedListener(tw);

        // First EMI date: read-only, filled from a date picker.
        final EditText date = b.addInput("First EMI date", InputType.TYPE_CLASS_TEXT);
        // Every input path is disabled, so the text changes only through the date picker.
        date.setFocusable(false); date.setFocusableInTouchMode(false); date.setClickable(true);
        date.setLongClickable(false); date.setCursorVisible(false);
        date.setKeyListener(null); date.setInputType(InputType.TYPE_NULL);
        date.setOnClickListener(v -> showDatePicker(date, v));

        final Spinner spFinance = new Spinner(this);
        // Titles are added in the same order as financeNames, so spinner position equals list
        // index. createCustomer relies on this.
        List<String> financeTitles = new ArrayList<>();
        for (FinanceNameModel fn : financeNames) financeTitles.add(fn.getFinanceName());
        // With no finance names loaded, one placeholder title shows. Its position 0 is outside
        // financeNames, so createCustomer sends "0".
        if (financeTitles.isEmpty()) financeTitles.add("Personal Finance");
        ArrayAdapter<String> fa = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, financeTitles);
        fa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spFinance.setAdapter(fa);
        spFinance.setBackgroundResource(2131230857);
        spFinance.setMinimumHeight(Math.round(getResources().getDisplayMetrics().density * 52));
        b.addView(spFinance);

        // The EMI label, date and spinner are toggled together with the amount fields.
        final View[] loanExtras = { mobile_amount, down, fee, emis, emi, date, spFinance };
        for (View v : loanExtras) v.setVisibility(View.GONE); // hidden until "Add loan details"

        toggle.setOnClickListener(vt -> toggleLoanDetails(mobile_amount, loanExtras, toggle, vt));
        // Create does not dismiss on its own. createCustomer dismisses only after validation
        // passes, so a bad entry keeps the form open with its input.
        b.setPositiveButton("Create", () -> {
                    createCustomer(name, mobile, spFinance, b, mobile_amount, down, fee, emis, date);
                });
        b.setNegativeButton("Cancel", () -> b.dismiss());
        b.show();
    }

    /** Shows or hides the loan fields, following the current state of the first one. */
    private static void toggleLoanDetails(EditText firstField, View[] extras, TextView toggle, View v) {
        // The first field's visibility stands for the whole group, so one click shows them all and
        // the next hides them all.
        boolean show = firstField.getVisibility() != View.VISIBLE;
        for (View extra : extras) {
            extra.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        toggle.setText(show ? "\uff0d  Loan details" : "\uff0b  Add loan details (optional)");
    }

    /**
     * Same formula as the calculator, but it shows only the EMI. For example, 10000 - 2000 + 0
     * over 3 EMIs gives ceil(2666.67) = 2667.
     */
    private static void updateMonthlyEmiLabel(EditText mobile_amount, EditText down, EditText fee,
                                              EditText emis, TextView out) {
        int mobile_amount_v = parseIntAmount(txt(mobile_amount)), down_v = parseIntAmount(txt(down)),
                fee_v = parseIntAmount(txt(fee)), n = parseIntAmount(txt(emis));
        if (n <= 0 || mobile_amount_v <= 0) { out.setText("Monthly EMI: \u2014"); return; }
        int financed = Math.max(0, mobile_amount_v - down_v + fee_v);
        out.setText("Monthly EMI: \u20b9" + (int) Math.ceil(financed / (double) n));
    }

    private void showDatePicker(EditText target, View src) {
        Calendar c = Calendar.getInstance();
        String cur = target.getText() == null ? "" : target.getText().toString().trim();
        try {
            // Reopens on the date already in the field when it is in yyyy-MM-dd form, otherwise on
            // today. The text month is 1-based and the Calendar month 0-based, hence the minus
            // one.
            if (cur.matches("\\d{4}-\\d{2}-\\d{2}")) {
                String[] p = cur.split("-");
                c.set(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
            }
        } catch (Throwable ignored) {}
        new DatePickerDialog(this,
                (view, y, m, d) -> setDateText(target, view, y, m, d),
                c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /** Writes the picked date as yyyy-MM-dd. */
    private static void setDateText(EditText target, DatePicker view, int y, int m, int d) {
        // The picker month is 0-based, hence m + 1; Locale.US keeps ASCII digits. For example,
        // month 0 and day 5 are written as 01 and 05.
        target.setText(String.format(Locale.US, "%04d-%02d-%02d", y, m + 1, d));
    }

    /**
     * Validates the form and creates the customer with whatever loan details were entered.
     */
    private void createCustomer(EditText nameF, EditText mobileF, Spinner finance,
                                 AlertBuilder b, EditText mobile_amountF, EditText downF,
                                 EditText feeF, EditText emisF, EditText dateF) {
        String name = txt(nameF), mobile = txt(mobileF);
        if (name.isEmpty()) { AppToasts.show(this, "Enter the customer name"); return; }
        // Requires exactly 10 digits with a leading 6 to 9, so a +91 prefix, spaces or dashes
        // fail.
        if (!mobile.matches("^[6-9]\\d{9}$")) { AppToasts.show(this, "Enter a valid 10-digit mobile"); return; }

        // Relies on the spinner titles following financeNames order; the placeholder or any
        // out-of-range position sends finance id "0".
        int pos = finance.getSelectedItemPosition();
        String select_finance = (pos >= 0 && pos < financeNames.size())
                ? financeNames.get(pos).getFinanceNameId() : "0";
        b.dismiss();
        progressHelper.show();
        // Loan fields are sent as trimmed raw text, empty when left blank. The reply goes to
        // CreateCustomerCallback, which dismisses the dialog shown just above.
        Retrofit_Client.getInstance().getApi().createCustomer(
                retailerId, accessToken,
                name, mobile,
                txt(mobile_amountF), txt(downF), txt(feeF), txt(emisF),
                select_finance, txt(dateF),
                "", "", "").enqueue(new CreateCustomerCallback(this, name));
    }

    /** Plain-text reader (EditText -> trimmed string, null-safe). */
    private static String txt(EditText e) { return (e != null && e.getText() != null) ? e.getText().toString().trim() : ""; }

    /** After creation: show the new Customer ID and offer to enrol now or later. */
    final void showCustomerCreated(final String name, final String customerId) {
        final AlertBuilder b = new AlertBuilder(this)
                .setIcon("\u2705")
                .setTitle("Customer ID: " + customerId)
                .setMessage(name + " created. Give this Customer ID to the customer \u2014 they enter it in their app to link the device. Enrol the device now, or later from Pending.");
        // Enrolling now opens the method sheet for this id; Done closes and refreshes.
        b.setPositiveButton("Enrol device now", () -> dismissAndShowEnrollOptions(b, customerId, name));
        b.setNegativeButton("Done", () -> dismissAndRefresh(b));
        b.show();
    }

    private void dismissAndShowEnrollOptions(AlertBuilder b, String customerId, String name) {
        b.dismiss();
        showEnrollOptions(customerId, name);
    }

    /** Closes the dialog and refreshes the dashboard. */
    private void dismissAndRefresh(AlertBuilder b) {
        b.dismiss();
        // The refresh updates the counts for the new customer; any exception from it is swallowed.
        try { refreshDashboard(); } catch (Throwable ignored) {}
    }

    // ── Pending customers (not enrolled) ──────────────────────────────

    /** Fetches the shop's pending customers and lets the user pick one. */
    private void loadPendingCustomers() {
        // The dialog is dismissed in both callbacks, before the list or the error toast appears.
        progressHelper.show();
        Retrofit_Client.getInstance().getApi().pendingCustomers(retailerId, accessToken)
                .enqueue(new Callback() {
                    private void dismissAndOpenPendingCustomer(AlertBuilder b, String name, String id, View v) {
                        b.dismiss();
                        showPendingCustomerOptions(name, id);
                    }

                    @Override public void onResponse(Call call, Response r) {
                        progressHelper.dismiss();
                        JsonObject p = (JsonObject) r.body();
                        JsonArray arr = null;
                        if (p != null && p.has("data") && p.get("data").isJsonArray()) arr = p.getAsJsonArray("data");
                        // A null body, a missing array or an empty array all show the same toast,
                        // and no dialog opens.
                        if (arr == null || arr.size() == 0) { AppToasts.show(DashboardActivity.this, "No pending customers"); return; }
                        AlertBuilder b = new AlertBuilder(DashboardActivity.this)
                                .setIcon("\uD83D\uDD57")
                                .setTitle("Pending customers")
                                .setMessage("Awaiting device enrolment. Tap one to continue or remove.");
                        for (int i = 0; i < arr.size(); i++) {
                            JsonObject o = arr.get(i).getAsJsonObject();
                            // Missing fields fall back: the id and mobile to empty text, the name
                            // to "Customer".
                            String id = o.has("id") ? o.get("id").getAsString() : "";
                            String nm = o.has("name") ? o.get("name").getAsString() : "Customer";
                            String mo = o.has("mobile") ? o.get("mobile").getAsString() : "";
                            b.addButton(nm + "  \u00b7  " + mo + "  \u00b7  ID " + id)
                                    .setOnClickListener(v -> dismissAndOpenPendingCustomer(b, nm, id, v));
                        }
                        b.setNegativeButton("Close", b::dismiss).show();
                    }
                    @Override public void onFailure(Call call, Throwable t) {
                        progressHelper.dismiss(); AppToasts.showError(DashboardActivity.this, "Network error \u2014 try again");
                    }
                });
    }

    /** A pending customer's options: enrol now or remove. */
    private void showPendingCustomerOptions(final String name, final String customerId) {
        AlertBuilder b = new AlertBuilder(this)
                .setIcon("\uD83D\uDC64")
                .setTitle(name)
                .setMessage("Customer ID " + customerId + " \u2014 give it to the customer to link their device, or enrol now.");
        b.setPositiveButton("Enrol device now", () -> {
                    enrolNowForCustomer(b, customerId, name);
                });
        // Removing goes through a confirmation dialog before any request is sent.
        b.addButton("\uD83D\uDDD1  Remove customer").setOnClickListener(v -> confirmRemoveCustomer(b, name, customerId, v));
        b.setNegativeButton("Close", () -> b.dismiss())
                .show();
    }

    private void enrolNowForCustomer(AlertBuilder b, String customerId, String name) {
        b.dismiss();
        showEnrollOptions(customerId, name);
    }

    /** Asks for confirmation before removing a not-yet-enrolled customer. */
    private void confirmRemoveCustomer(AlertBuilder b, String name, String customerId, View v) {
        // The options dialog closes before the confirmation opens, and cancelling does not reopen
        // it.
        b.dismiss();
        AlertBuilder confirm = new AlertBuilder(this)
                .setIcon("\uD83D\uDDD1")
                .setTitle("Remove " + name + "?")
                .setMessage("This deletes the not-yet-enrolled record. It cannot remove an already-enrolled device.");
        confirm.setPositiveButton("Remove", () -> removePendingCustomer(confirm, customerId));
        confirm.setNegativeButton("Cancel", () -> confirm.dismiss()).show();
    }

    private void removePendingCustomer(AlertBuilder b, String customerId) {
        b.dismiss();
        progressHelper.show();
        // The id is passed through the dialogs as text and converted to an int only here for the
        // delete call.
        Retrofit_Client.getInstance().getApi().deletePendingCustomer(retailerId, accessToken, Integer.parseInt(customerId))
                .enqueue(new RemoveCustomerCallback(this));
    }

    // ── Lock-screen message ───────────────────────────────────────────

    /** Edits the message shown on the customers' phones. */
    private void showLockMessageDialog() {
        AlertBuilder b = new AlertBuilder(this)
                .setIcon("\uD83D\uDCAC")
                .setTitle("Lock-screen message")
                .setMessage("Shown on your customers' phones (home + lock screen).");
        // The field starts empty; it is not filled with the message already saved.
        final EditText msg = b.addInput("Message for your customers", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        msg.setMinLines(2);
        // Save sends the trimmed text and Clear sends an empty message; both report the result
        // through toast.
        b.setPositiveButton("Save", () -> saveLockMessage(msg))
                .setNegativeButton("Clear", () -> clearLockMessage())
                .show();
    }

    private void saveLockMessage(EditText msg) {
        Retrofit_Client.getInstance().getApi().setLockMessage(retailerId, accessToken, msg.getText().toString().trim())
                .enqueue(toast("Message saved"));
    }

    private void clearLockMessage() {
        Retrofit_Client.getInstance().getApi().setLockMessage(retailerId, accessToken, "").enqueue(toast("Message cleared"));
    }

    // ── Advertisement ─────────────────────────────────────────────────

    /** Composes an ad (text, click URL, optional banner image) sent to all customers' apps. */
    private void showAdvertisementDialog() {
        // Reset on every open so an image picked in an earlier dialog is not sent with a new ad.
        adImage = "";
        AlertBuilder b = new AlertBuilder(this)
                .setIcon("\ud83d\udce2")
                .setTitle("Send advertisement")
                .setMessage("Broadcast a banner to all your customers' apps.");
        EditText adText = b.addInput("Ad text (optional)", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        EditText adUrl = b.addInput("Click URL (optional)  e.g. https://\u2026", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        ImageView preview = new ImageView(this);
        preview.setAdjustViewBounds(true);
        int height = Math.round(getResources().getDisplayMetrics().density * 120f);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        lp.topMargin = Math.round(getResources().getDisplayMetrics().density * 8f);
        preview.setLayoutParams(lp);
        preview.setVisibility(View.GONE);
        // Stored so onActivityResult can show the picked image inside this dialog.
        bannerPreview = preview;
        b.addView(preview);
        b.addButton("Pick banner image").setOnClickListener(this::pickBannerImage);
        b.setPositiveButton("Send", () -> sendAd(adText, adUrl))
                .setNegativeButton("Clear ad", () -> clearAd())
                .show();
    }

    /** Opens the image chooser; the result arrives in onActivityResult (request 9401). */
    private void pickBannerImage(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The chooser's result is decoded, scaled and encoded in onActivityResult before it is
            // stored in adImage.
            startActivityForResult(Intent.createChooser(intent, "Select banner"), 9401);
        } catch (Throwable t) {
            AppToasts.show(this, "No gallery app found");
        }
    }

    private void sendAd(EditText adText, EditText adUrl) {
        // adImage holds the base64 JPEG from onActivityResult, or is empty when no image was
        // picked.
        Retrofit_Client.getInstance().getApi()
                .sendAd(retailerId, accessToken, adText.getText().toString().trim(), adImage, adUrl.getText().toString().trim())
                .enqueue(toast("Ad sent to your customers"));
    }

    private void clearAd() {
        // Sending all three fields empty is the clear request.
        Retrofit_Client.getInstance().getApi().sendAd(retailerId, accessToken, "", "", "").enqueue(toast("Ad cleared"));
    }
}
