package com.fendeno.emilocker.retailer.ui.activities;

import U2.k_2;

import androidx.annotation.NonNull;

/**
 * Reports the auto-lock save by toast. Success needs a body with code 200. autoLockFlag is the
 * value that was sent and only picks the ON/OFF wording.
 */
class AutoLockCallback implements retrofit2.Callback<k_2> {
    final AccountActivity activity; final int autoLockFlag;
    AutoLockCallback(AccountActivity owner, int flag){activity=owner;autoLockFlag=flag;}
    @Override public void onResponse(@NonNull retrofit2.Call<k_2> call, @NonNull retrofit2.Response<k_2> response) {
        k_2 r = response.body();
        if (r != null && r.F("code") && r.C("code").e()==(200)) {
            app.core.AppToasts.showSuccess(activity, autoLockFlag==(1) ? "Auto-lock turned ON" : "Auto-lock turned OFF");
        } else {
            app.core.AppToasts.showError(activity, "Could not save");
        }
    }
    @Override public void onFailure(@NonNull retrofit2.Call<k_2> call, @NonNull Throwable t) {
        app.core.AppToasts.show(activity, "Network error");
    }
}
