/*
 * The launcher decides before inflating any layout. A stored login flag routes to MpinActivity in
 * VERIFY mode when a PIN is stored, else to the dashboard. Otherwise the login form is shown and
 * login() posts mobile, password, ADMIN_ID and a device label. On a 200 answer with a profile,
 * storeSession writes the session keys to the app prefs and openDashboard replaces this screen.
 * Every route that leaves this screen ends with finish(), so the launcher does not stay on the
 * back stack.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;
import app.core.PrefKeys;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;
import com.fendeno.emilocker.retailer.data.models.ProfileDataModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: a stored session goes straight to the dashboard, or to the PIN screen when an
 * app-lock PIN is set; otherwise the retailer logs in
 * with mobile and password, and the session is stored from the server's profile.
 */
public class LoginActivity extends AppCompatActivity {

    /** The admin account the retailers of this app belong to. */
    private static final int ADMIN_ID = 1;

    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PrefKeys.getPrefs(this);
        // The flag is written by storeSession on a successful login, so a returning user skips the
        // form entirely.
        if (PrefKeys.getBoolean(prefs, PrefKeys.isUserLoginKey)) {
            // Only a non-blank stored PIN sends the user through the PIN check.
            if (!PrefKeys.getString(prefs, PrefKeys.mpinKey).trim().isEmpty()) {
                startActivity(new Intent(this, MpinActivity.class).putExtra("mode", "VERIFY"));
                finish();
            } else {
                openDashboard();
            }
            // Skips setContentView, since this activity has already handed off to the next screen.
            return;
        }
        setContentView(R.layout.activity_login);
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
    }

    private void login() {
        // Both values are trimmed, so input that is only spaces counts as empty and never reaches
        // the server.
        String mobile = ((EditText) findViewById(R.id.et_mobile)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.et_password)).getText().toString().trim();
        if (mobile.isEmpty() || password.isEmpty()) {
            AppToasts.show(this, "Enter your mobile number and password");
            return;
        }
        // The device label joins maker and model with one space, e.g. maker "X" and model "Y1"
        // give "X Y1".
        Retrofit_Client.getInstance().getApi()
                .loginRetailer(mobile, password, ADMIN_ID, Build.MANUFACTURER + " " + Build.MODEL)
                .enqueue(new Callback<LoginModelList>() {
                    // Retrofit_Client posts callbacks to the main looper, so toasts and
                    // startActivity can run here directly.
                    @Override
                    public void onResponse(Call<LoginModelList> call, Response<LoginModelList> response) {
                        LoginModelList body = response.body();
                        // A code of 200 with a null or empty data list still counts as a failed
                        // login.
                        if (body != null && body.getCode() == 200 && body.getData() != null && !body.getData().isEmpty()) {
                            storeSession(body.getData().get(0));
                            openDashboard();
                        } else {
                            // The server's message is preferred. HTTP error statuses reach
                            // onResponse with a null body, so they also land here and show "Login
                            // failed".
                            AppToasts.showError(LoginActivity.this,
                                    body != null && body.getMessage() != null ? body.getMessage() : "Login failed");
                        }
                    }

                    @Override
                    public void onFailure(Call<LoginModelList> call, Throwable t) {
                        // Retrofit calls this for transport problems such as no connection or a
                        // timeout, not for HTTP error codes.
                        AppToasts.showError(LoginActivity.this, "Network error \u2014 try again");
                    }
                });
    }

    private void storeSession(ProfileDataModel profile) {
        // Null name parts become empty and trim drops the leftover space, e.g. first "A" and last
        // null give "A".
        String name = ((profile.getFirstName() == null ? "" : profile.getFirstName()) + " "
                + (profile.getLastName() == null ? "" : profile.getLastName())).trim();
        // The profile id arrives as text but is stored as an int, so it must be numeric text. This
        // line runs before any key is written.
        PrefKeys.putInt(prefs, PrefKeys.shopIdKey, Integer.parseInt(profile.getId().trim()));
        PrefKeys.putString(prefs, PrefKeys.loginTokenKey, profile.getLoginToken());
        PrefKeys.putString(prefs, PrefKeys.userNameKey, name);
        PrefKeys.putString(prefs, PrefKeys.mobileNumberKey, profile.getMobile());
        PrefKeys.putString(prefs, PrefKeys.shopNameKey, profile.getShopName());
        PrefKeys.putString(prefs, PrefKeys.loginKeyName, profile.getLoginKey());
        // Written last, so the flag is set only after every other session value has been stored.
        PrefKeys.putBoolean(prefs, PrefKeys.isUserLoginKey, true);
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        // Closing the login screen makes Back from the dashboard leave the app instead of
        // returning to the form.
        finish();
    }
}
