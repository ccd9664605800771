/*
 * Registration dialog with two tabs: tab 0 registers an account from a password and tab 1
 * registers by phone number, SMS code and password. Button taps go to RegisterPresenter2, and its
 * results come back through the RegisterView receive methods. The phone path is a chain: a code
 * request starts a 60-second countdown, the code check returns a token, the token and password
 * finish registration, and that result starts a login. Both successful paths run UnderAgeManager,
 * then store the credentials in the "elnorix" preferences and the user table, close the dialog,
 * and report uid and token through the SDK login callback.
 */
package com.elnorix;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.elnorix.NXBAdvertise.AdvertiseManager;
import com.elnorix.base.BaseDialog;
import com.elnorix.login.LoginDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.usercenter.NoticeDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.UserDbHelper;
import com.elnorix.util.widget.ViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialog extends BaseDialog<RegisterView,RegisterPresenter2> implements RegisterView, View.OnClickListener,TabHost.OnTabChangeListener {


    private TextView getCodeText;//获取验证码的按钮
    private EditText mobileInput;
    private EditText verifyCodeInput;
    private EditText passwordInput;
    private EditText mobilePasswordInput;
    private Button loginButton;
    private CheckBox agreementCheckBox;
    private ImageButton closeButton;
    private ImageButton backButton;
    private TabHost tabHost;
    /**
     * This is the token returned by the code check in receiveUserPhoneRegist, which passes it on
     * to userPhoneFinishRegist.
     */
    private String phoneToken;
    /**
     * A new manager replaces this one each time a login or an account registration succeeds.
     */
    private UnderAgeManager underAgeHelper;

    @Override
    protected int getLayoutId() {
        // Layouts and view ids in this class are looked up by name through ResourceUtil rather
        // than by R constants.
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_new_registration_view");
    }

    @Override
    protected RegisterPresenter2 createPresenter() {
        return new RegisterPresenter2();
    }

    public RegisterDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "elnorix_dialog"));
    }

    @Override
    protected void onConvertView(ViewDialog viewDialog) {
        Context context = getViewContext();

        mobileInput = (EditText) viewDialog.getView(ResourceUtil.getId(context, "mobile"));
        mobilePasswordInput = (EditText) viewDialog.getView(ResourceUtil.getId(context, "mobile_password"));
        passwordInput = (EditText) viewDialog.getView(ResourceUtil.getId(context, "password"));
        agreementCheckBox = (CheckBox) viewDialog.getView(ResourceUtil.getId(context, "checkBox"));
        loginButton = (Button) viewDialog.getView(ResourceUtil.getId(context, "login"));
        getCodeText = (TextView) viewDialog.getView(ResourceUtil.getId(context, "get_verify_code"));
        verifyCodeInput = (EditText) viewDialog.getView(ResourceUtil.getId(context, "verify_code"));
        closeButton = (ImageButton) viewDialog.getView(ResourceUtil.getId(context, "close"));
        backButton = (ImageButton) viewDialog.getView(ResourceUtil.getId(context, "back"));

        TextView agreementHint = (TextView) viewDialog.findViewById(ResourceUtil.getId(context, "agreement_hint"));
        String target = "同意注册条款";
        SpannableStringBuilder span = new SpannableStringBuilder(target);
        // The first two characters are black, and characters 2 to 6 (the last four of the six) are
        // orange and underlined. The end index 6 equals the string length, so the text and the
        // span bounds must change together.
        span.setSpan(new ForegroundColorSpan(0xFF000000), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#ff6d19")), 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span.setSpan(new UnderlineSpan(), 2, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementHint.setText(span);

        loginButton.setOnClickListener(this);
        getCodeText.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The back key and outside taps do not close the dialog. The close and back buttons reopen
        // LoginDialog instead.
        setCancelable(false);
        initTabs(viewDialog);
    }

    private void submitPhoneRegist() {

        // Both submit methods stop at the agreement checkbox before reading any input, so nothing
        // is sent until the box is ticked.
        if (!agreementCheckBox.isChecked()) {
            ToastUtil.show(getViewContext(), "请先同意条款");
            return;
        }
        String mobileNumber = mobileInput.getText().toString();
        String verifyCode = verifyCodeInput.getText().toString();
        String mobilePw = mobilePasswordInput.getText().toString();

        // Only the number and code are sent at this step. The password is read later, in
        // receiveUserPhoneRegist, when the returned token finishes registration.
        presenter.userPhoneRegist(getViewContext(), mobileNumber, verifyCode);
        // 调用presenter方法
    }

    private void submitAccountRegist() {

        if (!agreementCheckBox.isChecked()) {
            ToastUtil.show(getViewContext(), "请先同意条款");
            return;
        }
        // The account tab sends an empty username with the password, and the name to store comes
        // back as uname in receiveUserRegist.
        String username = "";
        String password = passwordInput.getText().toString();

        presenter.userRegist(getViewContext(), username, password);
        // 调用presenter方法
    }

    /**
     * 倒计时计时器
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        // The timer runs 60 000 ms and ticks every 1000 ms. Integer division truncates, so 59 400
        // ms remaining shows "59s".
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeText != null) {
                    getCodeText.setText((millisUntilFinished / 1000) + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            // This restores the button to enabled with its localized label. cancelCountDown also
            // calls it directly.
            try {
                if (getCodeText != null) {
                    getCodeText.setEnabled(true);
                    getCodeText.setText(ResourceUtil.getStringId(getViewContext(), "elnorix_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private void cancelCountDown() {
        if (countDownTimer != null) {
            // onFinish is called by hand because cancel alone does not run it, and without it the
            // button would stay disabled showing the last count. cancel then stops further ticks.
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtil.getId(getViewContext(), "login")) {
            // Index 0 is the account tab and 1 is the phone tab, matching the order in which
            // initTabs adds them.
            if (tabHost.getCurrentTab() == 0) {
                submitAccountRegist();
            } else {
                submitPhoneRegist();
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "get_verify_code")) { //获取验证码
            requestRegistCode();
        } else if (id == ResourceUtil.getId(getViewContext(), "close")) { //关闭注册面板
            // Close and back do the same thing: open LoginDialog through DialogViewManager, then
            // dismiss this dialog.
            DialogViewManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDialogView();
        } else if (id == ResourceUtil.getId(getViewContext(), "back")) {
            DialogViewManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDialogView();
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // tabId is not used; the styling goes by the numeric index.
        updateTabStyles(tabHost.getCurrentTab());
    }

    @Override
    public void receiveUserGetRegistCode(int resultCode, String resultMsg) {
        SHLog.i("receiveUserGetRegistCode==code==" + resultCode + "===response==" + resultMsg);
        // Code 0 means the code was sent, so the button is disabled and set to "60s" as the
        // countdown starts. -4 shows the server message and -1 a localized failure text. Other
        // codes are only logged.
        if (resultCode == 0) {
            getCodeText.setEnabled(false);
            getCodeText.setText("60s");
            countDownTimer.start();
        } else if (resultCode == -4) {
            ToastUtil.show(getViewContext(), resultMsg);
        } else if (resultCode == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_get_phone_code_fail")));
        }
    }

    @Override
    public void receiveUserLogin(int resultCode, String resultMsg) {
        // This is the last step of the phone path, reached after receiveUserPhoneSetPwd calls
        // userLogin. The under-age request uses SDKSettings.uid, set by that method, rather than
        // the uid parsed here. The stored password comes from the phone tab's field.
        SHLog.i("receiveUserLogin==code==" + resultCode + "===response==" + resultMsg);
        if (resultCode == 0) {
            try {
                JSONObject jb = new JSONObject(resultMsg);
                final String uid = jb.getString("uid");
                final String time = "" + System.currentTimeMillis();
                final String token = jb.getString("tokenid");
                final String userName = jb.getString("uname");
                Boolean is_register = jb.optBoolean("is_register", false);

                underAgeHelper = new UnderAgeManager((Activity) getViewContext());
                // The listener body runs the same steps for either isLoginLimit value: mark the
                // SDK logged in, store credentials, record the user, close the dialog, and report
                // uid and token.
                underAgeHelper.requestShowUnderAgeView(SDKSettings.uid, new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLoginLimit) {
                        //sp存储用户名和密码
                        SDKEntry.getSdkInstance().loggedIn = true;
                        SharedPreferences sharedPreferences = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        String password = mobilePasswordInput.getText().toString();

                        editor.putString("username", userName);
                        editor.putString("password", password);
                        editor.putString("isPush", "true");
                        // apply writes asynchronously. receiveUserPhoneSetPwd and
                        // receiveUserRegist use commit, which writes before returning.
                        editor.apply();
                        saveUserRecord(userName, password, time, "1");

                        //关闭
                        dismissDialogView();

                        //回调
                        JSONObject jb_result = new JSONObject();
                        try {
                            jb_result.put("uid", uid);
                            jb_result.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, jb_result.toString());
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // On failure the caller gets the server message through onLoginCallback(false, ...)
            // and loggedIn is cleared.
            ToastUtil.show(getViewContext(), resultMsg);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, resultMsg);
            SDKEntry.getSdkInstance().loggedIn = false;
        }
    }

    @Override
    public void receiveUserPhoneRegist(int resultCode, String resultMsg) {
        SHLog.i("receiveUserPhoneRegist==code==" + resultCode + "===response==" + resultMsg);
        if (resultCode == 0) {
            // On success the result message itself is the token; it is not parsed as JSON.
            phoneToken = resultMsg;
            // Clearing the countdown makes the code button usable again while registration
            // finishes.
            cancelCountDown();
            String pwd = mobilePasswordInput.getEditableText().toString();
            String phone = mobileInput.getEditableText().toString();

            // Phone and password are read from the fields again at this point, so their current
            // contents are what get sent.
            presenter.userPhoneFinishRegist(getViewContext(), phone, pwd, phoneToken);

        } else if (resultCode == -7) {
            // -7 and -8 show the elnorix_phone_has_band and elnorix_account_has_band strings, -4
            // shows the server text, and any other code shows a generic wrong-code message.
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_phone_has_band")));
        } else if (resultCode == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_account_has_band")));
        }else if(resultCode == -4){
            ToastUtil.show(getViewContext(), resultMsg);
        } else {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_input_phone_code_fail")));
        }
    }

    @Override
    public void receiveUserPhoneSetPwd(int resultCode, String resultMsg) {
        try {
            SHLog.i("receiveUserPhoneSetPwd==code==" + resultCode + "===response==" + resultMsg);
            // The password comes from the phone tab's field, not from the reply. It is stored and
            // then used for the login below.
            String password = mobilePasswordInput.getText().toString();
            if (resultCode == 0) {
                JSONObject jb = new JSONObject(resultMsg);
                String userName = jb.getString("uname");

                SharedPreferences sharedPreferences = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // uid and token go into SDKSettings before the login request because
                // receiveUserLogin reads SDKSettings.uid.
                SDKSettings.uid = jb.optString("uid");
                SDKSettings.token = jb.optString("tokenid");

                editor.putString("username", userName);
                editor.putString("password", password);
                editor.commit();

                //获得系统时间
                String time = "" + System.currentTimeMillis();

                //用户名，密码，首次登陆时间，上次登陆时间，总登陆天数
                UserDbHelper dbHelper = new UserDbHelper(getViewContext());
                // The new row sets restime equal to time and logincount to 0. The saveUserRecord
                // call during the following login deletes rows with this name and inserts one
                // without those two columns.
                String sql = "insert into user(name,pwd,time,restime,logincount) values('" + escapeSql(userName) + "','" + escapeSql(password) + "','" + time + "','" + time + "',0)";
                dbHelper.executeSql(sql);

                // 调用完成时，走登录接口
                presenter.userLogin(getViewContext(), userName, password);
            } else if (resultCode == -4){
                ToastUtil.show(getViewContext(), resultMsg);
            } else if (resultCode == -99) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_register_fail_tip")));
            } else {
                ToastUtil.show(getViewContext(), resultMsg);
            }
        } catch (JSONException e) {
            // A reply without uname makes getString throw, so it ends up here and is shown as a
            // failure with the exception text.
            ToastUtil.show(getViewContext(), "注册失败！error=" + e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public void receiveUserRegist(int resultCode, String resultMsg, final String response) {
        // response is the full server reply, and only the -12 branch reads it.
        SHLog.i("receiveUserRegist==code==" + resultCode + "===response==" + resultMsg);


        Log.i("SHTest", "{\"action\":\"注册成功\"}");//注册成功日志
        if (resultCode == 0) {
            try {
                JSONObject jb = new JSONObject(resultMsg);
                final String uid = jb.getString("uid");
                final String time = "" + System.currentTimeMillis();
                final String token = jb.getString("tokenid");
                final String userName = jb.getString("uname");
                Boolean is_register = jb.optBoolean("is_register", false);

                // These values are set before the under-age request, which reads SDKSettings.uid.
                SDKSettings.uid = uid;
                SDKSettings.token = token;

                // A non-empty lb_title also opens NoticeDialog before the under-age step.
                if (!SDKSettings.lb_title.equals("")) {
                    DialogViewManager.getInstance().startDialogView(getViewContext(), NoticeDialog.class);
                }

                underAgeHelper = new UnderAgeManager((Activity) getViewContext());
                underAgeHelper.requestShowUnderAgeView(SDKSettings.uid, new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLoginLimit) {
                        //sp存储用户名和密码
                        SDKEntry.getSdkInstance().loggedIn = true;
                        SharedPreferences sharedPreferences = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // On this path the stored password comes from the account tab's field.
                        String password = passwordInput.getText().toString();

                        editor.putString("username", userName);
                        editor.putString("password", password);
                        editor.putString("isPush", "true");
                        editor.commit();
                        saveUserRecord(userName, password, time, "1");

                        //关闭
                        dismissDialogView();

                        // Of the two success paths, only this account path calls
                        // AdvertiseManager.registration; receiveUserLogin does not.
                        AdvertiseManager.defaultManager(getViewContext()).registration((Activity) getViewContext());

                        //回调
                        JSONObject jb_result = new JSONObject();
                        try {
                            jb_result.put("uid", uid);
                            jb_result.put("token", token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true, jb_result.toString());
                        ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_regist_suc")));
                        dismissDialogView();
                    }
                }, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (resultCode == -4) {
            // -4 with USER_EXISTS shows the localized user-exists text, and other -4 messages are
            // shown as sent.
            if (resultMsg.equals("USER_EXISTS")) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_user_existed")));
            } else {
                ToastUtil.show(getViewContext(), resultMsg);
            }
        } else if (resultCode == -99) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_register_fail_tip")));
        } else if (resultCode == -12) {
            // -12 takes the username and password from the full response rather than from
            // resultMsg.
            saveCredentialsAndToast(resultMsg, response);
        } else {
            ToastUtil.show(getViewContext(), resultMsg);
        }
    }

    /**
     * 请求验证码
     */
    private void requestRegistCode() {
        // The number is not checked here, so an empty field is sent as an empty string.
        String phone = mobileInput.getText().toString();
        presenter.userGetRegistCode(getViewContext(), phone);
    }

    private void initTabs(ViewDialog dialog) {
        LayoutInflater inflater = ((Activity) getViewContext()).getLayoutInflater();
        tabHost = (TabHost) dialog.getView(android.R.id.tabhost);
        // setup must run before addTab when the TabHost comes from a layout rather than from a
        // TabActivity.
        tabHost.setup();
        View v1 = inflater.inflate(ResourceUtil.getLayoutId(getViewContext(), "elnorix_tabhost_tab_layout"), null);
        ((TextView) v1.findViewById(ResourceUtil.getId(getViewContext(), "title"))).setText("1秒注册");
        // Both indicators inflate the same layout and differ only in title. Each tab's content is
        // the layout view named tab1 or tab2.
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(v1).setContent(ResourceUtil.getId(getViewContext(), "tab1")));
        View v2 = inflater.inflate(ResourceUtil.getLayoutId(getViewContext(), "elnorix_tabhost_tab_layout"), null);
        ((TextView) v2.findViewById(ResourceUtil.getId(getViewContext(), "title"))).setText("手机注册");
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(v2).setContent(ResourceUtil.getId(getViewContext(), "tab2")));
        tabHost.setCurrentTab(0);
        tabHost.setOnTabChangedListener(this);
        // The listener is attached after setCurrentTab(0), so that call never reaches
        // onTabChanged. This explicit call styles the first tab.
        updateTabStyles(0);
    }

    private void updateTabStyles(int currentTab) {
        TabWidget tabWidget = tabHost.getTabWidget();
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            View tabView = tabWidget.getChildAt(i);
            ImageView underline = (ImageView) tabView.findViewById(ResourceUtil.getId(getViewContext(), "underline"));
            // The selected tab gets a visible underline and #222222 text, and the others an
            // invisible underline and #868686 text. For example, with currentTab 1, tab 0 turns
            // grey and tab 1 dark.
            underline.setVisibility(currentTab == i ? View.VISIBLE : View.INVISIBLE);
            TextView textView = (TextView) tabView.findViewById(ResourceUtil.getId(getViewContext(), "title"));
            textView.setTextColor(Color.parseColor(currentTab == i ? "#222222" : "#868686"));
        }
    }

    // 登录成功后，保存记录到数据库
    private void saveUserRecord(String userName, String pwd, String time, String realName) {
        // Deleting by name before inserting replaces any earlier rows for that name with one new
        // row. Both callers pass "1" as realName and the current time in milliseconds as text.
        UserDbHelper dbHelper = new UserDbHelper(getViewContext());
        String deleteSql = "delete from user where name = '" + escapeSql(userName) + "'";
        String sql = "insert into user(name,pwd,time,realname) values('" + escapeSql(userName) + "','" + escapeSql(pwd) + "','" + escapeSql(time) + "'," + "'" + escapeSql(realName) + "'" + ")";
        dbHelper.executeSql(deleteSql);
        dbHelper.executeSql(sql);
    }

    // 转义单引号，避免拼接 SQL 时语句被破坏
    private static String escapeSql(String value) {
        // Doubling a quote keeps it inside the SQL literal, so O'Neil becomes O''Neil.
        return value == null ? null : value.replace("'", "''");
    }

    private void saveCredentialsAndToast(String resultMsg, String response) {
        try {
            // Missing u or t fields become empty strings through optString. A parse failure skips
            // storing the credentials but still shows the toast.
            JSONObject jb = new JSONObject(response);
            String userName = jb.optString("u");
            String password = jb.optString("t");
            SharedPreferences sharedPreferences = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("username", userName);
            editor.putString("password", password);
            editor.putString("isPush", "true");
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ToastUtil.show(getViewContext(), resultMsg);
    }
}
