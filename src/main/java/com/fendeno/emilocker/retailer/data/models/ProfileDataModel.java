/*
 * Holds an account record (names, contact, address and location ids, tax and shop details, login
 * tokens, timestamps and lock and UPI settings) that Gson maps to and from JSON using the
 * snake_case keys in @SerializedName. Because every field is a String, Java serialization can
 * carry the whole object. Most fields are plain get/set pairs whose getters return null when the
 * key was absent. The auto-lock, lock-contact and UPI fields have no setters, and their getters
 * substitute a default instead of returning null.
 */
package com.fendeno.emilocker.retailer.data.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is no explicit constructor, so Gson and callers use the implicit no-argument one, and
 * every field stays null until JSON or a setter fills it.
 */
public class ProfileDataModel implements Serializable {

    /**
     * Like every field here this is a String, so Gson reads a JSON number under this key as its
     * decimal text rather than failing.
     */
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("city_id")
    private String cityId;
    @Expose
    @SerializedName("pincode")
    private String pincode;
    /**
     * This value is written back out with the other exposed fields whenever this object is
     * serialized by Gson or by Java serialization.
     */
    @Expose
    @SerializedName("password")
    private String password;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("bypassmail")
    private String bypassmail;
    @Expose
    @SerializedName("affilicant_id")
    private String affilicantId;
    @Expose
    @SerializedName("gst_no")
    private String gstNo;
    @Expose
    @SerializedName("state_id")
    private String stateId;
    @Expose
    @SerializedName("gumasta")
    private String gumasta;
    @Expose
    @SerializedName("status")
    private String status;
    /**
     * login_token, token and login_key are three independent keys, and nothing in this class keeps
     * them in step with one another.
     */
    @Expose
    @SerializedName("login_token")
    private String loginToken;
    @Expose
    @SerializedName("token")
    private String token;
    @Expose
    @SerializedName("login_key")
    private String loginKey;
    @Expose
    @SerializedName("last_login")
    private String lastLogin;
    @Expose
    @SerializedName("added_date")
    private String addedDate;
    @Expose
    @SerializedName("updated_date")
    private String updatedDate;
    /**
     * Unlike the other keys this one is camelCase, so the JSON must use exactly "isDeleted" for
     * Gson to fill it.
     */
    @Expose
    @SerializedName("isDeleted")
    private String isDeleted;
    @Expose
    @SerializedName("app_version")
    private String appVersion;
    @Expose
    @SerializedName("shop_name")
    private String shopName;
    /**
     * No setter exists, so only deserialization sets this, and getAutoLockEnabled turns a missing
     * value into "0".
     */
    @Expose
    @SerializedName("auto_lock_enabled")
    private String autoLockEnabled;

    /**
     * A missing value reads as "2" through getAutoLockGraceDays, never as null.
     */
    @Expose
    @SerializedName("auto_lock_grace_days")
    private String autoLockGraceDays;

    @SerializedName("lock_mobile1")
    private String lockMobile1;

    @SerializedName("lock_mobile2")
    private String lockMobile2;

    @SerializedName("lock_disp_name")
    private String lockDispName;

    /**
     * Exposed, unlike upiPayee below, and readable only through the null-to-empty getter.
     */
    @Expose
    @SerializedName("upi_id")
    private String upiId;

    @SerializedName("upi_payee")
    private String upiPayee;

    /**
     * Returns "" when the key was absent or null, so callers can call string methods on the result
     * without a null check.
     */
    public String getUpiId() {

        return upiId==null?"":upiId;

    }

    public String getUpiPayee() {

        return upiPayee == null?"":upiPayee;

    }



    public String getLockDispName() {

        return lockDispName == null ? "" : lockDispName;

    }

    public String getLockMobile1() {

        return lockMobile1 == null ? "" : lockMobile1;

    }

    public String getLockMobile2() {

        return lockMobile2 == null ? "" : lockMobile2;

    }

    /**
     * The fallback is the text "0", not an empty string, so a caller comparing against "1" sees a
     * missing value as not equal to "1".
     */
    public String getAutoLockEnabled() {

        return autoLockEnabled == null ? "0" : autoLockEnabled;

    }

    public String getAutoLockGraceDays() {

        return autoLockGraceDays == null ? "2" : autoLockGraceDays;

    }

    /**
     * From here on the getters return the raw field, so each may yield null when the JSON omitted
     * the key.
     */
    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getAddress() {
        return address;
    }

    public String getCityId() {
        return cityId;
    }

    public String getPincode() {
        return pincode;
    }

    public String getPassword() {
        return password;
    }

    public String getMobile() {
        return mobile;
    }

    public String getBypassmail() {
        return bypassmail;
    }

    public String getAffilicantId() {
        return affilicantId;
    }

    public String getGstNo() {
        return gstNo;
    }

    public String getStateId() {
        return stateId;
    }

    public String getGumasta() {
        return gumasta;
    }

    public String getStatus() {
        return status;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getToken() {
        return token;
    }

    public String getLoginKey() {
        return loginKey;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getAddedDate() {
        return addedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public String getIsDeleted() {
        return isDeleted;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getShopName() {
        return shopName;
    }

    /**
     * Plain assignment with no validation, so null is stored as given and returned by getId.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setBypassmail(String bypassmail) {
        this.bypassmail = bypassmail;
    }

    public void setAffilicantId(String affilicantId) {
        this.affilicantId = affilicantId;
    }

    public void setGstNo(String gstNo) {
        this.gstNo = gstNo;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }

    public void setGumasta(String gumasta) {
        this.gumasta = gumasta;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setLoginKey(String loginKey) {
        this.loginKey = loginKey;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public void setAddedDate(String addedDate) {
        this.addedDate = addedDate;
    }

    public void setUpdatedDate(String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public void setIsDeleted(String isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }
}
