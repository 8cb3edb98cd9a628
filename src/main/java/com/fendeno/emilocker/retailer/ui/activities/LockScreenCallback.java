/*
 * Handles the profile response for the lock-screen settings flow. On a good response it builds an
 * AlertBuilder dialog with five fields prefilled from the profile; its Save button, routed through
 * the static saveLockScreenProfile, reads the fields and sends updateProfile. The shop id and
 * token given at construction go with the save request, and the current shop name, owner name,
 * email and address are sent back unchanged alongside the edited values. LockScreenSaveCallback
 * reports the save result and reaches the activity through this object's activity field.
 */
package com.fendeno.emilocker.retailer.ui.activities;

import dialogs.AlertBuilder;

import android.widget.EditText;

import com.fendeno.emilocker.retailer.data.api.Retrofit_Client;

class LockScreenCallback implements retrofit2.Callback<com.fendeno.emilocker.retailer.data.models.ProfileModel> {
    final AccountActivity activity; final int shopId; final String token;
    LockScreenCallback(AccountActivity owner, int shop, String loginToken){activity=owner;shopId=shop;token=loginToken;}
    private void updateLockScreenProfile(final EditText upiIdEdit, final EditText upiPayeeEdit,
                                         final EditText dispNameEdit, final EditText mobile1Edit,
                                         final EditText mobile2Edit, final AlertBuilder dialog,
                                         final String keepShopName, final String keepName,
                                         final String keepEmail, final String keepAddress,
                                         final int shopId, final String token) {
        // Values are trimmed and sent even when empty, so a blank entry goes out as an empty
        // string.
        String newUpiId    = upiIdEdit.getText().toString().trim();
        String newUpiPayee = upiPayeeEdit.getText().toString().trim();
        String newDispName = dispNameEdit.getText().toString().trim();
        String newMobile1  = mobile1Edit.getText().toString().trim();
        String newMobile2  = mobile2Edit.getText().toString().trim();

        // The dialog is dismissed before the request is queued; the result appears only as a toast
        // from LockScreenSaveCallback.
        dialog.dismiss();

        Retrofit_Client.getInstance().getApi()
                .updateProfile(keepShopName, keepName, keepEmail, keepAddress,
                        newUpiId, newUpiPayee, newDispName, newMobile1, newMobile2,
                        shopId, token)
                .enqueue(new LockScreenSaveCallback(this));
    }

    @Override public void onResponse(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                     @androidx.annotation.NonNull retrofit2.Response<com.fendeno.emilocker.retailer.data.models.ProfileModel> response) {
        // The user may have navigated away while this loaded — don't render.
        if (activity.isFinishing()) return;
        // A null body, a code other than 200, or a null or empty profile list each end with one
        // error toast and no dialog.
        if (response.body() == null || response.body().getCode() != 200
                || response.body().getProfileData() == null
                || response.body().getProfileData().isEmpty()) {
            app.core.AppToasts.showError(activity, "Couldn't load profile — try again");
            return;
        }
        // Only the first profile entry is used.
        com.fendeno.emilocker.retailer.data.models.ProfileDataModel d =
                response.body().getProfileData().get(0);

        // updateProfile also takes the shop fields: send the current values back
        // unchanged so the retailer's shop info is not blanked.
        final String keepShopName = d.getShopName();
        final String keepEmail    = d.getEmail();
        final String keepAddress  = d.getAddress();
        // The owner name is rebuilt from first and last name with nulls read as empty, e.g. first
        // "A" and a null last name give "A" after the trim.
        final String keepName     = ((d.getFirstName() == null ? "" : d.getFirstName())
                + " " + (d.getLastName() == null ? "" : d.getLastName())).trim();

        AlertBuilder dialog = new AlertBuilder(activity)
                .setIcon("💳")
                .setTitle("Lock screen & Payments")
                .setMessage("Shown on the customer's locked device: the pay-EMI UPI QR and your contact details. Leave a field blank to use your shop default.");

        final android.widget.EditText upiId       = dialog.addInput("UPI VPA (yourvpa@bank)", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        final android.widget.EditText upiPayee    = dialog.addInput("UPI payee name (e.g. Acme Finance)", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final android.widget.EditText dispName    = dialog.addInput("Display name on lock screen", android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        final android.widget.EditText mobile1     = dialog.addInput("Support mobile 1", android.text.InputType.TYPE_CLASS_PHONE);
        final android.widget.EditText mobile2     = dialog.addInput("Support mobile 2 (optional)", android.text.InputType.TYPE_CLASS_PHONE);
        // Each input is prefilled with the saved value, so an unchanged field resends what the
        // profile already had.
        upiId.setText(d.getUpiId());
        upiPayee.setText(d.getUpiPayee());
        dispName.setText(d.getLockDispName());
        mobile1.setText(d.getLockMobile1());
        mobile2.setText(d.getLockMobile2());

        dialog.setNegativeButton("Cancel", dialog::dismiss);
        dialog.setPositiveButton("Save", () -> LockScreenCallback.saveLockScreenProfile(this, upiId, upiPayee, dispName, mobile1, mobile2, dialog, keepShopName, keepName, keepEmail, keepAddress, shopId, token));
        dialog.show();
    }

    @Override public void onFailure(@androidx.annotation.NonNull retrofit2.Call<com.fendeno.emilocker.retailer.data.models.ProfileModel> call,
                                    @androidx.annotation.NonNull Throwable t) {
        // A network failure is reported only while the activity is still alive, matching the
        // finishing check in onResponse.
        if (!activity.isFinishing()) app.core.AppToasts.showError(activity, "Network error");
    }

    /**
     * Static entry point used by the Save lambda; it adds no logic and simply forwards to
     * updateLockScreenProfile on the given owner.
     */
    public static void saveLockScreenProfile(LockScreenCallback owner, final EditText upiIdEdit, final EditText upiPayeeEdit, final EditText dispNameEdit, final EditText mobile1Edit, final EditText mobile2Edit, final AlertBuilder dialog, final String keepShopName, final String keepName, final String keepEmail, final String keepAddress, final int shopId, final String token){ owner.updateLockScreenProfile(upiIdEdit, upiPayeeEdit, dispNameEdit, mobile1Edit, mobile2Edit, dialog, keepShopName, keepName, keepEmail, keepAddress, shopId, token); }
}
