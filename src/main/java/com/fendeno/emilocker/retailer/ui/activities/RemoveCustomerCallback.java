/*
 * Handles the reply to the pending-customer delete sent from the dashboard and reports the outcome
 * with a toast. The response and failure paths both dismiss the activity's shared loading dialog
 * first, so it closes whatever the result.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RemoveCustomerCallback implements Callback {
    /**
     * Gives the callback access to the loading dialog, the toasts and the refresh.
     */
    private final DashboardActivity activity;

    RemoveCustomerCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call c, Response r) {
        activity.progressHelper.dismiss();
        // Only a body with code 200 counts as removed. The refresh updates the dashboard counts.
        JsonObject body = (JsonObject) r.body();
        // A missing "code" field counts as a failure; it does not throw.
        if (body == null || !body.has("code") || body.get("code").getAsInt() != 200) {
            AppToasts.showError(activity, "Could not remove");
            return;
        }
        AppToasts.show(activity, "Removed");
        // Any exception from the refresh is swallowed, since the success toast has already been
        // shown.
        try {
            activity.refreshDashboard();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onFailure(Call c, Throwable e) {
        activity.progressHelper.dismiss();
        // A transport failure gets a fixed message, as there is no body to read.
        AppToasts.showError(activity, "Network error");
    }
}
