/*
 * Adds account registration to the phone login and registration flow of LoginPresenter. userRegist
 * checks the game config and the password length, builds the parameter string and sends the
 * request with a waiting tip. onRequestResult gives the "user/register" result to the view and
 * passes every other path to the parent's handling.
 */
package com.elnorix;

import android.content.Context;

import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

/**
 * 注册面板（RegisterDialog）的逻辑类：手机注册与登录同 LoginPresenter，这里加上账号注册（1秒注册）.
 */
public class RegisterPresenter2 extends LoginPresenter<RegisterView> {
    /**
     * Builds the AsyncHttpRequest objects that userRegist sends.
     */
    private LoginApi userApi = new UserRequestFactory();

    @Override
    protected void onRequestResult(String path, int code, String msg, String extra) {
        // Only the exact path "user/register" is handled here; if the view is already gone (null),
        // that result is dropped.
        if (!path.equals("user/register")) {
            super.onRequestResult(path, code, msg, extra);
        } else if (getView() != null) {
            getView().receiveUserRegist(code, msg, extra);
        }
    }

    /**
     * 账号注册（1秒注册），密码长度 6~15.
     */
    public void userRegist(Context context, String account, String password) {
        if (checkGameConfig(context)) {
            // Both bounds are inclusive, so a 6 or 15 character password is sent, while 5 or 16
            // characters, or null, shows the error toast and sends nothing.
            if (password == null || password.length() < 6 || password.length() > 15) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_regist_pwd_error")));
            } else {
                String params = RsaUtils.getRegisterAndLoginParams(null, new String[]{account, password},
                        new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version}, true);
                String waiting = context.getString(ResourceUtil.getStringId(context, "elnorix_init_regist_ing"));
                sendRequestWithTip(userApi.userRegist(params), waiting);
            }
        }
    }
}
