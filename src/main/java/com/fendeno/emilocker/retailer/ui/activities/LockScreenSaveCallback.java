/*
 * Final step of the lock-screen flow: LockScreenCallback queues updateProfile with this callback,
 * which reaches the activity through that owner's activity field to show a toast.
 */
package com.fendeno.emilocker.retailer.ui.activities;

/**
 * Toasts the save result unless the activity is finishing. Success needs a body with code 200;
 * onFailure covers transport errors.
 */
class LockScreenSaveCallback implements retrofit2.Callback<com.fendeno.emilocker.retailer.data.models.ProfileModel> {
    final LockScreenCallback owner;
    LockScreenSaveCallback(LockScreenCallback callback){owner=callback;}
    @Override public void onResponse(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                     @androidx.annotation.NonNull retrofit2.Response<com.fendeno.emilocker.retailer.data.models.ProfileModel> response) {
        // Checking isFinishing first keeps toasts from being raised for a screen the user has
        // already left.
        if (owner.activity.isFinishing()) return;
        // Any body without code 200, including a null body from an HTTP error, gets the same
        // message as a transport failure.
        if (response.body() != null && response.body().getCode() == 200) app.core.AppToasts.showSuccess(owner.activity, "Lock screen settings saved");
        else app.core.AppToasts.showError(owner.activity, "Save failed — try again");
    }
    @Override public void onFailure(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                    @androidx.annotation.NonNull Throwable t) {
        if (!owner.activity.isFinishing()) app.core.AppToasts.showError(owner.activity, "Save failed — try again");
    }
}
