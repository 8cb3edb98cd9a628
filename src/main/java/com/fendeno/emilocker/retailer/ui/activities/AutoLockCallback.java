/*
 * Turns the auto-lock save response into a toast for AccountActivity; the flag it is built with, 1
 * or 0, picks the ON or OFF success wording.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import com.google.gson.JsonObject;

import androidx.annotation.NonNull;

class AutoLockCallback implements retrofit2.Callback<JsonObject> {
    final AccountActivity activity; final int autoLockFlag;
    AutoLockCallback(AccountActivity owner, int flag){activity=owner;autoLockFlag=flag;}
    @Override public void onResponse(@NonNull retrofit2.Call<JsonObject> call, @NonNull retrofit2.Response<JsonObject> response) {
        JsonObject r = response.body();
        // Success needs a JSON body whose "code" is 200; anything else, including an HTTP error
        // with no body, shows "Could not save".
        if (r != null && r.has("code") && r.get("code").getAsInt()==(200)) {
            app.core.AppToasts.showSuccess(activity, autoLockFlag==(1) ? "Auto-lock turned ON" : "Auto-lock turned OFF");
        } else {
            app.core.AppToasts.showError(activity, "Could not save");
        }
    }
    @Override public void onFailure(@NonNull retrofit2.Call<JsonObject> call, @NonNull Throwable t) {
        app.core.AppToasts.show(activity, "Network error");
    }
}
