/*
 * Gson maps each snake_case JSON key to a String field, and the getters hand back that text
 * unparsed. Implementing Serializable lets a whole customer travel as an Intent extra or in a
 * Bundle. The only computed values, getReportingState and lastSeenLabel, both read lastSeen.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** One customer of the shop, every value kept as the server's text. */
public class AllUserModel implements Serializable {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("imei")
    private String imei;
    @Expose
    @SerializedName("model")
    private String model;
    @Expose
    @SerializedName("is_lock")
    private String isLock;
    @Expose
    @SerializedName("isDeleted")
    private String isDeleted;
    @Expose
    @SerializedName("profile_img")
    private String profileImg;
    @Expose
    @SerializedName("added_date")
    private String addedDate;
    @Expose
    @SerializedName("emi_date")
    private String emiDate;
    @Expose
    @SerializedName("emi_duration")
    private String emiDuration;
    @Expose
    @SerializedName("emi_amount")
    private String emiAmount;
    @Expose
    @SerializedName("amount_paid")
    private String amountPaid;
    @Expose
    @SerializedName("mobile_amount")
    private String mobileAmount;
    @Expose
    @SerializedName("processing_fee")
    private String processingFee;
    @Expose
    @SerializedName("down_payment")
    private String downPayment;
    @Expose
    @SerializedName("last_seen")
    private String lastSeen;

    /**
     * How fresh the device's last report is: 2 when it never reported, 1 within the last 24
     * hours, 0 when older (or unreadable).
     */
    public int getReportingState() {
        // A null, empty or whitespace-only value counts as never reported.
        if (lastSeen == null || lastSeen.trim().isEmpty()) return 2;
        try {
            // A new formatter is built on each call and no time zone is set, so the text is read
            // in the device's default zone. DateFormat.parse(String) can stop before the end of
            // the text, so trailing characters after the seconds do not by themselves make the
            // parse fail.
            Date seen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(lastSeen.trim());
            // 24L * 60 * 60 * 1000 is 86,400,000 ms, and the L keeps the product a long. A report
            // exactly 24 hours old still gives 1, one from 30 hours ago gives 0. A time in the
            // future gives a negative difference, so it also gives 1.
            return System.currentTimeMillis() - seen.getTime() <= 24L * 60 * 60 * 1000 ? 1 : 0;
        } catch (Exception e) {
            // Text that does not fit the pattern lands here, so a set but unreadable value reads
            // as stale, not as never reported.
            return 0;
        }
    }

    /** "Last seen <time>", or "" when the device never reported. */
    public String lastSeenLabel() {
        // The trimmed text is shown as sent, not reformatted. For example, " 10:05 " becomes "Last
        // seen 10:05".
        return lastSeen == null || lastSeen.trim().isEmpty() ? "" : "Last seen " + lastSeen.trim();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getImei() {
        return imei;
    }

    public String getModel() {
        return model;
    }

    public String getIsLock() {
        return isLock;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getProfileImg() {
        return profileImg;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public String getEmiDate() {
        return emiDate;
    }

    public String getEmiDuration() {
        return emiDuration;
    }

    public String getEmiAmount() {
        return emiAmount;
    }

    public String getAmountPaid() {
        return amountPaid;
    }

    public String getMobileAmount() {
        return mobileAmount;
    }

    public String getProcessingFee() {
        return processingFee;
    }

    public String getDownPayment() {
        return downPayment;
    }
}
