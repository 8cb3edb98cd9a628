/*
 * Creates a NotificationChannel, a class that exists only from Android API level 26 on.
 */
package compat;

import android.app.NotificationChannel;

public abstract class NotificationChannelHelper {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }
}
