package com.fendeno.emilocker.retailer.enroll;

import update.Updater;

import app.core.DiagLogger;

import android.content.Context;

/** Wires the enroll library's target APK and its message callback. */
public final class EnrollBootstrap {

    /**
     * Only the exact type "error" is logged at error level. Any other type, including null, is
     * logged as info.
     */
    private static void showMessage(Context ctx, String type, String title, String msg) {
        if ("error".equals(type)) DiagLogger.logError(ctx, title, msg);
        else DiagLogger.logInfo(ctx, title, msg);
    }

    public static void init(Context ctx) {
        // Target package and the URL its APK is downloaded from.
        Updater.setDefaultApk("com.vendor.customer", "https://dl.vendor.example/user.apk");

        // Sends every library message through showMessage so they all reach DiagLogger.
        Updater.setMessageHandler((ctx2, type, title, msg) -> showMessage(ctx2, type, title, msg));
    }
}
