/*
 * Phone-number sign-up dialog that runs a chain of presenter requests: ask for an SMS code,
 * register the phone with that code, set the password, then log in. Each receive method that gets
 * code 0 starts the next request. The login step finally stores the account in shared preferences
 * and the local user table, and reports uid and token to the SDK's login callback. The fields
 * phone, password and registerResponse carry values between these steps. A 60-second timer locks
 * the get-code button after a code is sent, and an SMS content observer fills the code field while
 * codeSent is true.
 */
package com.elnorix;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.login.LoginDialog;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.sdk.callback.ExitCallback;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKConstant;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.SmsObserver;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.UserDbHelper;
import com.elnorix.util.widget.ViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPhoneDialog extends BaseDialog<LoginView,LoginPresenter<LoginView>> implements LoginView, View.OnClickListener {

    private EditText pwdEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private CheckBox agreeCheckBox;
    private boolean codeSent = false;

    public RegisterPhoneDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context,"elnorix_dialog"));
    }

    @Override
    public void onClick(View view) {
        // Stops the timer before leaving for the login dialog so the get-code button is restored.
        if(view.getId() == ResourceUtil.getId(getViewContext(),"back")){
            cancelCountdown();
            DialogViewManager.getInstance().startDialogView(getViewContext(), LoginDialog.class);
            dismissDialogView();
        }else if(view.getId() == ResourceUtil.getId(getViewContext(),"get_regist_code")){
            presenter.userGetRegistCode(getViewContext(),phoneEdit.getEditableText().toString());
        }else if(view.getId() == ResourceUtil.getId(getViewContext(),"enter_btn")){
            // When the user-agreement row is shown, registration is refused until the box is
            // ticked; when the row is hidden, the check is skipped.
            if(SDKSettings.isShowUserPro){
                if(!agreeCheckBox.isChecked()){
                    ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_should_agree_regist_terms")));
                    return;
                }
            }
            // phone is kept in a field because receiveUserPhoneRegist sends it again with the
            // password.
            phone = phoneEdit.getEditableText().toString();
            code = codeEdit.getEditableText().toString();
            presenter.userPhoneRegist(getViewContext(),phone,code);
        }else if(view.getId() == ResourceUtil.getId(getViewContext(),"reg_agree")){
            // Opening the agreement from this link also ends the countdown, while the
            // user_agreement link below leaves it running.
            DialogViewManager.getInstance().startDialogView(getViewContext(), AgreementDialog.class);
            cancelCountdown();
        }else if(view.getId() == ResourceUtil.getId(getViewContext(),"user_agreement")){
            DialogViewManager.getInstance().startDialogView(getViewContext(), AgreementDialog.class);
        }else if(view.getId() == ResourceUtil.getId(getViewContext(),"privacy")){
            DialogViewManager.getInstance().startDialogView(getViewContext(), PrivacyDialog2.class);
        }
    }

    /**
     * These two fields must stay declared above countDownTimer. Field initializers run in textual
     * order, so moving them below would hand the timer 0 for both values.
     */
    private long countdownMillis = 60000;
    private long intervalMillis = 1000;
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis, intervalMillis) {
        //用来显示倒计时的时间
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    // Shows whole seconds left, truncated: 45500 ms remaining displays "45s".
                    getCodeButton.setText(millisUntilFinished / 1000 +"s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    // setText with a string resource id restores the button's original label.
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(),"elnorix_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Code 0 means the SMS was sent: it arms SMS autofill, locks the button, shows "60s" before
     * the first tick and starts the countdown. -4 shows the server's text, -1 shows a generic
     * failure message, and any other code is ignored.
     */
    @Override
    public void receiveUserGetRegistCode(int code, String response) {
        SHLog.i("receiveUserGetRegistCode==code=="+code+"===response=="+response);
        if(code == 0){
            codeSent = true;
            getCodeButton.setEnabled(false);
            getCodeButton.setText("60s");
            countDownTimer.start();
        }else if(code == -4){
            ToastUtil.show(getViewContext(),response);
        }else if(code == -1){
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_get_phone_code_fail")));
        }
    }

    @Override
    public void receiveUserLogin(int code, String response) {
        SHLog.i("receiveUserLogin==code=="+code+"===response=="+response);
        if(code==0){
            try {
                // getString throws for a missing uid, tokenid or uname, and the catch only prints
                // the trace, so no login callback is sent on that path.
                JSONObject loginRsp = new JSONObject(response);
                final String uid=loginRsp.getString("uid");

                final String timestamp=System.currentTimeMillis()+"";
                final String token=loginRsp.getString("tokenid");
                final String username=loginRsp.getString("uname");
                final boolean isRegister = loginRsp.optBoolean("is_register", false);
                //检查弹窗请求
                underAgeManager = new UnderAgeManager((Activity) getViewContext());
                // The under-age request uses SDKSettings.uid as set by receiveUserPhoneSetPwd. The
                // listener below does the same work whatever isLimited holds.
                underAgeManager.requestShowUnderAgeView(SDKSettings.uid,new LoginLimitListener() {
                    @Override
                    public void isLoginLimit(boolean isLimited) {
                        SDKEntry.getSdkInstance().loggedIn = true;

                        SharedPreferences sp = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("username",username);
                        // password is the value read from pwdEdit when the phone registration
                        // succeeded.
                        edit.putString("password",password);
                        edit.putString("isPush","true");
                        edit.commit();
                        // Stores the name, password and login time with realname "1", replacing
                        // any earlier row for the same name.
                        saveUserToDb(username,password,timestamp,"1");
                        dismissDialogView();
                        JSONObject resultJson = new JSONObject();
                        try {
                            resultJson.put("uid",uid);
                            resultJson.put("token",token);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Only uid and token are reported; the username stays in preferences and
                        // the database.
                        SDKEntry.getSdkInstance().getCallBack().onLoginCallback(true,  resultJson.toString());
                    }
                },true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            ToastUtil.show(getViewContext(),response);
            SDKEntry.getSdkInstance().getCallBack().onLoginCallback(false,  response);
            SDKEntry.getSdkInstance().loggedIn = false;
        }

    }

    /**
     * On success, the password is read from its field only now, after the code was accepted, and
     * sent with the saved phone and the server reply to finish registration. Codes -7, -8 and -4
     * have their own toasts; any other code shows the generic code-error message.
     */
    @Override
    public void receiveUserPhoneRegist(int code, String response) {
        SHLog.i("receiveUserPhoneRegist==code=="+code+"===response=="+response);
        if(code == 0){
            registerResponse = response;
            cancelCountdown();
            password = pwdEdit.getEditableText().toString();
            presenter.userPhoneFinishRegist(getViewContext(),phone,password,registerResponse);
        }else if(code==-7){
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_phone_has_band")));
        }else if(code==-8){
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_account_has_band")));
        }else if(code==-4){
            ToastUtil.show(getViewContext(),response);
        }else {
            ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_input_phone_code_fail")));
        }
    }

    @Override
    public void receiveUserPhoneSetPwd(int code, String response) {
        try {
            SHLog.i("receiveUserPhoneSetPwd==code=="+code+"===response=="+response);
            if(code == 0){
                JSONObject registerRsp = new JSONObject(response);
                String username = registerRsp.getString("uname");
                // optString returns "" instead of throwing when uid or tokenid is absent, while a
                // missing uname throws and falls into the catch below, which shows the error in a
                // toast.
                SDKSettings.uid = registerRsp.optString("uid");
                SDKSettings.token = registerRsp.optString("tokenid");

                SharedPreferences sp = getViewContext().getSharedPreferences("elnorix", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sp.edit();
                edit.putString("username",username);
                edit.putString("password",password);
                edit.commit();

                String timestamp=System.currentTimeMillis()+"";
                UserDbHelper userDbHelper = new UserDbHelper(getViewContext());
                // logincount starts at 0, and time and restime both receive the same timestamp.
                userDbHelper.executeSql("insert into user(name,pwd,time,restime,logincount) values('"+escapeSql(username)+"','"+escapeSql(password)+"','"+timestamp+"','"+timestamp+"',0)");

                // The new credentials are used to log in, and the reply is handled in
                // receiveUserLogin.
                presenter.userLogin(getViewContext(),username,password);
            }else if(code == -4){
                ToastUtil.show(getViewContext(),response);
            }else if(code==-99){
                ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(),"elnorix_register_fail_tip")));
            }else {
                ToastUtil.show(getViewContext(),response);
            }
        } catch (JSONException e) {
            ToastUtil.show(getViewContext(),"注册失败！error="+e.toString());
            e.printStackTrace();
        }
    }
    private UnderAgeManager underAgeManager;

    private String phone;
    private String code;
    private String registerResponse;
    private String password;
    private Button getCodeButton;

    /**
     * onFinish is called by hand so the button is re-enabled and relabelled at once, because
     * CountDownTimer.cancel stops the ticks without running onFinish.
     */
    private void cancelCountdown(){
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(),"elnorix_regist_phone_dialog");
    }

    @Override
    protected LoginPresenter<LoginView> createPresenter() {
        return new LoginPresenter<>();
    }

    @Override
    protected void onConvertView(ViewDialog viewHolder) {
        pwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(),"reg_pwd_edit"));
        phoneEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(),"reg_phone_edit"));
        codeEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(),"reg_code_edit"));
        getCodeButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(),"get_regist_code"));
        TextView agree = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"reg_agree"));
        agreeCheckBox = (CheckBox) viewHolder.getView(ResourceUtil.getId(getViewContext(),"checkbox"));

        viewHolder.setOnClickListener(ResourceUtil.getId(getViewContext(),"enter_btn"),this);
        viewHolder.setOnClickListener(ResourceUtil.getId(getViewContext(),"back"),this);
        agree.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        GradientDrawable drawable0 = new GradientDrawable();
        drawable0.setCornerRadius(20);
        drawable0.setColor(Color.parseColor(SDKSettings.fristColor));
        Button finishButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(),"enter_btn"));

        Button regBackButton = (Button) viewHolder.getView(ResourceUtil.getId(getViewContext(),"reg_phone_back_btn"));
        GradientDrawable drawable1 = new GradientDrawable();
        drawable1.setCornerRadius(20);
        drawable1.setColor(Color.parseColor(SDKSettings.secondColor));

        if(!SDKSettings.isShowUserPro){
            viewHolder.setGone(ResourceUtil.getId(getViewContext(),"rl_register_agree"));
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(agree.getText().toString());
        agree.setText(builder);
        // Fills in the verification code read from incoming SMS while a code request is pending
        SmsObserver mObserver = new SmsObserver(getViewContext(),new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == SDKConstant.AUTO_GETCODE_SUCCESS){
                    if(codeSent) {
                        String code = msg.obj.toString();
                        codeEdit.setText(code);
                        codeSent = false;
                    }
                }
            }
        });
        Uri uri = Uri.parse("content://sms");
        getViewContext().getContentResolver().registerContentObserver(uri,true,mObserver);
        getDialogView().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getViewContext().getContentResolver().unregisterContentObserver(mObserver);
            }
        });
        // With cancel disabled, only the key listener handles back. It asks the SDK to exit the
        // game and, if the user confirms, ends the process with System.exit(0).
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_UP means each press triggers the exit prompt once; the
                // ACTION_DOWN half returns false.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    SDKEntry.getSdkInstance().exitGame((Activity) getViewContext(), new ExitCallback() {
                        @Override
                        public void onExit(boolean result) {
                            if (result) {
                                dismissDialogView();
                                System.exit(0);
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
        });

        // This shared instance is replaced by a new UnderAgeManager when login succeeds.
        underAgeManager = UnderAgeManager.getInstance((Activity) getViewContext());

        TextView agreement = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"user_agreement"));
        TextView privacy = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(),"privacy"));

        agreement.setOnClickListener(this);
        privacy.setOnClickListener(this);
    }


    /**
     * Deleting by name before inserting leaves one row per user name, so logging in again
     * overwrites the stored password and time.
     */
    private void saveUserToDb(String name,String password,String time, String realName) {
        UserDbHelper userDbHelper = new UserDbHelper(getViewContext());
        String deleteSql="delete from user where name = "+"'"+escapeSql(name)+"'";
        String sql="insert into user(name,pwd,time,realname) values('"+escapeSql(name) +"','"+escapeSql(password)+"','"+time+"','"+realName+"')";
        userDbHelper.executeSql(deleteSql);
        userDbHelper.executeSql(sql);
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        // For example, O'Neil becomes O''Neil, and a null input is returned as null.
        return value == null ? null : value.replace("'", "''");
    }
}
