/*
 * Enforces server-set play limits for the current user. requestShowUnderAgeView posts the uid and
 * package details to user_health/refresh_limit. When the reply reports a limit, a blocking dialog
 * appears at once; otherwise old alarms are cleared and AlarmManager broadcasts are set for when
 * the remaining online time runs out and when a login window closes. AlarmBroadcastReceiver
 * reaches this class through alarmListener, which, like the reply handling, posts a numeric code
 * to UnderAgeHandler, and each code picks a showDialog variant. The reply values kept in
 * aliveFlag, isBind and the two messages are read later, when those alarms fire.
 */
package com.elnorix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elnorix.certification.CertificationCallback;
import com.elnorix.certification.RealNameDialog;
import com.elnorix.timeBroadcast.AlarmBroadcastReceiver;
import com.elnorix.util.HttpRequester;
import com.elnorix.util.HttpResponseHandler;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UnderAgeManager {
    private static UnderAgeManager instance;
    private Activity activity;
    private LoginLimitListener loginLimitListener;
    /**
     * Copied from the reply's "alive" field; only the exact text "false" stops the alive alarm,
     * and a missing field gives "", which leaves it running.
     */
    private String aliveFlag = "true";
    private String underAgeMessage;
    private String loginLimitMessage;
    private UnderAgeHandler handler;
    private UnderAgeDialog dialog;
    private UnderAgeTimer aliveTimer;
    private UnderAgeAliveReporter aliveReporter;
    /**
     * Kept from earlier replies when a reply has no bind_idcard field.
     */
    private boolean isBind; //是否绑定过实名信息

    /**
     * A call with another Activity builds a fresh manager and drops the previous one's handler,
     * dialog and timer.
     */
    public static UnderAgeManager getInstance(Activity activity) {
        if (instance == null || instance.activity != activity)
            synchronized (UnderAgeManager.class) {
                if (instance == null || instance.activity != activity) {
                    instance = new UnderAgeManager(activity);
                }
            }
        return instance;
    }

    /**
     * The handler, dialog and timer are created inside runOnUiThread, so the Handler is bound to
     * the main thread's looper; when this runs off the main thread, they stay null until that
     * Runnable has run.
     */
    public UnderAgeManager(final Activity activity) {
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handler = new UnderAgeHandler();
                dialog = new UnderAgeDialog(activity);
                aliveTimer = new UnderAgeTimer(activity);
            }
        });

    }


    /**
     * isLimit only decides whether the listener hears "not limited"; a limited reply never calls
     * the listener.
     */
    public void requestShowUnderAgeView(String uid, final LoginLimitListener loginLimitListener, final boolean isLimit) {
        this.loginLimitListener = loginLimitListener;
        String package_code = SDKSettings.package_code;
        String channelId = SDKSettings.channelId;
        HashMap<String, String> params = new HashMap<>();
        params.put("package_code", package_code);
        params.put("channel_code", channelId);
        params.put("uid", uid);
        params.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
        params.put("system", "android");
        //第一步，创建HttpResponseHandler对象，接收并处理返回消息
        HttpResponseHandler rsh = new HttpResponseHandler(null, activity.getString(ResourceUtil.getStringId(activity, "elnorix_underage_limit"))) {
            @Override
            public void onSuccess(int state, String msg) {
                Log.i("SHLog", "onSuccess code=" + state + "---message= " + msg);
                // Only state 0 is parsed; any other state, and onError, leave all fields
                // unchanged.
                if (state == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        boolean limit = jsonObject.optBoolean("limit");
                        aliveFlag = jsonObject.optString("alive", "");
                        int onLineTimeLimit = jsonObject.optInt("online_time_limit");
                        int todayAlive = jsonObject.optInt("today_alive");
                        String message = jsonObject.optString("message", "");

                        if (msg.contains("bind_idcard")) {
                            // The nested object is re-parsed from its text; if bind_idcard is not
                            // an object, the JSONException skips everything after this point.
                            JSONObject obj = new JSONObject(jsonObject.optString("bind_idcard", ""));
                            isBind = obj.optBoolean("is_bind");
                        }

                        underAgeMessage = message;
                        // Sends 1 when bound and 0 when not, so UnderAgeHandler shows the matching
                        // dialog on the main thread.
                        if (limit) {
                            if (isBind) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(0);
                            }
                        } else {
                            if (loginLimitListener != null && isLimit)
                                loginLimitListener.isLoginLimit(false);
                            // Clearing first leaves only the alarms set by this reply; the alive
                            // alarm is cleared only when aliveFlag is "false".
                            cancelAlarms(activity);
                            // Example: online_time_limit 3600 and today_alive 3000 set the dialog
                            // alarm 600 s plus a 5 s margin from now; a limit of 0 sets nothing.
                            if (onLineTimeLimit > 0)
                                scheduleDialogAlarm(onLineTimeLimit, todayAlive);
                        }

                        if (msg.contains("login_limit")) {
                            JSONObject loginLimitObject = new JSONObject(jsonObject.optString("login_limit", ""));
                            // max is compared in epoch seconds and defaults to now when absent,
                            // which gives leftTime 0 and no alarm. Example: max = now + 120 sets
                            // the sleep alarm 120 s ahead.
                            long now = System.currentTimeMillis() / 1000;
                            long max = loginLimitObject.optLong("max", now);
                            loginLimitMessage = loginLimitObject.optString("message", "");
                            long leftTime = max - now;
                            Log.i("SHLog", (now - max) + "还剩" + leftTime + "秒当前时间 = " + now + "\\n限制时间=" + max);
                            if (leftTime > 0)
                                scheduleSleepAlarm(leftTime);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int state, String msg) {
            }

        };
        //第二步，发送http请求，并获取返回的消息
        HttpRequester.doPostAsync(2, "user_health/refresh_limit", params, rsh);
    }

    /**
     * Turns the numeric codes into dialogs on the main thread: 0 and 1 come from a limited reply
     * (unbound, bound), 2 and 3 from the online-time alarm (bound, unbound), and 4 from the
     * login-window alarm, which alone uses loginLimitMessage and skips the alive report.
     */
    private class UnderAgeHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity != null)


                switch (msg.what) {

                    // 已达限制，未实名认证
                    case 0:
                        showDialog(false, activity, true, true, underAgeMessage);
                        break;
                    // 已达限制，已实名认证
                    case 1:
                        showDialog(true, activity, true, true, underAgeMessage);

                        break;
                    //isBind=true，limit=false
                    case 2:
                        showDialog(true, activity, false, true, underAgeMessage);
                        break;
                    case 3:
                        showDialog(false, activity, false, true, underAgeMessage);
                        break;
                    case 4:
                        showDialog(true, activity, false, false, loginLimitMessage);
                        break;

                }
        }

    }


    /**
     * Callback registered on the AlarmBroadcastReceiver singleton; it forwards alarm broadcasts
     * here and reads isBind when the alarm fires, not when it was set.
     */
    AlarmBroadcastReceiver.UnderAgeCallback alarmListener = new AlarmBroadcastReceiver.UnderAgeCallback() {
        @Override
        public void sendAlive() {
            aliveTimer.requestUnderAgeAlive("600", SDKSettings.uid);
        }

        @Override
        public void showSleepDialog() {
            handler.sendEmptyMessage(4);
        }

        @Override
        public void showUnderAgeDialog() {
            Log.i("SHLog", "showUnderAgeDialog");
            if (isBind) {
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(3);
            }
        }
    };

    /**
     * isRealDialog switches the dialog to its real-name view, isLimit is carried into a rerun of
     * the limit request after successful verification, and isSend triggers the alive report. The
     * dialog is shown only while the Activity is not finishing.
     */
    public void showDialog(boolean isRealDialog, final Activity activity, final boolean isLimit, boolean isSend, String message) {
        if (aliveTimer != null) {
            if (aliveFlag.equals("false")) {
                aliveTimer.cancelAlarm();
            }
        }

        if (isRealDialog)
            dialog.setRealDialogView(activity);
        dialog.setMessage(message);
        if (!activity.isFinishing())
            dialog.show();

        dialog.setOnMyDialogClickListener(new UnderAgeDialog.OnDialogClickListener() {
            @Override
            public void onCancelClick(Dialog dialog) {
                // Cancel ends the Activity and then the whole process, so play cannot continue
                // past the dialog.
                activity.finish();
                System.exit(0);
            }

            @Override
            public void onConfirmClick(Dialog dialog) {
                RealNameDialog realNameDialog = new RealNameDialog(activity);
                realNameDialog.setForceView();
                realNameDialog.setCertificationCallback(new CertificationCallback() {
                    @Override
                    public void onSuccess() {
                        // Uses a new manager rather than getInstance, so the stored singleton is
                        // not replaced; it repeats the limit check for the same uid with the
                        // original listener and isLimit.
                        UnderAgeManager underAgeManager = new UnderAgeManager(activity);
                        underAgeManager.requestShowUnderAgeView(SDKSettings.uid, loginLimitListener, isLimit);
                    }

                    @Override
                    public void onCancelClick() {
                    }
                });
            }
        });

        // Runs even when the dialog was not shown because the Activity was finishing.
        if (isSend) {
            aliveReporter = new UnderAgeAliveReporter();
            aliveReporter.finishUnderAgeAlive(activity, SDKSettings.uid);

        }
    }


    //在线保护倒计时结束时dialog开始倒计时
    private void scheduleDialogAlarm(int time, int todayAlive) {
        // Starts the alive timer, then sets the dialog alarm for the online time left. Request
        // code 111 and action underAgeDialog must match those in cancelAlarms, or that method
        // cannot cancel it.
        aliveTimer.aliveTimer("600", alarmListener);
        int firstTime = time - todayAlive;
        Log.i("SHLog", "实名框剩余" + firstTime + "秒");
        AlarmBroadcastReceiver.getInstance().setUnderAgeCallback(alarmListener);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent sender;
        // FLAG_IMMUTABLE is set for apps targeting M or later, since newer platforms reject a
        // PendingIntent that has no mutability flag.
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
            sender = PendingIntent.getBroadcast(activity, 111, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            sender = PendingIntent.getBroadcast(activity, 111, intent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // setExact is used from KitKat on because set() may be deferred or batched there; a
            // firstTime of -5 or less gives a time in the past, which AlarmManager fires at once.
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (firstTime * 1000) + 5 * 1000L, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (firstTime * 1000) + 5 * 1000L, sender);
        }
    }

    /**
     * Rebuilds the three PendingIntents with the same actions, request codes 111, 222 and 333 and
     * flags used when scheduling, since AlarmManager only cancels an alarm whose PendingIntent
     * matches.
     */
    public void cancelAlarms(Activity context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class).setAction("underAgeDialog");
        PendingIntent sender;
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
            sender = PendingIntent.getBroadcast(context, 111, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            sender = PendingIntent.getBroadcast(context, 111, intent, 0);

        Intent intent2 = new Intent(context, AlarmBroadcastReceiver.class).setAction("underAgeAlive");
        PendingIntent sender2;
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
            sender2 = PendingIntent.getBroadcast(context, 222, intent2, PendingIntent.FLAG_IMMUTABLE);
        else
            sender2 = PendingIntent.getBroadcast(context, 222, intent2, 0);

        Intent intent3 = new Intent(context, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent sender3;
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
            sender3 = PendingIntent.getBroadcast(context, 333, intent3, PendingIntent.FLAG_IMMUTABLE);
        else
            sender3 = PendingIntent.getBroadcast(context, 333, intent3, 0);

        if (sender != null) {
            Log.i("SHLog", "cancel underAgeDialog alarm");
            am.cancel(sender);
        }
        // The alive alarm under code 222 stays set unless the last reply set alive to "false".
        if (sender2 != null && aliveFlag.equals("false")) {
            Log.i("SHLog", "cancel underAgeAlive alarm");
            am.cancel(sender2);
        }
        if (sender3 != null) {
            Log.i("SHLog", "cancel underAgeSleepTime alarm");
            am.cancel(sender3);
        }
    }

    //弹出服务器休眠
    private void scheduleSleepAlarm(long time) {
        // time is in seconds and is multiplied as a long, and unlike the dialog alarm no 5 s
        // margin is added. Action underAgeSleepTime with code 333 pairs with the third cancel in
        // cancelAlarms.
        AlarmBroadcastReceiver.getInstance().setUnderAgeCallback(alarmListener);
        Intent intent = new Intent(activity, AlarmBroadcastReceiver.class).setAction("underAgeSleepTime");
        PendingIntent sender;
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
            sender = PendingIntent.getBroadcast(activity, 333, intent, PendingIntent.FLAG_IMMUTABLE);
        else
            sender = PendingIntent.getBroadcast(activity, 333, intent, 0);
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, sender);
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + time * 1000, sender);
        }
    }
}
