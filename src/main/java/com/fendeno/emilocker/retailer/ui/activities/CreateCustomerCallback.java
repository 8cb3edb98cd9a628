/*
 * Handles the server's reply to the create-customer request sent by
 * DashboardActivity.createCustomer. Both paths first dismiss the activity's shared loading dialog,
 * which createCustomer showed before sending. A body with a non-empty "id" passes the typed name
 * and that id to showCustomerCreated. A missing body, a missing id or a network failure shows an
 * error toast instead, using the server's "message" when the body has one.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import app.core.AppToasts;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Create-customer result: a customer ID means success, then enrolment is offered. */
class CreateCustomerCallback implements Callback {
    /**
     * Held so the callback can reach the shared loading dialog and the follow-up dialog on the
     * screen that sent the request.
     */
    private final DashboardActivity activity;
    /**
     * The name as typed in the form, kept here because the success body is read only for its id.
     */
    private final String customerName;

    CreateCustomerCallback(DashboardActivity activity, String customerName) {
        this.activity = activity;
        this.customerName = customerName;
    }

    @Override
    public void onResponse(Call c, Response r) {
        // Dismissed before the body is read, so the dialog closes on every response path,
        // including the error return below.
        activity.progressHelper.dismiss();
        JsonObject p = (JsonObject) r.body();
        // An absent body and an absent id both yield an empty string, so both fall into the same
        // error branch.
        String cid = p != null && p.has("id") ? p.get("id").getAsString() : "";
        if (cid.isEmpty()) {
            AppToasts.showError(activity, p != null && p.has("message")
                    ? p.get("message").getAsString() : "Could not create");
            return;
        }
        // Only a non-empty id reaches this point, so the created dialog always has an id to show.
        activity.showCustomerCreated(customerName, cid);
    }

    @Override
    public void onFailure(Call c, Throwable e) {
        // A transport failure has no body to read, so a fixed message is shown.
        activity.progressHelper.dismiss();
        AppToasts.showError(activity, "Network error \u2014 try again");
    }
}
