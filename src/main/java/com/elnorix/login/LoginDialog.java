/*
 * Account-and-password login dialog: onConvertView fills the boxes from the "elnorix"
 * SharedPreferences, wires the buttons to onClick, and may start one automatic login when the
 * pasteLoginToken flag is set. The enter button and that automatic path both call
 * LoginPresenter2.userLogin, and the reply comes back to receiveUserLogin. On success the dialog
 * stores uid and token in SDKSettings and waits for UnderAgeManager's callback. It then saves the
 * credentials to preferences and to the user table, dismisses itself, notifies AdvertiseManager
 * and sends the login JSON to the SDK callback. The password field is shared state: it is set from
 * preferences at setup and from the input box on each login click, and that value is the one saved
 * after success.
 */
package com.elnorix.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnorix.AgreementDialog;
import com.elnorix.DialogViewManager;
import com.elnorix.LoginLimitListener;
import com.elnorix.NXBAdvertise.AdvertiseManager;
import com.elnorix.PrivacyDialog2;
import com.elnorix.RegisterDialog;
import com.elnorix.RegisterPhoneDialog;
import com.elnorix.UnderAgeManager;
import com.elnorix.base.BaseDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.sdk.callback.ExitCallback;
import com.elnorix.usercenter.FindPwdDialog;
import com.elnorix.usercenter.KefuDialog;
import com.elnorix.usercenter.NoticeDialog;
import com.elnorix.usercenter.activity.UserCenterActivity;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.ScreenShot;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.UserDbHelper;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录dialog.
 */
public class LoginDialog extends BaseDialog<UserLoginListener, LoginPresenter2> implements UserLoginListener, View.OnClickListener {
    /**
     * account and password hold the last values sent to login, and savedUsername is the name read
     * from preferences at setup; password is also the value written back after a successful login.
     */
    private String account, password, savedUsername;
    /**
     * Supplies the history dropdown; the size of its items list decides whether opening the
     * dropdown shows accounts or the empty notice.
     */
    private HistoryAccountAdapter accountAdapter;
    private TextView emptyAccountText;
    private EditText passwordEdit;
    private ImageView pwdToggleIcon;
    private EditText accountEdit;
    private ImageView dropdownIcon;
    private ListView accountList;
    /**
     * Looked up with the same id as passwordEdit (pwd_edit), so the visibility toggle acts on the
     * box whose text is sent at login.
     */
    private EditText pwdEdit;
    private CheckBox agreeCheckBox;
    private UnderAgeManager underAgeManager;
    /**
     * Tracks whether the history dropdown is open; both onClick and the list's item listener reset
     * it so that the arrow icon matches the list state.
     */
    private boolean listExpanded = false;
    /**
     * Whether the password box shows plain text; flipped by the down_btn1 toggle in onClick.
     */
    private boolean pwdVisible = false;
    private AdvertiseManager advertiseManager = null;

    public LoginDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "elnorix_dialog"));
    }

    /**
     * Dispatches every wired click by comparing the view id with ids resolved by name through
     * ResourceUtil on each call; an id that matches none of the branches is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(getViewContext(), "enter_btn")) {
            //同意协议警告
            if (SDKSettings.isShowUserPro && !agreeCheckBox.isChecked()) {
                ToastUtil.show(getViewContext(), "请先同意条款");
                return;
            }
            account = accountEdit.getText().toString();
            password = passwordEdit.getText().toString();
            // Empty fields are rejected inside the presenter, not here; the server reply arrives
            // later in receiveUserLogin.
            presenter.userLogin(getViewContext(),account, password);
        } else if (id == ResourceUtil.getId(getViewContext(), "reg_btn")) {
            // Opens the registration screen chosen by isPhoneRegister, then closes this dialog in
            // either case.
            if (SDKSettings.isPhoneRegister) {
                DialogViewManager.getInstance().startDialogView(getViewContext(), RegisterPhoneDialog.class);
                dismissDialogView();
            } else {
                DialogViewManager.getInstance().startDialogView(getViewContext(), RegisterDialog.class);
                dismissDialogView();
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "usercenter_btn")) {
            Intent intent = new Intent(getViewContext(), UserCenterActivity.class);
            getViewContext().startActivity(intent);
        } else if (id == ResourceUtil.getId(getViewContext(), "down_btn")) {
            // Opening: with no history items only the empty notice is shown, otherwise the list is
            // shown and the notice hidden. Closing hides both and restores the down arrow.
            if (!listExpanded) {
                dropdownIcon.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "elnorix_account_up"));
                if (accountAdapter.items.size() == 0) {
                    emptyAccountText.setVisibility(View.VISIBLE);
                } else {
                    accountList.setVisibility(View.VISIBLE);
                    emptyAccountText.setVisibility(View.GONE);
                }
                listExpanded = true;
            } else {
                dropdownIcon.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "elnorix_down_account"));
                accountList.setVisibility(View.GONE);
                emptyAccountText.setVisibility(View.GONE);
                listExpanded = false;
                dropdownIcon.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "elnorix_down_account"));
            }

        } else if (id == ResourceUtil.getId(getViewContext(), "forget_text")) {
            DialogViewManager.getInstance().startDialogView(getViewContext(), FindPwdDialog.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "bt_customer_service")) {
            DialogViewManager.getInstance().startDialogView(getViewContext(), KefuDialog.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "down_btn1")) {
            // Toggles the password box between plain-text and masked display and swaps the eye
            // icon to match.
            if (!pwdVisible) {
                pwdVisible = true;
                pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                pwdToggleIcon.setImageResource(ResourceUtil.getDrawableId(getViewContext(),"elnorix_show_pwd"));
            } else {
                pwdVisible = false;
                pwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pwdToggleIcon.setImageResource(ResourceUtil.getDrawableId(getViewContext(),"elnorix_hide_pwd"));
            }
        } else if (id == ResourceUtil.getId(getViewContext(), "mtv_lb")) {
            DialogViewManager.getInstance().startDialogView(getViewContext(), NoticeDialog.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "user_agreement")) {
            DialogViewManager.getInstance().startDialogView(getViewContext(), AgreementDialog.class);
        } else if (id == ResourceUtil.getId(getViewContext(), "privacy")) {
            DialogViewManager.getInstance().startDialogView(getViewContext(), PrivacyDialog2.class);
        }
    }

    @Override
    public void receiveUserLogin(int code, String response) {
        SHLog.i("receiveUserLogin==code==" + code);
        // Code 0 means success and response is a JSON body; any other code means response is the
        // error text, which is shown to the user and passed to the SDK callback.
        if (code == 0) {
            try {
                JSONObject responseBody = new JSONObject(response);
                // getString throws if uid, tokenid or uname is absent; the catch below only prints
                // the trace, so in that case neither success nor failure reaches the SDK callback.
                String uid = responseBody.getString("uid");
                // Milliseconds since the epoch, turned into a string; it is later stored in the
                // user table's time column.
                final String loginTime = System.currentTimeMillis() + "";
                final String tokenid = responseBody.getString("tokenid");
                final String userName = responseBody.getString("uname");
                Boolean isRegister = responseBody.optBoolean("is_register", false);
                final String lbTitle = responseBody.optString("lb_title");
                final String lbContent = responseBody.optString("lb_content");
                // uid and token are set globally before the under-age request, which is given
                // SDKSettings.uid.
                SDKSettings.uid = uid;
                SDKSettings.token = tokenid;
                underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
                // The rest of the login finishes only inside this callback, once UnderAgeManager
                // calls isLoginLimit.
                underAgeManager.requestShowUnderAgeView(SDKSettings.uid, new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLimit) {
                        SDKEntry.getSdkInstance().loggedIn = true;
                        //更改为登录成功的帐号密码
                        SharedPreferences account_sp = getViewContext().getSharedPreferences("elnorix", getViewContext().MODE_PRIVATE);
                        //使用sp保存登陆帐号密码
                        SharedPreferences.Editor editor = account_sp.edit();
                        editor.putString("username", userName);
                        // Stores the password held in the field (from the typed box or from
                        // preferences), paired with the uname returned by the server.
                        editor.putString("password", password);
                        editor.putString("isPush", "true");
                        editor.commit();

                        // The type value "1" goes into the realname column of the user table.
                        saveAccount(userName, password, loginTime, "1");
                        // The dialog is dismissed before the advertise login and the SDK callback
                        // run.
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

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // Failure path: shows the server text, reports it to the game and clears the logged-in
            // flag.
            ToastUtil.show(getViewContext(), response);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false, response);
            SDKEntry.getSdkInstance().loggedIn = false;
        }

    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_login_dialog");
    }

    @Override
    protected LoginPresenter2 createPresenter() {
        return new LoginPresenter2();
    }

    /**
     * 初始化ui.
     */
    @Override
    protected void onConvertView(final ViewDialog dialogView) {
        // Views are looked up by resource name; passwordEdit and pwdEdit both use pwd_edit.
        final Button btnRegist = (Button) dialogView.getView(ResourceUtil.getId(getViewContext(), "reg_btn"));
        accountEdit = (EditText) dialogView.getView(ResourceUtil.getId(getViewContext(), "user_edit"));
        accountList = (ListView) dialogView.getView(ResourceUtil.getId(getViewContext(), "account_listview"));
        dropdownIcon = (ImageView) dialogView.getView(ResourceUtil.getId(getViewContext(), "down_btn"));
        passwordEdit = (EditText) dialogView.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
        Button findpwdText = (Button) dialogView.getView(ResourceUtil.getId(getViewContext(), "forget_text"));
        Button kfBtn = (Button) dialogView.getView(ResourceUtil.getId(getViewContext(), "bt_customer_service"));
        emptyAccountText = (TextView) dialogView.getView(ResourceUtil.getId(getViewContext(), "list_text"));
        TextView lbText = dialogView.getView(ResourceUtil.getId(getViewContext(), "mtv_lb"));
        pwdToggleIcon = (ImageView) dialogView.getView(ResourceUtil.getId(getViewContext(), "down_btn1"));
        pwdEdit = (EditText) dialogView.getView(ResourceUtil.getId(getViewContext(), "pwd_edit"));
        Button usercenterBtn = (Button) dialogView.getView(ResourceUtil.getId(getViewContext(), "usercenter_btn"));
        //获取SharedPreferences对象
        Context ctx = getViewContext();
        // The elnorix preferences hold the last successful account and password written by
        // receiveUserLogin.
        SharedPreferences sp = ctx.getSharedPreferences("elnorix", ctx.MODE_PRIVATE);
        savedUsername = sp.getString("username", "");
        password = sp.getString("password", "");
        // Phone registration changes the register button's label and background.
        if (SDKSettings.isPhoneRegister) {
            btnRegist.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_phone_register")));
            btnRegist.setBackgroundResource(ResourceUtil.getDrawableId(getViewContext(), "elnorix_radius_rect_btn"));
        }
        if (!SDKSettings.isShowLogo) {
            dialogView.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        // The notice line is hidden when lb_title is empty; otherwise it shows lb_content and
        // opens NoticeDialog on click.
        if (SDKSettings.lb_title.equals("")) {
            lbText.setVisibility(View.GONE);
        } else {
            lbText.setText(SDKSettings.lb_content);
            lbText.setOnClickListener(this);
        }
        if (!SDKSettings.isShowKF) {
            kfBtn.setVisibility(View.GONE);
        }

        accountEdit.setText(savedUsername);
        passwordEdit.setText(password);

        // A one-shot flag: it is removed first, so the automatic login below runs only on the
        // first showing after the flag was set.
        if (Utils.getSharedPreferencesBoolean(getViewContext(), "elnorix", "pasteLoginToken")) {
            sp.edit().remove("pasteLoginToken").apply();
            // Shows the password unmasked before the screenshot below is taken.
            pwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            // The no-argument Handler binds to the looper of the thread running onConvertView, so
            // the delayed work runs on that thread.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Captures the dialog; the toast appears only when the capture reports
                    // success, and the login call below runs either way.
                    boolean result = ScreenShot.shotByDialog(getViewContext(), getDialogView());
                    if (result) {
                        ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_regist_suc_screen")));
                    }
                    presenter.userLogin(getViewContext(), savedUsername, password);
                }
            };
            // Waits 300 ms, then runs the capture and the automatic login with the saved account.
            handler.sendMessageDelayed(Message.obtain(), 300);
        }
        //添加下划线
        findpwdText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        findpwdText.getPaint().setAntiAlias(true);//抗锯齿
        kfBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        kfBtn.getPaint().setAntiAlias(true);//抗锯齿

        // 初始化下拉框item
        accountAdapter = new HistoryAccountAdapter(emptyAccountText, getViewContext());
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row copies its account and password into the boxes and closes the
                // dropdown the same way as the down_btn close branch.
                accountEdit.setText(accountAdapter.items.get(position).account);
                passwordEdit.setText(accountAdapter.items.get(position).password);
                accountList.setVisibility(View.GONE);
                emptyAccountText.setVisibility(View.GONE);
                listExpanded = false;
                dropdownIcon.setImageResource(ResourceUtil.getDrawableId(getViewContext(), "elnorix_down_account"));
            }
        });

        dialogView.setOnClickListener(ResourceUtil.getId(getViewContext(), "enter_btn"), this);
        dialogView.setOnClickListener(ResourceUtil.getId(getViewContext(), "usercenter_btn"), this);
        pwdToggleIcon.setOnClickListener(this);
        dropdownIcon.setOnClickListener(this);
        btnRegist.setOnClickListener(this);
        findpwdText.setOnClickListener(this);
        kfBtn.setOnClickListener(this);


        //监听返回按钮
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Acting only on ACTION_UP runs the exit prompt once per press instead of on both
                // key-down and key-up.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {
                        @Override
                        public void onExit(boolean isExit) {
                            // When the game confirms exit, the dialog is dismissed and the process
                            // ends through System.exit(0).
                            if (isExit) {
                                LoginDialog.this.dismissDialogView();
                                System.exit(0);
                            }
                        }
                    });
                    return true;// 不再执行后续操作
                } else {
                    return false;
                }
            }
        });

        underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());
        dialogView.getView(ResourceUtil.getId(getViewContext(), "user_agreement")).setOnClickListener(this);
        dialogView.getView(ResourceUtil.getId(getViewContext(), "privacy")).setOnClickListener(this);
        agreeCheckBox = (CheckBox) dialogView.getView(ResourceUtil.getId(getViewContext(), "checkbox"));
        // The agreement row is shown only when isShowUserPro is on, which is the same flag that
        // makes onClick require the checkbox.
        dialogView.getView(ResourceUtil.getId(getViewContext(), "privacy_agree")).setVisibility(SDKSettings.isShowUserPro ? View.VISIBLE : View.GONE);
    }

    /**
     * Keeps one row per user name: any existing row with that name is deleted, then a new row is
     * inserted with the password, login time and type.
     */
    private void saveAccount(String username, String password, String loginTime, String type) {
        UserDbHelper helper = new UserDbHelper(getViewContext());
        String deleteFormat = "delete from user where name = '%s'";
        // Each value goes through escapeSql before it is placed inside single quotes in the
        // statement.
        String deleteSql = String.format(deleteFormat, escapeSql(username));
        String insertSql = "insert into user(name,pwd,time,realname) values('%s','%s','%s','%s')";
        insertSql = String.format(insertSql, escapeSql(username), escapeSql(password), escapeSql(loginTime), escapeSql(type));
        helper.executeSql(deleteSql);
        helper.executeSql(insertSql);
    }

    // 转义单引号，防止拼接SQL出错
    private static String escapeSql(String value) {
        // Doubles each single quote, so a'b becomes a''b inside the quoted SQL literal; null stays
        // null, and String.format then writes it as the text null.
        return value == null ? null : value.replace("'", "''");
    }
}
