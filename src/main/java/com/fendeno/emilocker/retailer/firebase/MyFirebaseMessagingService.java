/*
 * Receives Firebase Cloud Messaging data messages and turns non-empty payloads into a tappable
 * notification. It also broadcasts refresh signals for open screens and stores each new
 * registration token in preferences. onMessageReceived pulls title, body, action, id and imei from
 * the data map and hands them to showNotification. That method picks the tap target and a request
 * code, wraps them in a PendingIntent, ensures the channel exists and posts the notification under
 * that same code. isInBackground decides whether a second refresh broadcast is sent.
 */
package com.fendeno.emilocker.retailer.firebase;

import app.core.PrefKeys;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fendeno.emilocker.retailer.R;
import com.fendeno.emilocker.retailer.ui.activities.NotificationActivity;
import com.fendeno.emilocker.retailer.ui.activities.UserDetailsActivity;

import compat.NotificationChannelHelper;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Render a notification from the data payload ourselves.
        Map<String, String> data = remoteMessage.getData();
        // With an empty data map no notification is posted, but the broadcast below still goes
        // out.
        if (!data.isEmpty()) {
            String title = data.get("title");
            String body  = data.get("body");
            // A missing title or body becomes an empty string before it reaches Html.fromHtml,
            // while action, id and imei pass through as null when absent.
            showNotification(title != null ? title : "", body != null ? body : "",
                    data.get("action"), data.get("id"), data.get("imei"));
        }
        // Sent after every received message, whether or not a notification was shown.
        Intent intent = new Intent();
        intent.setAction("OPEN_NEW_ACTIVITY");
        sendBroadcast(intent);
    }

    /**
     * Builds and posts a notification. Tapping it either opens {@link UserDetailsActivity}
     * (new-customer action with a user id) or {@link NotificationActivity}.
     */
    private void showNotification(String title, String body, String action,
                                  String userId, String imeiNo) {
        // The action must equal "new_customer" exactly, and an id of only spaces counts as missing
        // and falls to the generic screen.
        final boolean openUser = "new_customer".equals(action) && userId != null && !userId.trim().isEmpty();

        Intent targetIntent;
        // reqCode also serves as the notification id in notify. For example, id " 42" parses after
        // trimming to 42, while "A7" fails to parse and uses "A7".hashCode() on the untrimmed
        // string.
        int reqCode;
        if (openUser) {
            targetIntent = new Intent(this, UserDetailsActivity.class);
            targetIntent.putExtra("userId", userId);
            if (imeiNo != null) targetIntent.putExtra("userImei", imeiNo);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Use a stable id derived from the userId so repeated notifications for the same
            // user overwrite each other, and different users get distinct tap targets.
            try { reqCode = Integer.parseInt(userId.trim()); }
            catch (Throwable t) { reqCode = userId.hashCode(); }
        } else {
            targetIntent = new Intent(this, NotificationActivity.class);
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Every generic notification shares code 0, so each one replaces the previous in the
            // tray and refreshes the same PendingIntent.
            reqCode = 0;
        }

        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // only there.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // The request code is part of a PendingIntent's identity, so distinct codes keep separate
        // tap targets, and FLAG_UPDATE_CURRENT replaces the extras of a matching one.
        final PendingIntent pendingIntent =
                PendingIntent.getActivity(this, reqCode, targetIntent, flags);

        String channelId = "OnlineEmi";
        // setPriority affects only pre-O devices; on O and later the channel's importance governs.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_online_emi_final)
                        .setContentTitle(Html.fromHtml(title))
                        .setContentText(Html.fromHtml(body))
                        .setAutoCancel(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only on O and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling this with an existing id keeps that channel's current settings, so repeating
            // it on each message does not reset user changes.
            notificationManager.createNotificationChannel(
                    NotificationChannelHelper.create(channelId, "Default channel", NotificationManager.IMPORTANCE_DEFAULT));
        }

        // Posting with an id already shown replaces that notification instead of adding another.
        notificationManager.notify(reqCode, notificationBuilder.build());

        // Ask a foreground screen of this app to refresh.
        if (!isInBackground(getApplicationContext())) {
            // Sent only when this package was found in a foreground process.
            Intent refresh = new Intent("NEW");
            refresh.putExtra("action", "Hi");
            sendBroadcast(refresh);
        }
    }

    /**
     * Starts as true and flips to false if any foreground process lists this app's package. The
     * loop does not stop early, so the result only reflects whether at least one match exists.
     */
    public static boolean isInBackground(Context context) {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo runningAppProcess : am.getRunningAppProcesses()) {
            if (runningAppProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : runningAppProcess.pkgList) {
                    if (activeProcess.equals(context.getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // Overwrites any earlier token under fcmTokenKey; this method sends nothing to a server.
        PrefKeys.putString(PrefKeys.getPrefs(this), PrefKeys.fcmTokenKey, token);
    }
}
