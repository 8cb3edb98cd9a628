/*
 * Only the code and the profile list are mapped, so any message key is ignored. An absent code
 * reads as 0 and an absent data array as null.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of Retailer/getProfile and Retailer/updateProfile. */
public class ProfileModel {

    @Expose
    @SerializedName("code")
    private int code;
    @Expose
    @SerializedName("data")
    private List<ProfileDataModel> data;

    public int getCode() {
        return code;
    }

    public List<ProfileDataModel> getProfileData() {
        return data;
    }
}
