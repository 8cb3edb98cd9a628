package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class RemoveCustomerCallback implements Callback {
    private final DashboardActivity activity;

    RemoveCustomerCallback(DashboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Call c, Response r) {
        activity.progressHelper.dismiss();
        // Any HTTP response counts as removed; status and body are not read. The refresh updates
        // the dashboard counts.
        AppToasts.show(activity, "Removed");
        try {
            activity.refreshDashboard();
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onFailure(Call c, Throwable e) {
        activity.progressHelper.dismiss();
        AppToasts.showError(activity, "Network error");
    }
}
