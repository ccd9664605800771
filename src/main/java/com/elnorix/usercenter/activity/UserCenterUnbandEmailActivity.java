/*
 * Confirms removal of the email bound to the current account. The screen shows SDKSettings.mail
 * and the account name, and the commit button sends only SDKSettings.token to
 * UnbindEmailPresenter. receiveUserUnBandEmail acts only on code 0: it shows a tip and returns to
 * UserCenterActivity with FLAG_ACTIVITY_CLEAR_TOP. Other codes give no feedback.
 */
package com.elnorix.usercenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elnorix.base.BaseActivity;
import com.elnorix.usercenter.UnBandEmailView;
import com.elnorix.usercenter.UnbindEmailPresenter;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;

public class UserCenterUnbandEmailActivity extends BaseActivity<UnBandEmailView, UnbindEmailPresenter> implements UnBandEmailView, View.OnClickListener {
    private TextView mailView;
    private TextView accountView;
    private TextView commitView;

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(this,"elnorix_user_unbind_email");
    }

    @Override
    protected void initViews() {
        baseSetContentView(null);
        getRightButton().setVisibility(View.INVISIBLE);
        // The email address is shown in the view whose id is tv_unband_phone_number.
        mailView = findViewById(ResourceUtil.getId(this,"tv_unband_phone_number"));
        accountView = findViewById(ResourceUtil.getId(this,"tv_unband_account_number"));
        commitView = findViewById(ResourceUtil.getId(this,"usercenter_unband_email_commit"));
        mailView.setText(SDKSettings.mail);
        // The account line is the elnorix_your_account_number string with the user name appended
        // directly, with no separator added between them.
        accountView.setText(getString(ResourceUtil.getStringId(this,"elnorix_your_account_number"))+SDKSettings.uname);
        commitView.setOnClickListener(this);
        getTitleView().setText(getString(ResourceUtil.getStringId(this,"elnorix_sure_unband_email")));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();
        if(id==ResourceUtil.getId(this,"ib_center_back")){
            finish();
        }else if(id==ResourceUtil.getId(this,"usercenter_unband_email_commit")){
            // Unlike the bind screens, no typed input is sent; the request carries only the
            // session token.
            presenter.userUnBandEmail(this,SDKSettings.token);
        }
    }


    @Override
    public void receiveUserUnBandEmail(int code, String message) {
        if (code == 0) {
            ToastUtil.show(this, getString(ResourceUtil.getStringId(this, "elnorix_unband_email_tip")));
            Bundle bundle = new Bundle();
            bundle.putString("status", "usercenter");
            Utils.startActivity(this, UserCenterActivity.class, bundle, Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Override
    protected UnbindEmailPresenter createPresenter() {
        return new UnbindEmailPresenter();
    }
}
