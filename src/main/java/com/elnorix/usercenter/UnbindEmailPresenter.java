/*
 * Presenter for removing a bound email. It checks the game config and the login token, then sends
 * a token-identified request. The userExt/unMail reply is passed to receiveUserUnBandEmail when a
 * view is attached.
 */
package com.elnorix.usercenter;

import android.content.Context;
import android.text.TextUtils;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

public class UnbindEmailPresenter extends BasePresenter<UnBandEmailView> {
    private LoginApi loginApi = new UserRequestFactory();

    @Override
    protected void onRequestResult(String key, int state, String msg, String response) {
        if (key.equals("userExt/unMail")) {
            if (getView() != null) {
                getView().receiveUserUnBandEmail(state, msg);
            }
        }
    }

    /**
     * 解绑邮箱（以登录 token 标识账号）
     *
     * @param context 上下文
     * @param token   登录token
     */
    public void userUnBandEmail(Context context, String token) {
        if (checkGameConfig(context)) {
            // A null or empty token shows a login prompt and sends nothing.
            if (TextUtils.isEmpty(token)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_need_login")));
                return;
            }
            // The token is the only account identifier; no contents or tails are sent, and the
            // last flag is true.
            String keys[] = new String[]{SDKSettings.gameId, SDKSettings.channelId, token};
            String data = RsaUtils.getRegisterAndLoginParams(keys, null, null, true);
            sendRequestWithTip(loginApi.userUnBandEmail(data), context.getString(ResourceUtil.getStringId(context, "elnorix_loading")));
        }
    }
}
