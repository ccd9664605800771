/*
 * Binds a phone number to the signed-in account in two steps. First, tv_get_code asks
 * BandPhonePresenter to send a code for the typed phone and password. Then iv_phone_band_commit
 * submits the phone, password and code. A successful code request sets waitingForCode and starts a
 * 60-second countdown, which disables the button and shows the remaining seconds. While that flag
 * is set, an SmsObserver registered on the SMS content provider can fill in the code field.
 * Results return through receiveUserBandPhoneGetCode and receiveUserBandPhone, and onDestroy stops
 * the timer and unregisters the observer.
 */
package com.elnorix.usercenter.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.base.BaseActivity;
import com.elnorix.usercenter.BandPhonePresenter;
import com.elnorix.usercenter.BandPhoneView;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKConstant;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SmsObserver;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterBandPhoneActivity extends BaseActivity<BandPhoneView, BandPhonePresenter> implements BandPhoneView, View.OnClickListener {
    EditText phoneInput;
    EditText codeInput;
    EditText phonePwdInput;
    TextView accountNumberView;
    TextView phoneCommitView;
    Button getCodeButton;

    private SmsObserver smsObserver;
    /**
     * Set only after a code request succeeds and cleared after the first SMS code is filled in, so
     * later SMS changes do not overwrite the field.
     */
    private boolean waitingForCode =false;
    /**
     * Sixty seconds in total with one tick per second; these fields are declared above
     * countDownTimer so they are initialised before it is constructed.
     */
    private long countDownMillis = 60 * 1000;
    private long countDownInterval = 1000;

    /**
     * Created once per activity instance and started by each successful code request.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countDownMillis,countDownInterval){
        @Override
        public void onFinish() {
            try{
                if(getCodeButton !=null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this,"elnorix_get_code"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label is the elnorix_get_code_time string followed by the whole seconds left;
            // for example, 59400 ms left shows 59 and then "s", because integer division
            // truncates.
            try{
                if(getCodeButton !=null)
                    getCodeButton.setText(getString(ResourceUtil.getStringId(UserCenterBandPhoneActivity.this,"elnorix_get_code_time"))+millisUntilFinished / 1000+"s");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    };
    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this,"elnorix_user_band_phone");
    }

    @Override
    protected void initViews() {
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this,"elnorix_band_phone")));
        baseSetContentView(null);
        phoneInput = findViewById(ResourceUtil.getId(this, "et_phone_input"));
        codeInput = findViewById(ResourceUtil.getId(this, "et_code_input"));
        phonePwdInput = findViewById(ResourceUtil.getId(this, "et_pwd_input"));
        getCodeButton = findViewById(ResourceUtil.getId(this, "tv_get_code"));
        accountNumberView = findViewById(ResourceUtil.getId(this, "tv_band_account_number"));
        phoneCommitView = findViewById(ResourceUtil.getId(this, "iv_phone_band_commit"));
        accountNumberView.setText(SDKSettings.uname);
        // The observer is created and registered only when the code field exists, and onDestroy
        // unregisters it only if it was created.
        if(codeInput!=null) {
            // fills in the verification code read from an incoming SMS
            smsObserver = new SmsObserver(this, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            // msg.obj is turned into text with toString, so a message with this
                            // what value must carry a non-null object.
                            if (msg.what == SDKConstant.AUTO_GETCODE_SUCCESS && waitingForCode) {
                                String message = msg.obj.toString();
                                codeInput.setText(message);
                                waitingForCode = false;
                            }
                        }
                    }
            );
            Uri smsUri = Uri.parse("content://sms");
            // notifyForDescendants is true, so changes under any path below the SMS URI also reach
            // the observer.
            getContentResolver().registerContentObserver(smsUri, true, smsObserver);
        }
        getCodeButton.setOnClickListener(this);
        phoneCommitView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if(id== ResourceUtil.getId(this, "ib_center_back")){
            finish();
        }else if(id== ResourceUtil.getId(this, "tv_get_code")){
            presenter.userBandPhoneGetCode(this,SDKSettings.uname,phonePwdInput.getEditableText().toString(),phoneInput.getEditableText().toString());
        }else if(id== ResourceUtil.getId(this, "iv_phone_band_commit")){
            // Before submitting, the countdown is reset: onFinish re-enables the button at once
            // and cancel stops any further ticks.
            if(countDownTimer!=null) {
                countDownTimer.onFinish();
                countDownTimer.cancel();
            }
            // Sends account, password, phone and code in that order; the code is whatever the
            // field holds, whether typed or filled from an SMS.
            presenter.userBandPhone(this,SDKSettings.uname,phonePwdInput.getEditableText().toString(),phoneInput.getEditableText().toString(),codeInput.getEditableText().toString());
        }
    }

    @Override
    protected void onDestroy() {
        // Same reset as on commit; the observer is then removed before super.onDestroy so it stops
        // getting SMS changes once the activity is gone.
        if(countDownTimer!=null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        if (smsObserver != null) {
            getContentResolver().unregisterContentObserver(smsObserver);
        }
        super.onDestroy();
    }

    @Override
    public void receiveUserBandPhone(int code, String message) {
        // Only 0 and -1 produce feedback; any other code leaves the screen as it is, with no
        // message.
        if(code==0){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_phone_success")));
            Bundle bundle = new Bundle();
            bundle.putString("status", "usercenter");
            Utils.startActivity(this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else if(code==-1){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_phone_fail")));
        }
    }

    @Override
    public void receiveUserBandPhoneGetCode(int code, String message) {
        if(code==0){
            try {
                // A JSON error here is caught and printed, so the countdown below starts whenever
                // code is 0.
                new JSONObject(message).getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            waitingForCode =true;
            getCodeButton.setEnabled(false);
            // The literal "60s" shows at once; the first onTick then replaces it with the
            // localized countdown text.
            getCodeButton.setText("60s");
            countDownTimer.start();
        }else if(code == -1){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_get_phone_code_fail")));
        }else if(code==-7){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_phone_hasband")));
        }else if(code==-8){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_account_hasband")));
        }else if(code==-9){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_pwd_error")));
        }
    }

    @Override
    protected BandPhonePresenter createPresenter() {
        return new BandPhonePresenter();
    }
}
