/*
 * Presenter behind both login dialogs. userLogin checks the game config and non-empty input,
 * builds the request parameters and sends the login request with a progress tip. The reply comes
 * back through onRequestResult, which hands user/login results to the attached UserLoginListener.
 */
package com.elnorix.login;

import android.content.Context;
import android.text.TextUtils;

import com.elnorix.base.BasePresenter;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

/**
 * 登录逻辑类.
 */
public class LoginPresenter2 extends BasePresenter<UserLoginListener> {
    /**
     * Request factory whose userLogin builds the login request from the parameter string.
     */
    private LoginApi userModel;

    public LoginPresenter2() {
        this.userModel = new UserRequestFactory();
    }
    @Override
    protected void onRequestResult(String requestType, int resultCode, String result, String params) {
        // Only user/login results are forwarded, and only while a view is attached; other results
        // are dropped.
        if (requestType.equals("user/login")) {
            if (getView() != null) {
                getView().receiveUserLogin(resultCode, result);
            }
        }
    }

    /**
     * 用户登录接口. *
     */
    public void userLogin(Context context, String account, String password) {
        // Nothing is sent unless checkGameConfig passes, and an empty account or password only
        // shows a toast.
        if (checkGameConfig(context)) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_account_pwd_login_null")));
                return;
            }
            // Account and password go in one array, and game, channel, device, platform and
            // version values go in another; the null first argument and the true flag are passed
            // to RsaUtils as they are.
            String params = RsaUtils.getRegisterAndLoginParams(null, new String[]{account, password}, new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version}, true);

            sendRequestWithTip(userModel.userLogin(params), context.getString(ResourceUtil.getStringId(context, "elnorix_login_ing")));

        }
    }
}
