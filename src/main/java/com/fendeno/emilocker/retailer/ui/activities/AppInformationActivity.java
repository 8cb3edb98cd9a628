package com.fendeno.emilocker.retailer.ui.activities;

import app.core.ThemeSettings;

import helpers.ToolbarHelper;
import helpers.ActivityHelper;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendeno.emilocker.retailer.R;

/**
 * App Information screen. The "Made by" line shows the brand name from
 * {@code ThemeSettings} when one is available.
 */
public class AppInformationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        ActivityHelper.setupWindow(this);

        ToolbarHelper.setTitle(this, getResources().getString(R.string.app_information));

        // Brand name for the "Made by" line; the layout text stays when it is empty.
        String brand = ThemeSettings.getBrandName(this, "EmiGuard");
        // A null or blank brand keeps the layout's own text. If tv_contact_maker is absent,
        // nothing is set.
        if (brand != null && !brand.trim().isEmpty()) {
            TextView contact = findViewById(R.id.tv_contact_maker);
            if (contact != null) contact.setText("Made by " + brand);
        }
    }
}
