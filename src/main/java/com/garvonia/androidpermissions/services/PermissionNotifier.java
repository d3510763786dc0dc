/*
 * Builds and posts notifications that open a given activity when tapped and fire a supplied
 * PendingIntent when dismissed. build only returns the Notification, and the caller then passes it
 * to show with a tag and id, which go straight to NotificationManager.
 */
package com.garvonia.androidpermissions.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class PermissionNotifier {

    private final Context context;
    private final NotificationManager manager;

    public PermissionNotifier(Context context) {
        this(context, (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private PermissionNotifier(Context context, NotificationManager manager) {
        this.context = context;
        this.manager = manager;
    }

    public Notification build(String title, String body, Intent activityIntent, PendingIntent deletePendingIntent) {
        // The body's hash serves as request code, so notifications with different bodies get
        // distinct PendingIntents instead of sharing one; FLAG_ONE_SHOT lets each be used only
        // once.
        PendingIntent contentPendingIntent = PendingIntent.getActivity(context, body.hashCode(), activityIntent,
                PendingIntent.FLAG_ONE_SHOT
        );

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "android-permissions")
                    .setContentTitle(title)
                    .setContentText(body)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.mipmap.sym_def_app_icon)
                    .setContentIntent(contentPendingIntent);

            builder.setDeleteIntent(deletePendingIntent);

            // BigTextStyle lets the whole body show when the notification is expanded, while the
            // collapsed view keeps the single-line text.
            return new NotificationCompat.BigTextStyle(builder)
                    .bigText(body)
                    .setBigContentTitle(title)
                    .build();
    }

    public void show(String tag, int id, Notification notification) {
        manager.notify(tag, id, notification);
    }

}
