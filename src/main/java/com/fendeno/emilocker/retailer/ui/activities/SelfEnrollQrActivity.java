package com.fendeno.emilocker.retailer.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/** A screen the app opens by class; its content is not part of this program yet. */
public class SelfEnrollQrActivity extends AppCompatActivity {
}
