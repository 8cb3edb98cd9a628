/*
 * Only the data array is mapped, so other keys in the answer are ignored. A missing array leaves
 * the list null.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of Retailer/getAllFinanceName. */
public class FinanceNameResponseModel {

    @Expose
    @SerializedName("data")
    private List<FinanceNameModel> data;

    public List<FinanceNameModel> getFinanceNames() {
        return data;
    }
}
