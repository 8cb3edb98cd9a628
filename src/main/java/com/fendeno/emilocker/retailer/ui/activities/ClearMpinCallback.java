/*
 * Receives the reply to the PIN clear request queued by AccountActivity.disableAppLock and ignores
 * both outcomes, so nothing is shown or retried whether the call succeeds or fails.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import com.google.gson.JsonObject;

import androidx.annotation.NonNull;

/** Best-effort server-side clear of the saved PIN (the local clear already happened). */
class ClearMpinCallback implements retrofit2.Callback<JsonObject> {
    final AccountActivity activity;
    ClearMpinCallback(AccountActivity owner) { activity = owner; }
    @Override public void onResponse(@NonNull retrofit2.Call<JsonObject> call,
                                     @NonNull retrofit2.Response<JsonObject> response) { }
    @Override public void onFailure(@NonNull retrofit2.Call<JsonObject> call,
                                    @NonNull Throwable t) { }
}
