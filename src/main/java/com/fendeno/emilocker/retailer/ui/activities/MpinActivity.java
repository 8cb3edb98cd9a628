/*
 * The "mode" extra picks one of two flows. Any value other than "VERIFY", including none, sets a
 * PIN. savePin checks the format and the match, stores the PIN in prefs, posts it with the shop id
 * and token saved at login, then finishes without waiting for the server. In VERIFY mode the
 * confirm field is hidden and verifyPin compares the entry with the stored PIN. A fingerprint
 * prompt opens at once when the stored biometric flag is "1" and the device can take a weak
 * biometric. Both unlock paths end in openDashboard.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;
import app.core.PrefKeys;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sets the app-lock PIN (AccountActivity opens it with mode "SET", for a first PIN and for a
 * change): a 4-digit PIN entered twice is stored on this device and sent to the server.
 * With mode "VERIFY" (the launcher, when a PIN is set) the stored PIN, or the fingerprint where
 * it is turned on, opens the dashboard.
 */
public class MpinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        Button button = findViewById(R.id.btn_save_pin);
        // A missing extra gives null, which is not equal to "VERIFY", so it falls into SET mode.
        if (!"VERIFY".equals(getIntent().getStringExtra("mode"))) {
            button.setOnClickListener(v -> savePin());
            return;
        }
        // GONE also removes the confirm field from the layout, not only from view.
        findViewById(R.id.et_pin_confirm).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_pin_title)).setText("Enter app lock PIN");
        button.setText("Unlock");
        button.setOnClickListener(v -> verifyPin());
        // Both conditions must hold: the biometric flag must be exactly "1", and BiometricManager
        // must report that usable hardware and an enrolled biometric of at least the weak class
        // are present.
        if ("1".equals(PrefKeys.getString(PrefKeys.getPrefs(this), PrefKeys.mpinBiometricKey))
                && BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK) == BiometricManager.BIOMETRIC_SUCCESS) {
            // Only success is handled. Cancelling, an error or the "Use PIN" button leaves the
            // user on the PIN field. The main executor runs the callback on the UI thread.
            new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    openDashboard();
                }
            }).authenticate(new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Unlock with fingerprint").setNegativeButtonText("Use PIN").build());
        }
    }

    private void verifyPin() {
        String pin = ((EditText) findViewById(R.id.et_pin)).getText().toString().trim();
        // The trimmed entry must equal the stored text exactly. If no PIN is stored, nothing typed
        // can match here.
        if (!pin.equals(PrefKeys.getString(PrefKeys.getPrefs(this), PrefKeys.mpinKey))) {
            AppToasts.show(this, "Wrong PIN");
            return;
        }
        openDashboard();
    }

    private void openDashboard() {
        startActivity(new Intent(this, DashboardActivity.class));
        // Finishing drops the PIN screen, so Back from the dashboard does not return to it.
        finish();
    }

    private void savePin() {
        String pin = ((EditText) findViewById(R.id.et_pin)).getText().toString().trim();
        String again = ((EditText) findViewById(R.id.et_pin_confirm)).getText().toString().trim();
        // Exactly four digits, e.g. "0123" passes while "123", "12345" and "12a4" fail. The format
        // is checked before the match, so a bad format is reported first.
        if (!pin.matches("\\d{4}")) {
            AppToasts.show(this, "Enter a 4-digit PIN");
            return;
        }
        if (!pin.equals(again)) {
            AppToasts.show(this, "The PINs do not match");
            return;
        }
        SharedPreferences prefs = PrefKeys.getPrefs(this);
        // The PIN is stored locally before the request, so it works on this device even when the
        // server call fails.
        PrefKeys.putString(prefs, PrefKeys.mpinKey, pin);
        // The activity finishes right after enqueue, so the late warning toast uses the
        // application context rather than this activity.
        final Context app = getApplicationContext();
        Retrofit_Client.getInstance().getApi()
                .setMpin(PrefKeys.getInt(prefs, PrefKeys.shopIdKey), PrefKeys.getString(prefs, PrefKeys.loginTokenKey), pin)
                .enqueue(new Callback<ResponseModel>() {
                    @Override
                    public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                        // A null body or a code other than 200 is routed to onFailure with a null
                        // Throwable, so every failure shows the same warning. onFailure never
                        // reads t.
                        if (response.body() == null || response.body().getCode() != 200) onFailure(call, null);
                    }

                    @Override
                    public void onFailure(Call<ResponseModel> call, Throwable t) {
                        AppToasts.showWarning(app, "PIN saved on this phone; the server copy was not updated");
                    }
                });
        // The success toast and finish happen at once, before the server answers, so the warning
        // may appear after this screen is gone.
        AppToasts.showSuccess(this, "App lock PIN set");
        finish();
    }
}
