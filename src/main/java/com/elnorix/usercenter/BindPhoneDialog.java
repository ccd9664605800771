/*
 * Dialog for binding a phone number to an account. The user enters account, password and phone,
 * then taps the code button; the presenter's reply comes back through receiveUserBandPhoneGetCode.
 * On success that callback locks the button and runs a 60-second countdown. The commit button
 * sends all four fields through userBandPhone. A successful reply stops the countdown and closes
 * the dialog. The EditText fields are cached in onConvertView, which must run before any click
 * handler reads them. The account field is prefilled from saved preferences.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

/**
 * 用户中心-绑定手机
 */
public class BindPhoneDialog extends BaseDialog<BandPhoneView, BandPhonePresenter> implements BandPhoneView, View.OnClickListener {
    private EditText accountEdit;
    private EditText pwdEdit;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeButton;

    /**
     * Runs for 60 seconds and ticks once per second. Each tick shows the localized label plus
     * whole seconds left: with 59,999 ms left, integer division gives "59s". onFinish re-enables
     * the button and restores the original label.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onFinish() {
            // Any exception while updating the label is printed and swallowed, so it never
            // propagates out of the timer callback.
            try {
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "elnorix_get_code"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_get_code_time")) + millisUntilFinished / 1000 + "s");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public BindPhoneDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "elnorix_fullscreen_dialog"));
    }

    /**
     * Calls onFinish directly to put the button back to enabled with its normal text, then cancels
     * further ticks. With cancel alone, the button would stay disabled and show the last count.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name at runtime and are not compile-time constants, so an
        // if-chain is used instead of a switch.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "back")) {
            stopCountDown();
            dismissDialogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "close")) {
            stopCountDown();
            // The dialog's context must be an Activity; "close" ends the hosting Activity as well
            // as the dialog.
            Activity activity = (Activity) getViewContext();
            if (activity != null) {
                activity.finish();
            }
            dismissDialogView();
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_get_code")) {
            // Sends the raw current text of the fields; the result arrives later in
            // receiveUserBandPhoneGetCode.
            presenter.userBandPhoneGetCode(getViewContext(), accountEdit.getEditableText().toString(),
                    pwdEdit.getEditableText().toString(), phoneEdit.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "usercenter_commit")) {
            presenter.userBandPhone(getViewContext(), accountEdit.getEditableText().toString(),
                    pwdEdit.getEditableText().toString(), phoneEdit.getEditableText().toString(),
                    codeEdit.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserBandPhoneGetCode(int code, String msg) {
        // Reply codes: 0 starts the countdown; -1, -7, -8 and -9 each show their own toast. Any
        // other code gives no feedback here.
        if (code == 0) {
            getCodeButton.setEnabled(false);
            // Shows the full duration at once, before the timer's first tick replaces it.
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else if (code == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_get_phone_code_fail")));
        } else if (code == -7) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_hasband")));
        } else if (code == -8) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_account_hasband")));
        } else if (code == -9) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_pwd_error")));
        }
    }

    @Override
    public void receiveUserBandPhone(int code, String msg) {
        // 0 confirms, stops the countdown and closes; -1 shows the failure toast. Other codes
        // leave the dialog open with no message.
        if (code == 0) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_success")));
            stopCountDown();
            dismissDialogView();
        } else if (code == -1) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_fail")));
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_user_center_band_phone_dialog");
    }

    @Override
    protected BandPhonePresenter createPresenter() {
        return new BandPhonePresenter();
    }

    @Override
    protected void onConvertView(ViewDialog viewHolder) {
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "back")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "close")).setOnClickListener(this);
        viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_commit")).setOnClickListener(this);
        accountEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "usercenter_account_edit"));
        pwdEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "et_pwd_input"));
        phoneEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "et_phone_input"));
        codeEdit = (EditText) viewHolder.getView(ResourceUtil.getId(getViewContext(), "et_code_input"));
        getCodeButton = (TextView) viewHolder.getView(ResourceUtil.getId(getViewContext(), "tv_get_code"));
        getCodeButton.setOnClickListener(this);

        // Reads key "username" from the "elnorix" preference file; an empty result leaves the
        // field blank.
        String username = Utils.getSharedPreferences(getViewContext(), "elnorix", "username");
        if (!TextUtils.isEmpty(username)) {
            accountEdit.setText(username);
        }
    }
}
