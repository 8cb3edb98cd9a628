/*
 * Gson fills each field from the JSON key in its @SerializedName. A missing code stays 0, and a
 * missing message or data stays null, so check data for null before reading the list.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of Retailer/allUsers: a code, the server's message and the customers. */
public class AllUserListModel {

    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("message")
    private String message;
    @Expose
    @SerializedName("data")
    private List<AllUserModel> data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<AllUserModel> getAllUserModels() {
        return data;
    }
}
