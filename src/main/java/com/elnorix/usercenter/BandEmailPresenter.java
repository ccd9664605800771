/*
 * Checks the email-binding input, sends it as an RSA-built request with a progress tip, and routes
 * the "user/mail_bind" response back to the attached BandEmailView.
 */
package com.elnorix.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.ToastUtil;

public class BandEmailPresenter extends BasePresenter<BandEmailView> {
    private LoginApi loginModel = new UserRequestFactory();

    @Override
    protected void onRequestResult(String key, int state, String msg, String response) {
        if (key.equals("user/mail_bind")) {
            // The view may already be detached when the response arrives, in which case the result
            // is dropped.
            if (getView() != null) {
                getView().receiveUserBandEmail(state,msg);
            }
        }

    }

    /**
     * 用户邮箱绑定
     *
     */
    public void userBandEmail(Context context,String account,String password,String email) {
        // All work is skipped unless checkGameConfig passes.
        if (checkGameConfig(context)) {
            // Only password and email are required; an empty account is still sent.
            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(email)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_account_pwd_email_null")));
                return;
            }
            String contents[] = new String[]{account, password, email};
            // Contents go in the order account, password, email; the last flag is false here,
            // while both phone-binding calls pass true.
            String data = RsaUtils.getRegisterAndLoginParams(null, contents, null, false);
            sendRequestWithTip(loginModel.userBandEmail(data), context.getString(ResourceUtil.getStringId(context, "elnorix_band_email")));
        }
    }

}
