/*
 * Dialog for binding a phone number: the user requests a verification code, then submits the phone
 * number and code. Clicks are handed to PhoneCertificationPresenter, which reports back through
 * receiveGetCertificationCode and receiveReqCertification. A successful code request disables the
 * get-code button and starts a one-minute countdown that rewrites its label on each tick.
 * Submitting, closing, cancelling or switching to RealNameDialog stops the countdown and restores
 * the button. onConvertView binds every view field, so it must run before clicks or results
 * arrive.
 */
package com.elnorix.certification;

import android.content.Context;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorix.DialogViewManager;
import com.elnorix.base.BaseDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.widget.ColorButton;
import com.elnorix.util.widget.ViewDialog;

import java.util.Objects;

public class PhoneCertificationDialog extends BaseDialog<PhoneCertificationView, PhoneCertificationPresenter> implements PhoneCertificationView, View.OnClickListener {
    private EditText phoneInput;
    private EditText codeInput;
    private TextView getCodeButton;
    private TextView switchModeView;
    private ColorButton cancelButton;
    private ColorButton confirmButton;
    private ImageView closeButton;

    /**
     * One minute in milliseconds; the 60s label set in receiveGetCertificationCode assumes this
     * value.
     */
    private long countDownMillis = 1 * 60 * 1000;  //倒计时开始的时间
    private long tickMillis = 1000;     //计时的时间间隔
    /**
     * Created with the dialog and reused across requests. onTick appends the whole seconds left to
     * the get-code text: for example, 59999 ms left gives 59999 / 1000 = 59, shown as 59s.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(countDownMillis, tickMillis){

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setText(getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_get_code")) + (millisUntilFinished / 1000) + "s");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
            try {
                if (getCodeButton != null) {
                    getCodeButton.setEnabled(true);
                    getCodeButton.setText("");
                    // Uses the int resource overload, so the label goes back to the plain get-code
                    // text without seconds.
                    getCodeButton.setText(ResourceUtil.getStringId(getViewContext(), "elnorix_get_code"));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    };

    public PhoneCertificationDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context,"elnorix_dialog"));
    }

    /**
     * Calls onFinish by hand before cancel because CountDownTimer.cancel does not run onFinish.
     * Without it, the button would stay disabled with a stale seconds label.
     */
    private void cancelCountDown(){
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            countDownTimer.cancel();
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "elnorix_certification_dialog");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_get_code")) {
            // The phone text is passed without any checks; emptiness and length are validated in
            // the presenter.
            presenter.getCertificationCode(getViewContext(), phoneInput.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")){
            // The countdown is stopped before the bind result is known, so after a failed bind the
            // get-code button is already enabled again.
            cancelCountDown();
            presenter.reqCertification(getViewContext(), phoneInput.getEditableText().toString(), codeInput.getEditableText().toString());
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_switch_mode")) {
            cancelCountDown();
            dismissDialogView();
            // Closes this dialog and opens the ID-based real-name dialog in its place through the
            // dialog manager.
            DialogViewManager.getInstance().startDialogView(getViewContext(), RealNameDialog.class);
        }else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_uncer")){
            cancelCountDown();
            dismissDialogView();
        }else if (v.getId() == ResourceUtil.getId(getViewContext(), "iv_close")){
            cancelCountDown();
            dismissDialogView();
        }
    }

    @Override
    public void receiveGetCertificationCode(int code, String msg) {
        // Code 0 starts the countdown. Codes -1, -7, -8 and -9 each show their own toast, and any
        // other nonzero code shows nothing.
        Objects.requireNonNull(presenter);
        if(code == 0) {
            getCodeButton.setEnabled(false);
            // Placeholder text until the timer's first tick replaces it.
            getCodeButton.setText("60s");
            countDownTimer.start();
        } else {
            Objects.requireNonNull(presenter);
            if (code == -1) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_get_phone_code_fail")));
            }else {
                Objects.requireNonNull(presenter);
                if (code == -7) {
                    //手机号已被绑定
                    ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_hasband")));
                }else {
                    Objects.requireNonNull(presenter);
                    if (code == -8) {
                        //游戏账号已经绑定了手机号
                        ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_account_hasband")));
                    }else {
                        Objects.requireNonNull(presenter);
                        if (code == -9) {
                            //密码错误
                            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_pwd_error")));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void receiveReqCertification(int code, String msg) {
        Objects.requireNonNull(presenter);
        // On success the countdown is stopped and the dialog closed before the toast. Only -1 gets
        // a failure toast; other error codes show nothing.
        if (code == 0) {
            cancelCountDown();
            dismissDialogView();
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_id_certification_suc")));
        }else {
            Objects.requireNonNull(presenter);
            if (code == -1) {
                ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_band_phone_fail")));
            }
        }
    }

    @Override
    protected PhoneCertificationPresenter createPresenter() {
        return new PhoneCertificationPresenter();
    }

    @Override
    protected void onConvertView(ViewDialog views) {
        if (!SDKSettings.isShowLogo) {
            views.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
        }
        phoneInput = (EditText) views.getView(ResourceUtil.getId(getViewContext(), "et_phone_input"));
        codeInput = (EditText) views.getView(ResourceUtil.getId(getViewContext(), "et_code_input"));
        getCodeButton = (TextView)views.getView(ResourceUtil.getId(getViewContext(), "tv_get_code"));
        switchModeView = (TextView) views.getView(ResourceUtil.getId(getViewContext(), "tv_switch_mode"));
        cancelButton = (ColorButton) views.getView(ResourceUtil.getId(getViewContext(), "bt_uncer"));
        confirmButton = (ColorButton) views.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
        closeButton = (ImageView) views.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
        // setFlags replaces all paint flags, so anti-aliasing is put back in the same mask as the
        // underline.
        switchModeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        switchModeView.getPaint().setAntiAlias(true);

        // All five clickable views share this dialog as listener and are told apart by id in
        // onClick; the code input gets no listener.
        getCodeButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        switchModeView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

}
