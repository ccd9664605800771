/*
 * Schedules a one-shot alarm that broadcasts the underAgeAlive action to AlarmBroadcastReceiver
 * after a given delay, registers the callback on the receiver's shared instance, and sends single
 * heartbeat POSTs to user_health/alive. aliveTimer and cancelAlarm build their PendingIntent
 * through the same helper, so cancelAlarm matches the alarm that aliveTimer set. The Activity
 * given to the constructor is the context for the intent, the alarm service and the string
 * resources.
 */
package com.elnorix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.elnorix.timeBroadcast.AlarmBroadcastReceiver;
import com.elnorix.util.HttpRequester;
import com.elnorix.util.HttpResponseHandler;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

import java.util.HashMap;

/**
 * 防沉迷在线心跳：定时触发 AlarmBroadcastReceiver 的 underAgeAlive，
 * 由回调 sendAlive() 向服务器上报在线时长（user_health/alive）.
 */
public class UnderAgeTimer {
    /**
     * The action, the receiver class and ALIVE_REQUEST_CODE together identify the PendingIntent;
     * changing any of them makes cancelAlarm miss alarms set under the old values.
     */
    private static final String ACTION_ALIVE = "underAgeAlive";
    private static final int ALIVE_REQUEST_CODE = 222;
    private Activity activity;

    public UnderAgeTimer(Activity activity) {
        this.activity = activity;
    }

    private PendingIntent alivePendingIntent() {
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction(ACTION_ALIVE);
        // The flag depends on the app's target SDK, not on the device's version; below M no flags
        // are passed.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            return PendingIntent.getBroadcast(activity, ALIVE_REQUEST_CODE, intent, PendingIntent.FLAG_IMMUTABLE);
        }
        return PendingIntent.getBroadcast(activity, ALIVE_REQUEST_CODE, intent, 0);
    }

    /**
     * 开始心跳：seconds 秒后第一次上报，之后由 AlarmBroadcastReceiver 每 10 分钟重复.
     */
    public void aliveTimer(String seconds, AlarmBroadcastReceiver.UnderAgeCallback callback) {
        // seconds is parsed as a whole decimal number, so "30" gives a 30000 ms delay; a null or
        // non-numeric string throws NumberFormatException before anything is scheduled.
        long delay = Long.parseLong(seconds) * 1000L;
        // The callback goes to the receiver's shared instance and replaces any callback set
        // earlier.
        AlarmBroadcastReceiver.getInstance().setUnderAgeCallback(callback);
        PendingIntent sender = alivePendingIntent();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Log.i("SHLog", "underAgeAlive alarm after " + delay / 1000 + "s");
        // From KitKat on, set may be delivered late, so setExact is used; RTC_WAKEUP counts in
        // wall clock time, so changing the device clock moves the trigger.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, sender);
        }
    }

    /**
     * 上报一次在线心跳.
     *
     * @param time 本次上报的在线时长（秒）
     * @param uid  用户id
     */
    public void requestUnderAgeAlive(String time, String uid) {
        // uid and time are sent unchanged; only sdk_ver is passed through Utils.toURLEncoded.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("package_code", SDKSettings.package_code);
        params.put("channel_code", SDKSettings.channelId);
        params.put("uid", uid);
        params.put("ifa", SDKSettings.imei);
        params.put("time", time);
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");

        // Both outcomes are only logged, so a failed heartbeat changes no state here.
        HttpResponseHandler responseHandler = new HttpResponseHandler(null,
                activity.getString(ResourceUtil.getStringId(activity, "elnorix_underage_limit"))) {
            @Override
            public void onSuccess(int code, String message) {
                Log.i("SHLog", "user_health/alive onSuccess code=" + code + "---message= " + message);
            }

            @Override
            public void onError(int code, String message) {
                Log.i("SHLog", "user_health/alive onError code=" + code + "---message= " + message);
            }
        };
        HttpRequester.doPostAsync(2, "user_health/alive", params, responseHandler);
    }

    /**
     * 停止心跳.
     */
    public void cancelAlarm() {
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        Log.i("SHLog", "cancel underAgeAlive alarm");
        // A new PendingIntent with the same action, class and request code matches the scheduled
        // one, so the alarm is cancelled even though a new object is built.
        am.cancel(alivePendingIntent());
    }
}
