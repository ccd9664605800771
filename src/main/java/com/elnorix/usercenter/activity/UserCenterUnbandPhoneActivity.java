/*
 * Lets a signed-in user remove the phone number bound to the account through a two-step code
 * exchange. initViews fills the screen from the static phone and uname in SDKSettings. onClick
 * sends either a code request or the unbind request through the presenter, using the stored token.
 * Results come back through receiveUserUnBandPhoneGetCode and receiveUserUnBandPhone. A zero
 * result either starts a one-minute countdown that locks the get-code button or returns to
 * UserCenterActivity, and the countdown is stopped before committing and on destroy.
 */
package com.elnorix.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.base.BaseActivity;
import com.elnorix.usercenter.UnBandPhoneView;
import com.elnorix.usercenter.UnbindPhonePresenter;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;

public class UserCenterUnbandPhoneActivity extends BaseActivity<UnBandPhoneView, UnbindPhonePresenter> implements UnBandPhoneView, View.OnClickListener{
	

    private TextView phoneNumberText;
    private TextView accountNumberText;
    private TextView getCodeButton;
    private EditText codeInput;
    private TextView commitButton;
	
    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this, "elnorix_user_unbind_phone");
    }

	@Override
	protected void initViews() {
		
		getRightButton().setVisibility(View.INVISIBLE);
		getTitleView().setText(getString(ResourceUtil.getStringId(this, "elnorix_sure_unband_phone")));
		baseSetContentView(null);
		
		// Views are looked up by name; a name missing from the layout yields id 0 and a null view,
		// which fails at the setOnClickListener calls below.
		phoneNumberText = (TextView) findViewById(ResourceUtil.getId(this,"tv_unband_phone_number"));
		accountNumberText = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_account_number"));
		getCodeButton = (TextView) findViewById(ResourceUtil.getId(this, "tv_unband_get_code"));
	    codeInput = (EditText) findViewById(ResourceUtil.getId(this, "et_unband_code_input"));
	    commitButton = (TextView) findViewById(ResourceUtil.getId(this, "usercenter_unband_commit"));
	    
	    commitButton.setOnClickListener(this);
	    getCodeButton.setOnClickListener(this);
	    
	    phoneNumberText.setText(SDKSettings.phone);
	    accountNumberText.setText(SDKSettings.uname);
	    
	}

	@Override
	protected UnbindPhonePresenter createPresenter() {
		return new UnbindPhonePresenter();
	}
	
	/**
	 * Declared before countDownTimer because field initializers run in textual order, so the timer
	 * is built with 60,000 ms and 1,000 ms rather than zeros.
	 */
	private long countdownMillis = 1 * 60 * 1000;
    private long tickIntervalMillis = 1000;
    /**
     * onTick rewrites the button label each second and onFinish re-enables the button with its
     * original label; exceptions in either callback are printed and swallowed.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countdownMillis,tickIntervalMillis){
        @Override
        public void onFinish() {
            try {
                if (getCodeButton != null){
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this,"elnorix_get_code"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null){
                    // Integer division gives whole seconds, e.g. 42,700 ms left shows the prefix
                    // text followed by 42s.
                    getCodeButton.setText(getString(ResourceUtil.getStringId(UserCenterUnbandPhoneActivity.this,"elnorix_get_code_time"))+millisUntilFinished/1000+"s");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    };
    
    
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if(id == ResourceUtil.getId(this, "ib_center_back")) {
			finish();
		}else if(id == ResourceUtil.getId(this, "tv_unband_get_code")) {
			// The button is locked and the countdown started only when a zero result reaches
			// receiveUserUnBandPhoneGetCode.
			presenter.userUnBandPhoneGetCode(this, SDKSettings.token);
		}else if(id == ResourceUtil.getId(this, "usercenter_unband_commit")) {
			if (countDownTimer != null){
				// Called directly to re-enable the button and restore its label, then cancel stops
				// further ticks from overwriting that label.
				countDownTimer.onFinish();
				countDownTimer.cancel();
			}
			presenter.userUnBandPhone(UserCenterUnbandPhoneActivity.this, SDKSettings.token, codeInput.getEditableText().toString());
		}
	}

	@Override
	protected void onDestroy() {
        // Stops the timer so its callbacks no longer touch the button after the activity is
        // destroyed.
        if (countDownTimer != null){
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
	
	// result codes: 0 success, -11 account phone unbind failed, -2 parameter error, -1 code sending failed
	@Override
	public void receiveUserUnBandPhone(int code, String message) {
		
		// Success starts UserCenterActivity with CLEAR_TOP and status usercenter; any code not
		// listed, e.g. 500, shows the timeout toast.
		if(code == 0) {
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_unband_success_tip")));
			Bundle bundle = new Bundle();
            bundle.putString("status","usercenter");
            Utils.startActivity(UserCenterUnbandPhoneActivity.this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
		}else if(code == -11){
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_your_account_unbind_phone")));
		}else if(code == -2){
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_find_pwd_param_error")));
		}else if(code == -1){
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_your_send_code_error")));
		}else {
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_request_time_out_tip")));
		}
	}

	@Override
	public void receiveUserUnBandPhoneGetCode(int code, String message) {
		if(code == 0) {
			// Labelled 60s at once so the text is right before the first tick replaces it; codes
			// other than 0, -11, -2 and -1 show nothing and leave the button as it was.
			getCodeButton.setEnabled(false);
			getCodeButton.setText("60s");
			countDownTimer.start();
		}else if(code == -11) {
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_your_account_unbind_phone")));
		}else if(code == -2) {
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_find_pwd_param_error")));
		}else if(code == -1){
			ToastUtil.show(UserCenterUnbandPhoneActivity.this,getString(ResourceUtil.getStringId(this, "elnorix_your_send_code_error")));
		}
	}

}
