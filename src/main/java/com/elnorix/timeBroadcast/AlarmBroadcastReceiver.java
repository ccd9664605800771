/*
 * Dispatches three broadcast actions to one static UnderAgeCallback. "underAgeDialog" and
 * "underAgeSleepTime" each only trigger a dialog. "underAgeAlive" sends a heartbeat and then
 * re-arms itself with an alarm that carries the same intent. The callback must be set with
 * setUnderAgeCallback before broadcasts arrive. Without it, every action is ignored and the
 * heartbeat chain stops.
 */
package com.elnorix.timeBroadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

    public static AlarmBroadcastReceiver instance;
    /**
     * Static, so whichever receiver instance the system delivers a broadcast to sees the callback
     * that was set through the singleton.
     */
    private static UnderAgeCallback listener;

    /**
     * 单例
     */
    public static AlarmBroadcastReceiver getInstance() {
        // Lazy creation with double-checked locking: the outer check skips the lock once the
        // instance exists, and the inner check stops two threads from both creating one.
        if (instance == null) {
            synchronized (AlarmBroadcastReceiver.class) {
                if (instance == null) {
                    instance = new AlarmBroadcastReceiver();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.i("SHLog", "action = " + action);
        if ("underAgeDialog".equals(action)) {
            if (listener != null) {
                listener.showUnderAgeDialog();
            }
        } else if ("underAgeAlive".equals(action)) {
            if (listener != null) {
                listener.sendAlive();
                //10分钟后再发消息心跳
                PendingIntent pendingIntent;
                if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                    // Reusing request code 222 with the received intent gives a matching
                    // PendingIntent on each re-arm, so the new alarm replaces any pending one
                    // instead of stacking.
                    pendingIntent = PendingIntent.getBroadcast(context, 222, intent, PendingIntent.FLAG_IMMUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(context, 222, intent, 0);
                }
                AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 10 * 1000 * 60 = 600000 ms, ten minutes from now. setExact is used from
                    // KitKat on because plain set may be batched and delayed there.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000 * 60, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10 * 1000 * 60, pendingIntent);
                }

            }
        } else if ("underAgeSleepTime".equals(action)) {
            if (listener != null) {
                listener.showSleepDialog();
            }
        }
    }

    public void setUnderAgeCallback(UnderAgeCallback alarmListener) {
        listener = alarmListener;
    }

    public interface UnderAgeCallback {
        void showUnderAgeDialog();

        void showSleepDialog();

        void sendAlive();
    }
}
