package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;

import U2.k_2;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Create-customer result: a customer ID means success, then enrolment is offered. */
class CreateCustomerCallback implements Callback {
    private final DashboardActivity activity;
    private final String customerName;

    CreateCustomerCallback(DashboardActivity activity, String customerName) {
        this.activity = activity;
        this.customerName = customerName;
    }

    @Override
    public void onResponse(Call c, Response r) {
        activity.progressHelper.dismiss();
        k_2 p = (k_2) r.body();
        // Success means a non-empty "id" in the body. A non-2xx status has no body here and gives
        // "Could not create".
        String cid = p != null && p.F("id") ? p.C("id").r() : "";
        if (cid.isEmpty()) {
            // The server's "message" is shown when present; otherwise a fixed text.
            AppToasts.showError(activity, p != null && p.F("message")
                    ? p.C("message").r() : "Could not create");
            return;
        }
        activity.showCustomerCreated(customerName, cid);
    }

    @Override
    public void onFailure(Call c, Throwable e) {
        activity.progressHelper.dismiss();
        AppToasts.showError(activity, "Network error \u2014 try again");
    }
}
