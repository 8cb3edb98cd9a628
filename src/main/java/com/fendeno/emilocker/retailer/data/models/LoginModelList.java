/*
 * Gson fills code, message and data. LoginActivity accepts a login only when code is 200 and data
 * holds at one profile or more, and otherwise shows message when one was sent.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of Retailer/loginRetailer: on code 200, data[0] is the retailer's profile. */
public class LoginModelList {

    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private List<ProfileDataModel> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Null when the answer has no data array, empty when the array is empty.
     */
    public List<ProfileDataModel> getData() {
        return data;
    }
}
