/*
 * Quick-login popup that shows the saved account name and logs in with the saved credentials after
 * 1.5 seconds unless the user taps switch user. The timer task calls LoginPresenter2.userLogin and
 * hides the popup. The result comes back to receiveUserLogin, which follows the same sequence as
 * LoginDialog: under-age check, saving the account, then the SDK callback. Switching user cancels
 * the timer and opens LoginDialog when a name is saved, or a registration dialog when none is.
 * username and password are read from preferences in onConvertView and used both for the request
 * and for saving the account afterwards.
 */
package com.elnorix.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorix.DialogViewManager;
import com.elnorix.LoginLimitListener;
import com.elnorix.NXBAdvertise.AdvertiseManager;
import com.elnorix.RegisterDialog;
import com.elnorix.RegisterPhoneDialog;
import com.elnorix.UnderAgeManager;
import com.elnorix.base.BaseDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.UserDbHelper;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快登dialog.
 */
public class QuickLoginDialog extends BaseDialog<UserLoginListener, LoginPresenter2> implements UserLoginListener {
    private TextView accountTipText;
    private TextView switchUserText;
    private String username;
    private String password;
    private UnderAgeManager underAgeManager;
    /**
     * Runs the single automatic login; switch user cancels it.
     */
    private Timer autoLoginTimer;
    /**
     * While true, the key listener swallows the back key; it is set true at setup and false when
     * switching user.
     */
    private boolean canDismiss = false;
    private AdvertiseManager advertiseManager = null;

    public QuickLoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "elnorix_dialog"));
    }

    /**
     * 登陆接口返回.
     */
    @Override
    public void receiveUserLogin(int code, String message) {
        SHLog.i("receiveUserLogin==code==" + code);
        if (code == 0) {//登录成功
            try {
                // A missing uid, tokenid or uname throws here and is only printed, so no callback
                // reaches the game in that case.
                JSONObject result = new JSONObject(message);
                String uid = result.getString("uid");
                final String loginTime = System.currentTimeMillis() + "";
                final String tokenid = result.getString("tokenid");
                final String userName = result.getString("uname");
                Boolean isRegister = result.optBoolean("is_register", false);

                final String lbTitle = result.optString("lb_title");
                final String lbContent = result.optString("lb_content");
                SDKSettings.uid = uid;
                SDKSettings.token = tokenid;
                underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
                // Everything after the under-age request waits for its isLoginLimit callback.
                underAgeManager.requestShowUnderAgeView(SDKSettings.uid, new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLimit) {
                            SDKEntry.getSdkInstance().loggedIn = true;

                            //更改为登录成功的帐号密码
                            SharedPreferences account_sp = getViewContext().getSharedPreferences("elnorix", getViewContext().MODE_PRIVATE);
                            //使用sp保存登陆帐号密码
                            SharedPreferences.Editor editor = account_sp.edit();
                            // Preferences store the server's uname, while saveAccount below is
                            // passed the username field read from preferences.
                            editor.putString("username", userName);
                            editor.putString("password", password);
                            editor.putString("isPush", "true");
                            editor.commit();

                            // The table row uses the preference-loaded username and the type value
                            // "1".
                            saveAccount(username, password, loginTime, "1");
                            dismissDialogView();
                            advertiseManager = AdvertiseManager
                                    .defaultManager(getViewContext());
                            advertiseManager.login((Activity) getViewContext());
                            //返回参数
                            JSONObject j = new JSONObject();
                            try {
                                j.put("uid", uid);
                                j.put("token", tokenid);
                                j.put("lb_title", lbTitle);
                                j.put("lb_content", lbContent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, j.toString());
                    }
                },true);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        } else {//登录失败
            // Failure path: shows the server text, reports it to the game and clears the logged-in
            // flag.
            ToastUtil.show(getViewContext(), message);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, message);
            SDKEntry.getSdkInstance().loggedIn = false;
        }
    }

    /**
     * 切换用户.
     */
    private void goToLoginOrRegister() {
        // An empty saved username leads to registration (phone or plain, chosen by
        // isPhoneRegister); any saved name leads to the full LoginDialog.
        if (Utils.getSharedPreferences(getViewContext(), "elnorix", "username").equals("")) { //无保存账号
            if (SDKSettings.isPhoneRegister) {
                DialogViewManager.getInstance().startDialogView(getViewContext(), RegisterPhoneDialog.class);
            } else {
                DialogViewManager.getInstance().startDialogView(getViewContext(), RegisterDialog.class);
            }
        } else { //有保存账号
            DialogViewManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_quick_login_auto921_dialog");
    }

    @Override
    protected LoginPresenter2 createPresenter() {
        return new LoginPresenter2();
    }

    @Override
    protected void onConvertView(final ViewDialog dialogView) {
        // Centers the window horizontally, sizes it to its content and sets a y offset of minus
        // 38% of the display height. On a 1920-pixel-tall display, h is (int) 729.6 = 729, so p.y
        // is -729.
        Window dialogWindow = getDialogView().getWindow();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL);
        p.width = WindowManager.LayoutParams.WRAP_CONTENT;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int h = (int) (0.38 * ((Activity) getViewContext()).getWindowManager().getDefaultDisplay().getHeight());
        p.y = -h;
        dialogWindow.setAttributes(p);

        switchUserText = (TextView) dialogView.getView(ResourceUtil.getId(getViewContext(), "tv_swtich_user"));
        accountTipText = (TextView) dialogView.getView(ResourceUtil.getId(getViewContext(), "tv_account_logining_tip"));
        //获取SharedPreferences对象
        Context ctx = getViewContext();
        SharedPreferences sp = ctx.getSharedPreferences("elnorix", ctx.MODE_PRIVATE);
        username = sp.getString("username", "");
        // These saved values drive both the displayed name and the automatic login.
        password = sp.getString("password", "");

        canDismiss = true;
        accountTipText.setText(username);
        getDialogView().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes the first back press while canDismiss is true; repeated events and
                // presses after switching user fall through to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && canDismiss) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        // After 1500 ms the task runs on the timer's own thread, not the UI thread.
        autoLoginTimer = new Timer();
        autoLoginTimer.schedule(new TimerTask() {
            @Override
            public void run() { // automatically login
                // Prepares a Looper on the timer thread before calling the presenter and UI
                // helpers; Looper.loop then keeps that thread processing messages instead of
                // returning.
                Looper.prepare();
                presenter.userLogin(getViewContext(), username, password);
                // The popup is hidden, not dismissed, while the login request is pending.
                hideDialogView();
                Looper.loop();
            }
        }, 1500);
        if (switchUserText != null) {
            switchUserText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling first stops the automatic login if it has not yet run.
                    autoLoginTimer.cancel();
                    canDismiss = false;
                    goToLoginOrRegister();
                    dismissDialogView();
                }
            });
        }
    }

    /**
     * Same delete-then-insert as in LoginDialog: one row per name, with values escaped by doubling
     * single quotes.
     */
    private void saveAccount(String username, String password, String loginTime, String type) {
        UserDbHelper helper = new UserDbHelper(getViewContext());
        String deleteFormat = "delete from user where name = '%s'";
        String deleteSql = String.format(deleteFormat, escapeSql(username));
        String insertSql = "insert into user(name,pwd,time,realname) values('%s','%s','%s','%s')";
        insertSql = String.format(insertSql, escapeSql(username), escapeSql(password), escapeSql(loginTime), escapeSql(type));
        helper.executeSql(deleteSql);
        helper.executeSql(insertSql);
    }

    // 转义单引号，防止拼接SQL出错
    private static String escapeSql(String value) {
        // A null value passes through unchanged.
        return value == null ? null : value.replace("'", "''");
    }
}
