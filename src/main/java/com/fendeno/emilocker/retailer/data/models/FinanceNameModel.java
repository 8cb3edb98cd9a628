/*
 * Gson fills the id and the display name from finance_name_id and finance_name. Both stay as the
 * server's text and are null when a key is absent.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** A finance company a loan can be booked with. */
public class FinanceNameModel {

    @Expose
    @SerializedName("finance_name_id")
    private String financeNameId;
    @Expose
    @SerializedName("finance_name")
    private String financeName;

    public String getFinanceNameId() {
        return financeNameId;
    }

    public String getFinanceName() {
        return financeName;
    }
}
