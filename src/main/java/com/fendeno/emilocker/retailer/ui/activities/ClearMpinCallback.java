package com.fendeno.emilocker.retailer.ui.activities;

import U2.k_2;

import androidx.annotation.NonNull;

/** Best-effort server-side clear of the saved PIN (the local clear already happened). */
class ClearMpinCallback implements retrofit2.Callback<k_2> {
    final AccountActivity activity;
    ClearMpinCallback(AccountActivity owner) { activity = owner; }
    /**
     * Both outcomes are ignored: the PIN is already cleared locally and the user has already seen
     * the toast.
     */
    @Override public void onResponse(@NonNull retrofit2.Call<k_2> call,
                                     @NonNull retrofit2.Response<k_2> response) { }
    @Override public void onFailure(@NonNull retrofit2.Call<k_2> call,
                                    @NonNull Throwable t) { }
}
