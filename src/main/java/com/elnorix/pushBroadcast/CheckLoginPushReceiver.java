/*
 * Receives the reminder broadcast scheduled by BroadcastScheduler and turns its "pushMsg" extra
 * into a status-bar notification. The notification is titled with the app's label, uses the app
 * icon from Utils, and opens the app's launch activity when tapped. Before posting, it also passes
 * "elnorix", "isPush" and "true" to Utils.setSharedPreferences. Every notification uses id 2, so a
 * newer reminder replaces the one still shown.
 */
package com.elnorix.pushBroadcast;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.elnorix.util.Utils;

public class CheckLoginPushReceiver extends BroadcastReceiver {
    /**
     * Set just before posting; refers to the last manager used.
     */
    public NotificationManager notificationManager;
    /**
     * Stored in onReceive and later used in showNotification to look up the notification service.
     */
    Context context;

    @Override
    public void onReceive(Context c, Intent intent) {
        // Guards against null input, as the later calls would fail on either.
        if (c == null || intent == null) {
            return;
        }
        context = c;

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String pushMsg = bundle.getString("pushMsg");
            // Empty or missing messages are dropped without a notification.
            if (!TextUtils.isEmpty(pushMsg)) {
                showNotification(pushMsg, c);
            }
        }
    }

    /**
     * On any exception while building the launch intent or the notification, it returns quietly
     * without posting.
     */
    private void showNotification(String message, Context context) {
        int resId = Utils.getAppIcon(context);
        Notification.Builder builder = new Notification.Builder(context);
        // From Android O a notification must belong to a channel, so the channel is created (or
        // refreshed) and assigned on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("elnorix_push", "回归提醒", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId("elnorix_push");
        }

        builder.setSmallIcon(resId);
        builder.setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        builder.setContentText(message);
        builder.setTicker(message);
        // Only sound is requested from the defaults; vibration and lights are not.
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);

        Notification notification = null;
        PendingIntent pendingIntent = null;

        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // Runs before the notification is built, so this preference is written even if
            // building fails afterwards.
            Utils.setSharedPreferences("elnorix", "isPush", "true", context);

            // Targets from M on get an immutable PendingIntent; older targets pass no flags.
            if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

            } else {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

            }

            builder.setContentIntent(pendingIntent);

            // build() exists from Jelly Bean; getNotification() covers Honeycomb up to it. Below
            // Honeycomb notification stays null and nothing is posted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.build();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = builder.getNotification();
            }
        } catch (Exception e) {
        }
        // Reached with null after any caught exception or on very old releases.
        if (notification == null) {
            return;
        }

        // Overwrites the whole flags field, so only auto-cancel remains set.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means each reminder replaces the previous one instead of stacking.
        this.notificationManager.notify(2, notification);

    }
}
