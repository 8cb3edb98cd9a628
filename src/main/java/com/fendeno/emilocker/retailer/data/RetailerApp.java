package com.fendeno.emilocker.retailer.data;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;

import java.lang.ref.WeakReference;

/**
 * The Application: starts Firebase from the google_* resources and remembers the activity
 * last resumed, for code that has no activity of its own (session expiry, share).
 */
public class RetailerApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);

    @Override
    public void onCreate() {
        super.onCreate();
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this);
        registerActivityLifecycleCallbacks(this);
    }

    /** The activity last resumed, or null when none is alive. */
    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) currentActivity = new WeakReference<>(null);
    }

    @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    @Override public void onActivityStarted(Activity activity) { }
    @Override public void onActivityPaused(Activity activity) { }
    @Override public void onActivityStopped(Activity activity) { }
    @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
}
