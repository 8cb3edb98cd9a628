/*
 * Gson maps the shop profiles, the referral flag and five integer values. The keys lock, unlock
 * and all give the counts, and key_dlc and key_apple the key balances. Any integer missing from
 * the answer reads as 0.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/** Answer of Retailer/updateRetailerData: the shop, its counts and its key balances. */
public class UpdateRetailerDataModel {

    @Expose
    @SerializedName("code")
    private int code;
    /**
     * The shop arrives as an array of profiles, so a reader must check it for null and emptiness
     * before taking an element.
     */
    @Expose
    @SerializedName("shop")
    private List<ProfileDataModel> shop;
    /**
     * A JSON boolean, which reads as false when the key is absent.
     */
    @Expose
    @SerializedName("referral_enabled")
    private boolean referralEnabled;
    @Expose
    @SerializedName("lock")
    private int lock;
    @Expose
    @SerializedName("unlock")
    private int unlock;
    @Expose
    @SerializedName("all")
    private int all;
    @Expose
    @SerializedName("key_dlc")
    private int keyDlc;
    @Expose
    @SerializedName("key_apple")
    private int keyApple;

    public int getCode() {
        return code;
    }

    public List<ProfileDataModel> getShop() {
        return shop;
    }

    public boolean isReferralEnabled() {
        return referralEnabled;
    }

    public int getLock() {
        return lock;
    }

    public int getUnlock() {
        return unlock;
    }

    public int getAll() {
        return all;
    }

    public int getKeyDlc() {
        return keyDlc;
    }

    public int getKeyApple() {
        return keyApple;
    }
}
