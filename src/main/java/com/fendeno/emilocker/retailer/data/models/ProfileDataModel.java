package com.fendeno.emilocker.retailer.data.models;

import serialization.Exposed;
import serialization.FieldAlias;

import java.io.Serializable;

/**
 * Plain holder for one profile record. Every value, including numeric ids and flags, is kept as a
 * String, so callers parse where they need numbers. No serialVersionUID is declared, so adding or
 * removing a field changes the computed default and stops older serialized instances from
 * deserializing.
 */
public class ProfileDataModel implements Serializable {

    @Exposed
    @FieldAlias("id")
    private String id;
    @Exposed
    @FieldAlias("first_name")
    private String firstName;
    @Exposed
    @FieldAlias("last_name")
    private String lastName;
    @Exposed
    @FieldAlias("email")
    private String email;
    @Exposed
    @FieldAlias("address")
    private String address;
    @Exposed
    @FieldAlias("city_id")
    private String cityId;
    @Exposed
    @FieldAlias("pincode")
    private String pincode;
    @Exposed
    @FieldAlias("password")
    private String password;
    @Exposed
    @FieldAlias("mobile")
    private String mobile;
    @Exposed
    @FieldAlias("bypassmail")
    private String bypassmail;
    @Exposed
    @FieldAlias("affilicant_id")
    private String affilicantId;
    @Exposed
    @FieldAlias("gst_no")
    private String gstNo;
    @Exposed
    @FieldAlias("state_id")
    private String stateId;
    @Exposed
    @FieldAlias("gumasta")
    private String gumasta;
    @Exposed
    @FieldAlias("status")
    private String status;
    @Exposed
    @FieldAlias("login_token")
    private String loginToken;
    @Exposed
    @FieldAlias("token")
    private String token;
    @Exposed
    @FieldAlias("login_key")
    private String loginKey;
    @Exposed
    @FieldAlias("last_login")
    private String lastLogin;
    @Exposed
    @FieldAlias("added_date")
    private String addedDate;
    @Exposed
    @FieldAlias("updated_date")
    private String updatedDate;
    @Exposed
    @FieldAlias("isDeleted")
    private String isDeleted;
    @Exposed
    @FieldAlias("app_version")
    private String appVersion;
    @Exposed
    @FieldAlias("shop_name")
    private String shopName;
    @Exposed
    @FieldAlias("auto_lock_enabled")
    private String autoLockEnabled;

    @Exposed
    @FieldAlias("auto_lock_grace_days")
    private String autoLockGraceDays;

    @FieldAlias("lock_mobile1")
    private String lockMobile1;

    @FieldAlias("lock_mobile2")
    private String lockMobile2;

    @FieldAlias("lock_disp_name")
    private String lockDispName;

    @Exposed
    @FieldAlias("upi_id")
    private String upiId;

    @FieldAlias("upi_payee")
    private String upiPayee;

    /**
     * The UPI and lock-display getters return "" rather than null when a value is absent, so
     * callers can use the result without a null check.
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
     * Defaults to "0" when the value is absent, so a missing flag reads the same as an explicit
     * "0".
     */
    public String getAutoLockEnabled() {

        return autoLockEnabled == null ? "0" : autoLockEnabled;

    }

    /**
     * Defaults to "2" when the value is absent. The value stays a String, so callers must parse it
     * before doing arithmetic.
     */
    public String getAutoLockGraceDays() {

        return autoLockGraceDays == null ? "2" : autoLockGraceDays;

    }

    /**
     * The getters from here on have no default and return null for any absent value.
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
