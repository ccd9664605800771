/*
 * Drives two-step phone binding. First, userBandPhoneGetCode checks the account, password and
 * phone and requests a code. Then userBandPhone checks the input again with that code and submits
 * the binding. Both build their payload through RsaUtils.getRegisterAndLoginParams and send it
 * with a progress tip. onRequestResult routes each endpoint's response to its own view callback,
 * chosen by request key.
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

public class BandPhonePresenter extends BasePresenter<BandPhoneView> {
    private LoginApi loginModel = new UserRequestFactory();

    @Override
    protected void onRequestResult(String key, int state, String msg, String response) {
        // Keys must match the endpoint paths that UserRequestFactory produces; responses with any
        // other key are ignored.
        if (key.equals("user/phone_bind2")) {
            if (getView() != null) {
                getView().receiveUserBandPhoneGetCode(state, msg);
            }
        } else if (key.equals("user/phone_bind_verify")) {
            if (getView() != null) {
                getView().receiveUserBandPhone(state, msg);
            }
        }
    }

    /**
     * 绑定手机号
     *
     * @param context 上下文
     */
    public void userBandPhone(Context context, String account, String accountPwd, String phone, String code) {
        // Checks run in order and stop at the first failure, so the user sees only one toast per
        // attempt.
        if (checkGameConfig(context)) {
            if (TextUtils.isEmpty(account)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_account")));
                return;
            }
            if (TextUtils.isEmpty(accountPwd)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_pwd")));
                return;
            }
            if (TextUtils.isEmpty(phone)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_phone")));
                return;
            }
            // Only the length is checked: exactly 11 characters, with no digit test, so
            // "1234567890a" passes.
            if (phone.length()!=11) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_right_pwd_tip")));
                return;
            }
            if (TextUtils.isEmpty(code)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_code")));
                return;
            }

            // The payload carries account, phone and code, in that order.
            String contents[] = new String[]{account, phone, code};
            String data = RsaUtils.getRegisterAndLoginParams(null, contents, null, true);
            sendRequestWithTip(loginModel.userBandPhone(data), context.getString(ResourceUtil.getStringId(context, "elnorix_band_phone")));
        }
    }

    /**
     * 获取绑定手机号的验证码
     *
     * @param context       上下文
     * @param bandAccount   账号
     * @param bandAccountPwd 密码
     * @param bandAccountPhone 手机号
     */
    public void userBandPhoneGetCode(Context context, String bandAccount, String bandAccountPwd, String bandAccountPhone) {
        if (checkGameConfig(context)) {
            if (TextUtils.isEmpty(bandAccount)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_account")));
                return;
            }
            if (TextUtils.isEmpty(bandAccountPwd)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_pwd")));
                return;
            }
            // The password must be 6 to 15 characters inclusive; for example, 5 or 16 characters
            // is rejected. This range is checked only when requesting a code.
            if (bandAccountPwd.length() < 6 || bandAccountPwd.length() > 15) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_regist_pwd_error")));
                return;
            }
            if (TextUtils.isEmpty(bandAccountPhone)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_phone")));
                return;
            }
            // Same 11-character rule as in userBandPhone.
            if (bandAccountPhone.length()!=11) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_right_pwd_tip")));
                return;
            }

            String contents[] = new String[]{bandAccount, bandAccountPwd, bandAccountPhone};
            // Unlike the bind call, the code request also passes the game and channel ids from
            // SDKSettings as keys.
            String keys[] = new String[]{SDKSettings.gameId, SDKSettings.channelId};
            String data = RsaUtils.getRegisterAndLoginParams(keys, contents, null, true);
            sendRequestWithTip(loginModel.userBandPhoneGetCode(data), context.getString(ResourceUtil.getStringId(context, "elnorix_get_phone_code")));
        }
    }

}
