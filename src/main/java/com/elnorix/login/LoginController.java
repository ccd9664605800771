/*
 * Handles actions that affect the whole session of one Activity. logOut clears the stored uid and
 * token and closes the SDK dialogs, the anti-addiction alarms and the windows under FloatConfig.
 * handleActivityResult opens the dialog named by a returning page, and onDestroy removes the
 * windows of both floating window controllers. onStop starts the return reminder broadcast when
 * push is turned on in the preferences.
 */
package com.elnorix.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;

import com.elnorix.DialogViewManager;
import com.elnorix.FloatConfig;
import com.elnorix.FloatWindowState;
import com.elnorix.UnderAgeManager;
import com.elnorix.UnderAgeTimer;
import com.elnorix.pushBroadcast.BroadcastScheduler;
import com.elnorix.util.SDKConstant;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;

/**
 * 聚合登录的会话控制: 登出, 生命周期, 悬浮窗页面返回
 */
public class LoginController {
    private Activity activity;

    public LoginController(Activity activity) {
        this.activity = activity;
    }

    /**
     * 登出: 清除会话, 关闭sdk的弹窗和防沉迷闹钟
     */
    public void logOut() {
        SDKSettings.uid = null;
        SDKSettings.token = null;
        DialogViewManager.getInstance().dismissAllDialogView();
        // Both alarm sets are cancelled: those of UnderAgeManager and the underAgeAlive heartbeat;
        // a fresh UnderAgeTimer is enough because cancelling matches by intent, not by object.
        UnderAgeManager.getInstance(activity).cancelAlarms(activity);
        new UnderAgeTimer(activity).cancelAlarm();
        // Only the FloatConfig controller is cleared at logout; the FloatWindowState controller's
        // windows stay until onDestroy.
        if (FloatConfig.getCONTROLLER() != null) {
            FloatConfig.getCONTROLLER().removeAllWindow();
        }
    }

    /**
     * 用户中心页面返回(101/102): 打开页面指定的弹窗
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        SHLog.i("handleActivityResult " + requestCode + " " + resultCode);
        // All three conditions must hold, both codes matching and data present; any other result
        // is ignored here.
        if (requestCode == SDKConstant.WEB_H5_REQUEST_SWITCH_ANY_REQUEST_CODE && resultCode == SDKConstant.WEB_H5_REQUEST_SWITCH_ANY_RESPONSE_CODE && data != null) {
            String anyView = data.getStringExtra("anyView");
            if (anyView != null && !anyView.isEmpty()) {
                DialogViewManager.getInstance().startDialogViewWithViewName(activity, anyView);
            }
        }
    }

    public void dispatchTouchEvent(MotionEvent event) {
    }

    public void onDestroy() {
        if (FloatWindowState.getCONTROLLER() != null) {
            FloatWindowState.getCONTROLLER().removeAllWindow();
        }
        if (FloatConfig.getCONTROLLER() != null) {
            FloatConfig.getCONTROLLER().removeAllWindow();
        }
    }

    /**
     * 退到后台: 开启回归提醒
     */
    public void onStop() {
        // The flag is stored as text, so only the exact string "true" starts the broadcast; a
        // missing key reads as "".
        String isPush = activity.getSharedPreferences("elnorix", Context.MODE_PRIVATE).getString("isPush", "");
        if (isPush.equals("true")) {
            BroadcastScheduler.startBroadcast(true, activity);
        }
    }
}
