/*
 * Binds an email address to the signed-in account. initViews fills the shared title bar and shows
 * SDKSettings.uname. The commit button sends the account name, password and email to
 * BandEmailPresenter, and the result arrives through receiveUserBandEmail, the BandEmailView
 * callback. Code 0 shows a TipDialog whose positive button returns to UserCenterActivity with
 * FLAG_ACTIVITY_CLEAR_TOP. Every other code shows a toast.
 */
package com.elnorix.usercenter.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorix.base.BaseActivity;
import com.elnorix.usercenter.BandEmailPresenter;
import com.elnorix.usercenter.BandEmailView;
import com.elnorix.usercenter.TipDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;

public class UserCenterBandEmailActivity extends BaseActivity<BandEmailView, BandEmailPresenter> implements BandEmailView, View.OnClickListener {
    private TextView accountEmailView;
    private EditText emailInput;
    private EditText emailPwdInput;
    private TextView emailCommitView;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this,"elnorix_user_band_email");
    }

    @Override
    protected void initViews() {
        // INVISIBLE hides the right title button but keeps its space, so the title bar layout does
        // not shift.
        getRightButton().setVisibility(View.INVISIBLE);
        getTitleView().setText(getString(ResourceUtil.getStringId(this,"elnorix_band_email")));
        baseSetContentView(null);
        accountEmailView = findViewById(ResourceUtil.getId(this, "tv_band_account_email"));
        accountEmailView.setText(SDKSettings.uname);
        emailInput = findViewById(ResourceUtil.getId(this, "et_email_input"));
        emailPwdInput = findViewById(ResourceUtil.getId(this, "et_email_pwd_input"));
        emailCommitView = findViewById(ResourceUtil.getId(this, "iv_email_band_commit"));
        emailCommitView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // super.onClick receives every click before the id checks here.
        super.onClick(view);
        int id = view.getId();
        if(id== ResourceUtil.getId(this, "ib_center_back")){
            finish();
        }else if(id== ResourceUtil.getId(this, "iv_email_band_commit")){
            // Arguments go as account name, password, then email; the texts are sent exactly as
            // typed, with no trimming or empty check at this point.
            presenter.userBandEmail(this,SDKSettings.uname,emailPwdInput.getEditableText().toString(),emailInput.getEditableText().toString());
        }
    }

    @Override
    public void receiveUserBandEmail(int code, String message) {
        // Code 0 means bound. Codes 1, -7, -8 and -9 each have their own failure string, and any
        // other code, including unknown ones, falls to the fu1 message; the message argument is
        // never shown.
        if(code==0){
            TipDialog.Builder builder = new TipDialog.Builder(this);
            builder.setPositiveButton(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "usercenter");
                    // The outer class is named because plain this here is the anonymous listener;
                    // the CLEAR_TOP flag passed to Utils.startActivity drops this screen off the
                    // stack above the existing UserCenterActivity.
                    Utils.startActivity(UserCenterBandEmailActivity.this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            });
            // Nothing navigates until the positive button is pressed.
            builder.Create().show();
        }else if(code==1){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_email_fail_1")));
        }else if(code==-7){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_email_fail_7")));
        }else if(code==-8){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_email_fail_8")));
        }else if(code==-9){
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_email_fail_9")));
        }else{
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_band_email_fail_fu1")));
        }
    }

    @Override
    protected BandEmailPresenter createPresenter() {
        return new BandEmailPresenter();
    }
}
