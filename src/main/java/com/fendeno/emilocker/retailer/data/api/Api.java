/*
 * Declares the backend's HTTP endpoints for a Retrofit client; each method becomes one request,
 * and callers receive a Call that they run synchronously or asynchronously. Most endpoints are
 * form-encoded POSTs whose parameter names come from the @Field annotations, not from the Java
 * parameter names. A few are GETs that carry their inputs in the query string. Most account-scoped
 * calls send the pair shop_id and login_token. Replies are converted by whatever converter the
 * Retrofit instance was built with, into typed models, a Gson JsonObject for loosely shaped
 * replies, or a raw ResponseBody that the caller parses itself.
 */
package com.fendeno.emilocker.retailer.data.api;

import com.google.gson.JsonObject;

import com.fendeno.emilocker.retailer.data.models.AgreementModel;
import com.fendeno.emilocker.retailer.data.models.AllUserListModel;
import com.fendeno.emilocker.retailer.data.models.ApprovalListModel;
import com.fendeno.emilocker.retailer.data.models.AvailableKeyListModel;
import com.fendeno.emilocker.retailer.data.models.BannerModel;
import com.fendeno.emilocker.retailer.data.models.DeviceActivityModel;
import com.fendeno.emilocker.retailer.data.models.FinanceNameResponseModel;
import com.fendeno.emilocker.retailer.data.models.LoginModelList;
import com.fendeno.emilocker.retailer.data.models.PaymentHistoryModel;
import com.fendeno.emilocker.retailer.data.models.ProfileModel;
import com.fendeno.emilocker.retailer.data.models.ReferralHistoryModel;
import com.fendeno.emilocker.retailer.data.models.ReferralLookupModel;
import com.fendeno.emilocker.retailer.data.models.ReferralMeModel;
import com.fendeno.emilocker.retailer.data.models.RegisterModel;
import com.fendeno.emilocker.retailer.data.models.ResponseModel;
import com.fendeno.emilocker.retailer.data.models.SessionListModel;
import com.fendeno.emilocker.retailer.data.models.UpdateRetailerDataModel;
import com.fendeno.emilocker.retailer.data.models.UsageStatsModel;
import com.fendeno.emilocker.retailer.data.models.WallpaperUploadModel;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit builds the implementation at runtime from these annotations, so a path, field name or
 * HTTP verb changed here changes the request on the wire. Each returned Call can be executed only
 * once; use clone() to repeat a request.
 */
public interface Api {

    // ──────────────────────────────────────────────
    // CORE AUTH & ACCOUNT
    // ──────────────────────────────────────────────

    @FormUrlEncoded
    @POST("Retailer/loginRetailer")
    Call<LoginModelList> loginRetailer(
            @Field("mobile") String mobile,
            @Field("password") String password,
            @Field("admin_id") int admin_id,
            @Field("device_name") String deviceName
    );

    /**
     * The shop_id and id ints are primitives, so they are always sent. A String field passed as
     * null is left out of the form rather than sent empty.
     */
    @FormUrlEncoded
    @POST("Retailer/refresh")
    Call<RegisterModel> RefreshUser(
            @Field("id") int id,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Fourteen form fields in a fixed order. A caller that swaps two String arguments of the same
     * type would send the wrong values under the right names, and the compiler cannot catch it.
     */
    @FormUrlEncoded
    @POST("Retailer/registerRetailer")
    Call<ResponseModel> registerRetailer(
            @Field("first_name") String first_name,
            @Field("last_name") String last_name,
            @Field("email") String email,
            @Field("mobile") String mobile,
            @Field("address") String address,
            @Field("city_id") int city_id,
            @Field("state_id") int state_id,
            @Field("pincode") String pincode,
            @Field("gst_no") String gst_no,
            @Field("password") String password,
            @Field("shop_name") String shop_name,
            @Field("gumasta") String gumasta,
            @Field("token") String token,
            @Field("referral_code") String referral_code
    );

    /**
     * The current and new passwords go in one request, so the server can check the old one before
     * applying the new one.
     */
    @FormUrlEncoded
    @POST("Retailer/changePassword")
    Call<ResponseModel> changePassword(
            @Field("password") String password,
            @Field("newpassword") String newPassword,
            @Field("shop_id") int shop_id
    );

    /**
     * Sets the MPIN under an active login_token. resetMpin below authorises with the account
     * password instead.
     */
    @FormUrlEncoded
    @POST("Retailer/setMpin")
    Call<ResponseModel> setMpin(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("mpin") String mpin
    );

    /**
     * Takes the password in place of login_token, which lets a retailer replace an MPIN without
     * the session that setMpin requires.
     */
    @FormUrlEncoded
    @POST("Retailer/resetMpin")
    Call<ResponseModel> resetMpin(
            @Field("shop_id") int shop_id,
            @Field("password") String password,
            @Field("mpin") String mpin
    );

    /**
     * The reply is returned as an untyped JsonObject, so callers must read its keys by name.
     */
    @FormUrlEncoded
    @POST("Retailer/clearMpin")
    Call<JsonObject> clearMpin(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Sends mobile together with shop_id and the token; the reply uses the same ProfileModel as
     * updateProfile.
     */
    @FormUrlEncoded
    @POST("Retailer/getProfile")
    Call<ProfileModel> getProfile(
            @Field("mobile") String mobile,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Any String argument left null is omitted from the form. Whether an omitted field keeps its
     * stored value is up to the server.
     */
    @FormUrlEncoded
    @POST("Retailer/updateProfile")
    Call<ProfileModel> updateProfile(
            @Field("shop_name") String shop_name,
            @Field("retailer_name") String retailer_name,
            @Field("email") String email,
            @Field("address") String address,
            @Field("upi_id") String upi_id,
            @Field("upi_payee") String upi_payee,
            @Field("lock_disp_name") String lock_disp_name,
            @Field("lock_mobile1") String lock_mobile1,
            @Field("lock_mobile2") String lock_mobile2,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * device_name is sent along with the session list request, as it is on login.
     */
    @FormUrlEncoded
    @POST("Retailer/sessions")
    Call<SessionListModel> getSessions(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("device_name") String device_name
    );

    /**
     * session_id chooses which session to end. It is a primitive int, so the caller must pass a
     * real id; there is no null here for "none".
     */
    @FormUrlEncoded
    @POST("Retailer/logoutSession")
    Call<ResponseModel> logoutSession(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("session_id") int session_id
    );

    /**
     * Stores the consent_signature for the customer device identified by imei and id. The reply is
     * a RegisterModel, not the plain ResponseModel that setRetailerSignature returns.
     */
    @FormUrlEncoded
    @POST("Retailer/setSignature")
    Call<RegisterModel> setSignature(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token,
            @Field("consent_signature") String consent_signature
    );

    /**
     * The retailer's own signature is sent as a single form string. Its encoding is up to the
     * caller.
     */
    @FormUrlEncoded
    @POST("Retailer/setRetailerSignature")
    Call<ResponseModel> setRetailerSignature(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("signature") String signature
    );

    /**
     * The image is sent as a form string inside a url-encoded body, not as a multipart file part.
     */
    @FormUrlEncoded
    @POST("Retailer/updateProfilePhoto")
    Call<ResponseModel> updateProfilePhoto(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("image") String image
    );

    /**
     * Sends only id and login_token, with no shop_id, unlike most calls in this interface.
     */
    @FormUrlEncoded
    @POST("Retailer/approvalStatus")
    Call<ApprovalListModel> approvalStatus(
            @Field("id") int id,
            @Field("login_token") String login_token
    );

    /**
     * A GET with no parameters. The reply is decoded straight into a List, so the server must
     * return a top-level JSON array.
     */
    @GET("banners")
    Call<List<BannerModel>> getBanners();

    /**
     * Sends token, app_version, affilicant_id and bypassmail as strings, using these exact wire
     * names, next to shop_id and login_token.
     */
    @FormUrlEncoded
    @POST("Retailer/updateRetailerData")
    Call<UpdateRetailerDataModel> updateRetailerData(
            @Field("token") String token,
            @Field("app_version") String app_version,
            @Field("affilicant_id") String affilicant_id,
            @Field("bypassmail") String bypassmail,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    // ──────────────────────────────────────────────
    // CUSTOMERS / DEVICE COMMANDS
    // ──────────────────────────────────────────────

    @FormUrlEncoded
    @POST("Retailer/allUsers")
    Call<AllUserListModel> allUsers(
            @Field("shop_id") int shop_id,
            @Field("is_lock") String is_lock,
            @Field("isDeleted") String isDeleted,
            @Field("id") String id,
            @Field("login_token") String login_token,
            @Field("oder_by_column") String order_by_column
    );

    /**
     * The reply uses the same AllUserListModel as allUsers, narrowed to one customer by imei and
     * id.
     */
    @FormUrlEncoded
    @POST("Retailer/SingleUserRetailer")
    Call<AllUserListModel> SingleUser(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token
    );

    /**
     * Fetches activity for one device, identified by imei plus id within shop_id.
     */
    @FormUrlEncoded
    @POST("Retailer/deviceActivity")
    Call<DeviceActivityModel> deviceActivity(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token
    );

    /**
     * Uses the same four identifying fields as deviceActivity; the reply is decoded into
     * AgreementModel.
     */
    @FormUrlEncoded
    @POST("Retailer/generateAgreement")
    Call<AgreementModel> generateAgreement(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token
    );

    /**
     * The monetary and duration fields are primitive ints, so each is always sent, zero included.
     * The document, KYC and guarantor strings are dropped from the form when they are null.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUserDetails")
    Call<ResponseModel> updateUserDetails(
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("name") String name,
            @Field("email") String email,
            @Field("mobile") String mobile,
            @Field("customer_address") String customer_address,
            @Field("emi_amount") int emi_amount,
            @Field("mobile_amount") int mobile_amount,
            @Field("down_payment") int down_payment,
            @Field("processing_fee") int processing_fee,
            @Field("emi_duration") int emi_duration,
            @Field("purchase_date") String purchase_date,
            @Field("emi_date") String emi_date,
            @Field("imei") String imei,
            @Field("login_token") String login_token,
            @Field("profile_img") String profile_img,
            @Field("finance_name_id") String finance_name_id,
            @Field("loan_kind") String loan_kind,
            @Field("kyc_type") String kyc_type,
            @Field("kyc_number") String kyc_number,
            @Field("kyc_doc") String kyc_doc,
            @Field("remark") String remark,
            @Field("aadhaar_number") String aadhaar_number,
            @Field("aadhaar_doc") String aadhaar_doc,
            @Field("pan_number") String pan_number,
            @Field("pan_doc") String pan_doc,
            @Field("mobile2") String mobile2,
            @Field("guarantor_name") String guarantor_name,
            @Field("guarantor_mobile") String guarantor_mobile
    );

    /**
     * Posts to Retailer/updateUser, the same path as sendCommand and requestAppUpdate. The three
     * methods differ only in which fields they send. Here every flag is a String, so a null flag
     * is left out and only the non-null ones go to the server.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUser")
    Call<RegisterModel> updateUser(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("is_lock") String is_lock,
            @Field("factory_reset") String factory_reset,
            @Field("bypass_mail") String bypass_mail,
            @Field("data_transfer") String data_transfer,
            @Field("memory_slot") String memory_slot,
            @Field("voice") String voice,
            @Field("isDeleted") String is_deleted,
            @Field("login_token") String login_token
    );

    /**
     * The fixed identifying fields are merged with the entries of fields into one form body. A
     * null key or value in the map makes Retrofit throw when the request is built. A key that
     * repeats a fixed name, such as imei, is sent a second time rather than replacing it.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUser")
    Call<RegisterModel> sendCommand(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token,
            @FieldMap Map<String, String> fields
    );

    /**
     * Sends only update_app on top of the identifying fields, for the same updateUser path.
     */
    @FormUrlEncoded
    @POST("Retailer/updateUser")
    Call<RegisterModel> requestAppUpdate(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("update_app") String update_app,
            @Field("login_token") String login_token
    );

    /**
     * data_update is sent as one string value; its format is set by the caller.
     */
    @FormUrlEncoded
    @POST("Retailer/updateMobileNumber")
    Call<ResponseModel> updateMobileNumber(
            @Field("data_update") String data_update,
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token
    );

    /**
     * Replies with the AvailableKeyListModel for the account given by id and shop_id.
     */
    @FormUrlEncoded
    @POST("Retailer/availableKey")
    Call<AvailableKeyListModel> availableKey(
            @Field("id") int id,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Uses only imei, shop_id and token, with no customer id, so the server has to find the record
     * from the imei.
     */
    @FormUrlEncoded
    @POST("Retailer/claimByImei")
    Call<ResponseModel> claimByImei(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * amount is a String here, so the caller's text is sent exactly as formatted, decimals
     * included. The path sits under Payment/ rather than Retailer/.
     */
    @FormUrlEncoded
    @POST("Payment/record")
    Call<ResponseModel> recordPayment(
            @Field("id") int id,
            @Field("amount") String amount,
            @Field("mode") String mode,
            @Field("note") String note,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Lists payments for one customer id within the shop.
     */
    @FormUrlEncoded
    @POST("Retailer/paymentHistory")
    Call<PaymentHistoryModel> paymentHistory(
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token
    );

    /**
     * A POST with no parameters and no form encoding, so the request has no body fields.
     */
    @POST("Retailer/getAllFinanceName")
    Call<FinanceNameResponseModel> getAllFinanceName();

    /**
     * Fetches usage statistics for one device by imei and id.
     */
    @FormUrlEncoded
    @POST("Retailer/usageStats")
    Call<UsageStatsModel> usageStats(
            @Field("imei") String imei,
            @Field("shop_id") int shop_id,
            @Field("id") int id,
            @Field("login_token") String login_token
    );

    // ──────────────────────────────────────────────
    // REFERRALS
    // ──────────────────────────────────────────────

    @FormUrlEncoded
    @POST("Retailer/referral")
    Call<ReferralMeModel> referral(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Like referral, it authenticates with shop_id and login_token only.
     */
    @FormUrlEncoded
    @POST("Retailer/referralHistory")
    Call<ReferralHistoryModel> referralHistory(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * amount is an int, so fractional payouts cannot be expressed. upi is sent exactly as given.
     */
    @FormUrlEncoded
    @POST("Retailer/referralPayout")
    Call<ResponseModel> referralPayout(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("amount") int amount,
            @Field("upi") String upi
    );

    /**
     * Sends only the code, with no shop_id or token.
     */
    @FormUrlEncoded
    @POST("Retailer/referralLookup")
    Call<ReferralLookupModel> referralLookup(
            @Field("code") String code
    );

    // ──────────────────────────────────────────────
    // GEO
    // ──────────────────────────────────────────────

    @GET("geo/states")
    Call<List<GeoModel>> geo_states();

    /**
     * state_id is added to the query string, giving a path such as geo/cities?state_id=7. Cities
     * are returned as the same GeoModel list as geo_states.
     */
    @GET("geo/cities")
    Call<List<GeoModel>> geo_cities(
            @Query("state_id") int state_id
    );

    // ──────────────────────────────────────────────
    // COMPLIANCE
    // ──────────────────────────────────────────────

    @FormUrlEncoded
    @POST("Compliance/recordConsent")
    Call<ResponseModel> recordConsent(
            @Field("id") int id,
            @Field("consent_given") String consent_given,
            @Field("consent_signature") String consent_signature,
            @Field("consent_version") String consent_version
    );

    /**
     * grace_days is a String here, but an int in bulkCustomerAction and setAutoLock. A null String
     * is omitted, while the ints are always sent.
     */
    @FormUrlEncoded
    @POST("Compliance/initiateLock")
    Call<ResponseModel> initiateLock(
            @Field("id") int id,
            @Field("grace_days") String grace_days,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Sends only the customer id, with no shop_id or login_token.
     */
    @FormUrlEncoded
    @POST("Compliance/clearLock")
    Call<ResponseModel> clearLock(
            @Field("id") int id
    );

    /**
     * Same single-id shape as clearLock, on the Compliance/resolveDispute path.
     */
    @FormUrlEncoded
    @POST("Compliance/resolveDispute")
    Call<ResponseModel> resolveDispute(
            @Field("id") int id
    );

    // ──────────────────────────────────────────────
    // PANEL API
    // ──────────────────────────────────────────────

    @POST("Retailer/buyKeys")
    @FormUrlEncoded
    Call<JsonObject> buyKeys(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("plan_id") int plan_id,
            @Field("utr") String utr,
            @Field("slip_image") String slip_image
    );

    @POST("Retailer/keyPlans")
    @FormUrlEncoded
    Call<JsonObject> keyPlans(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    // ──────────────────────────────────────────────
    // REMAINING ENDPOINTS
    // ──────────────────────────────────────────────

    @POST("Retailer/extlockList")
    @FormUrlEncoded
    Call<JsonObject> extlockList(@FieldMap java.util.Map<String, String> fields);

    /**
     * The extlock methods from here on take their whole body from one map. Adding a parameter
     * therefore needs no change here, but every key and value must be non-null, or building the
     * request throws.
     */
    @POST("Retailer/extlockEmiAdd")
    @FormUrlEncoded
    Call<JsonObject> extlockEmiAdd(@FieldMap java.util.Map<String, String> fields);

    /**
     * Same map-only form body as extlockEmiAdd, on the extlockEmiPay path.
     */
    @POST("Retailer/extlockEmiPay")
    @FormUrlEncoded
    Call<JsonObject> extlockEmiPay(@FieldMap java.util.Map<String, String> fields);

    /**
     * The map must carry whatever keys the server needs to identify the EMI. Nothing here checks
     * them.
     */
    @POST("Retailer/extlockEmiDetails")
    @FormUrlEncoded
    Call<JsonObject> extlockEmiDetails(@FieldMap java.util.Map<String, String> fields);

    /**
     * Map-driven like the other extlock calls; the reply is left as a JsonObject.
     */
    @POST("Retailer/extlockIosRegister")
    @FormUrlEncoded
    Call<JsonObject> extlockIosRegister(@FieldMap java.util.Map<String, String> fields);

    /**
     * The action to perform, and its target, are chosen entirely by the map contents.
     */
    @POST("Retailer/extlockIosAction")
    @FormUrlEncoded
    Call<JsonObject> extlockIosAction(@FieldMap java.util.Map<String, String> fields);

    /**
     * Same map-only shape, on the uninstall path.
     */
    @POST("Retailer/extlockIosUninstall")
    @FormUrlEncoded
    Call<JsonObject> extlockIosUninstall(@FieldMap java.util.Map<String, String> fields);

    /**
     * Same map-only shape, on the EMI plan path.
     */
    @POST("Retailer/extlockEmiPlan")
    @FormUrlEncoded
    Call<JsonObject> extlockEmiPlan(@FieldMap java.util.Map<String, String> fields);

    /**
     * Same map-only shape, on the iOS app-lock path.
     */
    @POST("Retailer/extlockIosAppLock")
    @FormUrlEncoded
    Call<JsonObject> extlockIosAppLock(@FieldMap java.util.Map<String, String> fields);

    /**
     * Same map-only shape, on the iOS location path.
     */
    @POST("Retailer/extlockIosLocation")
    @FormUrlEncoded
    Call<JsonObject> extlockIosLocation(@FieldMap java.util.Map<String, String> fields);

    /**
     * Even a plain list fetch is posted with a form map.
     */
    @POST("Retailer/extlockBrands")
    @FormUrlEncoded
    Call<JsonObject> extlockBrands(@FieldMap java.util.Map<String, String> fields);

    /**
     * The Dlc group mirrors the Ios group above: register, action, unregister and app-lock, plus
     * eligibility and temporary unlock.
     */
    @POST("Retailer/extlockDlcRegister")
    @FormUrlEncoded
    Call<JsonObject> extlockDlcRegister(@FieldMap java.util.Map<String, String> fields);

    /**
     * Map-only body, on the Dlc action path.
     */
    @POST("Retailer/extlockDlcAction")
    @FormUrlEncoded
    Call<JsonObject> extlockDlcAction(@FieldMap java.util.Map<String, String> fields);

    /**
     * Map-only body, on the Dlc eligibility path.
     */
    @POST("Retailer/extlockDlcEligibility")
    @FormUrlEncoded
    Call<JsonObject> extlockDlcEligibility(@FieldMap java.util.Map<String, String> fields);

    /**
     * Map-only body, on the Dlc unregister path.
     */
    @POST("Retailer/extlockDlcUnregister")
    @FormUrlEncoded
    Call<JsonObject> extlockDlcUnregister(@FieldMap java.util.Map<String, String> fields);

    /**
     * Map-only body, on the Dlc app-lock path.
     */
    @POST("Retailer/extlockDlcAppLock")
    @FormUrlEncoded
    Call<JsonObject> extlockDlcAppLock(@FieldMap java.util.Map<String, String> fields);

    /**
     * Map-only body, on the Dlc temporary-unlock path.
     */
    @POST("Retailer/extlockDlcTempUnlock")
    @FormUrlEncoded
    Call<JsonObject> extlockDlcTempUnlock(@FieldMap java.util.Map<String, String> fields);

    /**
     * Map-only body, on the EMI log path.
     */
    @POST("Retailer/extlockEmiLogs")
    @FormUrlEncoded
    Call<JsonObject> extlockEmiLogs(@FieldMap java.util.Map<String, String> fields);

    /**
     * consent is a boolean, so it goes on the wire as the text true or false. The PAN, mobile and
     * name field names are camelCase here, unlike the snake_case names elsewhere.
     */
    @POST("Retailer/cibilSoftPull")
    @FormUrlEncoded
    Call<JsonObject> cibilSoftPull(
            @Field("panNumber") String panNumber,
            @Field("mobileNumber") String mobileNumber,
            @Field("name") String name,
            @Field("consent") boolean consent,
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * Unlike updateUserDetails, every amount and duration here is a String. A null amount is
     * therefore omitted rather than sent as zero.
     */
    @POST("Retailer/createCustomer")
    @FormUrlEncoded
    Call<JsonObject> createCustomer(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("name") String name,
            @Field("mobile") String mobile,
            @Field("mobile_amount") String mobile_amount,
            @Field("down_payment") String down_payment,
            @Field("processing_fee") String processing_fee,
            @Field("emi_duration") String emi_duration,
            @Field("finance_name_id") String finance_name_id,
            @Field("emi_date") String emi_date,
            @Field("mobile2") String mobile2,
            @Field("guarantor_name") String guarantor_name,
            @Field("guarantor_mobile") String guarantor_mobile
    );

    /**
     * A GET with shop_id in the query string. The reply body is handed over undecoded, so the
     * caller reads and parses it.
     */
    @GET("Config/frp")
    Call<okhttp3.ResponseBody> getFrpConfig(
            @Query("shop_id") int shop_id
    );

    /**
     * Same raw-body GET as getFrpConfig, on the Config/app path.
     */
    @GET("Config/app")
    Call<okhttp3.ResponseBody> getAppConfig(
            @Query("shop_id") int shop_id
    );

    /**
     * Both lookup keys travel in the query string; there is no login_token.
     */
    @GET("unlock/info")
    Call<JsonObject> unlockInfo(
            @Query("shop_id") int shop_id,
            @Query("imei") String imei
    );

    /**
     * Form POST of shop_id and imei, with no token.
     */
    @POST("unlock/pay")
    @FormUrlEncoded
    Call<JsonObject> unlockPay(
            @Field("shop_id") int shop_id,
            @Field("imei") String imei
    );

    /**
     * Checks by link_id alone, which is passed as a query parameter.
     */
    @GET("unlock/verify")
    Call<JsonObject> unlockVerify(
            @Query("link_id") String link_id
    );

    /**
     * user_id is an int, so it is always sent alongside shop_id and imei.
     */
    @POST("unlock/code")
    @FormUrlEncoded
    Call<JsonObject> unlockCode(
            @Field("shop_id") int shop_id,
            @Field("imei") String imei,
            @Field("user_id") int user_id
    );

    /**
     * plan_id is a String here. The optional customer contact fields are dropped from the form
     * when they are null.
     */
    @POST("warranty/activate")
    @FormUrlEncoded
    Call<JsonObject> warrantyActivate(
            @Field("shop_id") int shop_id,
            @Field("imei") String imei,
            @Field("user_id") int user_id,
            @Field("plan_id") String plan_id,
            @Field("customer_name") String customer_name,
            @Field("customer_mobile") String customer_mobile,
            @Field("customer_email") String customer_email
    );

    /**
     * A GET keyed only by shop_id.
     */
    @GET("warranty/keys")
    Call<JsonObject> warrantyKeys(
            @Query("shop_id") int shop_id
    );

    /**
     * Both imei and mobile go in the query string. A null one is omitted, so the server may
     * receive only one of them.
     */
    @GET("warranty/lookup")
    Call<JsonObject> warrantyLookup(
            @Query("imei") String imei,
            @Query("mobile") String mobile
    );

    /**
     * Carries the same identifying fields as warrantyActivate, plus plan_id, but no customer
     * contact details.
     */
    @POST("warranty/pay")
    @FormUrlEncoded
    Call<JsonObject> warrantyPay(
            @Field("shop_id") int shop_id,
            @Field("imei") String imei,
            @Field("user_id") int user_id,
            @Field("plan_id") String plan_id
    );

    /**
     * Takes no parameters, so the same request is made every time.
     */
    @GET("warranty/plans")
    Call<JsonObject> warrantyPlans();

    /**
     * Mirrors unlockVerify: link_id is the only input.
     */
    @GET("warranty/verify")
    Call<JsonObject> warrantyVerify(
            @Query("link_id") String link_id
    );


    /**
     * Authenticated only by shop_id and login_token; the reply is a raw JsonObject.
     */
    @POST("Retailer/myPurchases")
    @FormUrlEncoded
    Call<JsonObject> myPurchases(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * text, image and click_url are sent as plain form strings; any that is null is left out.
     */
    @POST("Retailer/sendAd")
    @FormUrlEncoded
    Call<ResponseModel> sendAd(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("text") String text,
            @Field("image") String image,
            @Field("click_url") String click_url
    );

    /**
     * Lists pending customers for the shop; the JSON layout is read by the caller.
     */
    @POST("Retailer/pendingCustomers")
    @FormUrlEncoded
    Call<JsonObject> pendingCustomers(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * id picks the pending customer to delete within shop_id.
     */
    @POST("Retailer/deletePendingCustomer")
    @FormUrlEncoded
    Call<JsonObject> deletePendingCustomer(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("id") int id
    );

    /**
     * Same shape as deletePendingCustomer, on the submitForApproval path.
     */
    @POST("Retailer/submitForApproval")
    @FormUrlEncoded
    Call<JsonObject> submitForApproval(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("id") int id
    );

    /**
     * The message is sent as a single form value under the shop's token.
     */
    @POST("Retailer/setLockMessage")
    @FormUrlEncoded
    Call<ResponseModel> setLockMessage(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("message") String message
    );

    /**
     * Fetches SIM alerts for the shop; markSimAlertsSeen below acknowledges them.
     */
    @POST("Retailer/simAlerts")
    @FormUrlEncoded
    Call<JsonObject> simAlerts(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token
    );

    /**
     * ids is one form value, so several alert ids must already be joined into a single string by
     * the caller.
     */
    @POST("Retailer/markSimAlertsSeen")
    @FormUrlEncoded
    Call<JsonObject> markSimAlertsSeen(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("ids") String ids
    );

    /**
     * ids is one string, as in markSimAlertsSeen. grace_days is a primitive int, so it is sent
     * with every action, whichever action is given.
     */
    @POST("Retailer/bulkCustomerAction")
    @FormUrlEncoded
    Call<JsonObject> bulkCustomerAction(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("ids") String ids,
            @Field("action") String action,
            @Field("grace_days") int grace_days
    );

    /**
     * enabled is an int rather than a boolean, so the caller supplies the numeric flag itself.
     */
    @POST("Retailer/setAutoLock")
    @FormUrlEncoded
    Call<JsonObject> setAutoLock(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("enabled") int enabled,
            @Field("grace_days") int grace_days
    );

    /**
     * The whole body comes from the map, with no fixed shop_id or token parameters, so the caller
     * must put them in the map if they are needed.
     */
    @POST("Retailer/keyAccount")
    @FormUrlEncoded
    Call<JsonObject> keyAccount(
            @FieldMap java.util.Map<String, String> fields
    );

    /**
     * mute and on are Strings, and each is omitted when null, so one call can change one setting
     * and leave the other out.
     */
    @POST("Retailer/setSimAlert")
    @FormUrlEncoded
    Call<JsonObject> setSimAlert(
            @Field("shop_id") int shop_id,
            @Field("login_token") String login_token,
            @Field("id") int id,
            @Field("mute") String mute,
            @Field("on") String on
    );
    /**
     * A POST with only shop_id. The reply is a raw ResponseBody, so the caller parses the template
     * list.
     */
    @POST("Retailer/wallpaperTemplates")
    @FormUrlEncoded
    Call<okhttp3.ResponseBody> wallpaperTemplates(
            @Field("shop_id") int shop_id
    );

    /**
     * login_token comes before shop_id in the parameter list, unlike most calls, so callers must
     * match this order. The image is sent as a form string.
     */
    @POST("Retailer/uploadWallpaper")
    @FormUrlEncoded
    Call<WallpaperUploadModel> uploadWallpaper(
            @Field("login_token") String login_token,
            @Field("shop_id") int shop_id,
            @Field("image") String image
    );

}
