/*
 * Presenter for removing a bound phone in two calls. userUnBandPhoneGetCode requests a code, and
 * its userExt/unPhone2 reply goes to receiveUserUnBandPhoneGetCode. userUnBandPhone then sends the
 * token with the entered code, and its userExt/unPhoneVerify reply goes to receiveUserUnBandPhone.
 * The presenter does not enforce that order.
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

public class UnbindPhonePresenter extends BasePresenter<UnBandPhoneView> {
    private LoginApi loginApi = new UserRequestFactory();

    @Override
    protected void onRequestResult(String key, int state, String msg, String response) {
        // Each reply key maps to its own callback; other keys are ignored, and replies are dropped
        // when no view is attached.
        if (key.equals("userExt/unPhone2")) {
            if (getView() != null) {
                getView().receiveUserUnBandPhoneGetCode(state, msg);
            }
        } else if (key.equals("userExt/unPhoneVerify")) {
            if (getView() != null) {
                getView().receiveUserUnBandPhone(state, msg);
            }
        }
    }

    /**
     * 获取解绑手机的验证码（发往账号已绑定的手机）
     *
     * @param context 上下文
     * @param token   登录token
     */
    public void userUnBandPhoneGetCode(Context context, String token) {
        if (checkGameConfig(context)) {
            if (TextUtils.isEmpty(token)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_need_login")));
                return;
            }
            // Only the game id, channel id and token are sent, with the last flag true; the
            // account itself is not passed.
            String keys[] = new String[]{SDKSettings.gameId, SDKSettings.channelId, token};
            String data = RsaUtils.getRegisterAndLoginParams(keys, null, null, true);
            sendRequestWithTip(loginApi.userGetUnBandPhoneCode(data), context.getString(ResourceUtil.getStringId(context, "elnorix_get_phone_code")));
        }
    }

    /**
     * 校验验证码并解绑手机
     *
     * @param context 上下文
     * @param token   登录token
     * @param code    验证码
     */
    public void userUnBandPhone(Context context, String token, String code) {
        if (checkGameConfig(context)) {
            if (TextUtils.isEmpty(token)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_need_login")));
                return;
            }
            // The token is checked before the code, so a logged-out user sees the login prompt
            // even when the code is blank.
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_code")));
                return;
            }
            String keys[] = new String[]{SDKSettings.gameId, SDKSettings.channelId, token};
            String tails[] = new String[]{code};
            // The code travels in tails with the flag false, unlike the code request, which passes
            // no tails and true.
            String data = RsaUtils.getRegisterAndLoginParams(keys, null, tails, false);
            sendRequestWithTip(loginApi.userUnBandPhone(data), context.getString(ResourceUtil.getStringId(context, "elnorix_sure_unband_phone")));
        }
    }
}
