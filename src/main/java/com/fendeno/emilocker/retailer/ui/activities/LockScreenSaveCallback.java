package com.fendeno.emilocker.retailer.ui.activities;

/**
 * Toasts the save result unless the activity is finishing. Every response reaching onResponse
 * shows success, whatever its code or body; onFailure covers transport errors.
 */
class LockScreenSaveCallback implements retrofit2.Callback<com.fendeno.emilocker.retailer.data.models.ProfileModel> {
    final LockScreenCallback owner;
    LockScreenSaveCallback(LockScreenCallback callback){owner=callback;}
    @Override public void onResponse(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                     @androidx.annotation.NonNull retrofit2.Response<com.fendeno.emilocker.retailer.data.models.ProfileModel> response) {
        if (!owner.activity.isFinishing()) app.core.AppToasts.showSuccess(owner.activity, "Lock screen settings saved");
    }
    @Override public void onFailure(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                    @androidx.annotation.NonNull Throwable t) {
        if (!owner.activity.isFinishing()) app.core.AppToasts.showError(owner.activity, "Save failed — try again");
    }
}
