/*
 * Validates input for binding a phone number to an account and sends two requests: one that asks
 * for a verification code and one that submits that code. Each public method runs its checks in a
 * fixed order and stops at the first failure with a toast and no request. When every check passes,
 * it builds an RSA-encoded parameter string and sends it with a progress tip. Replies come back
 * through onRequestResult, which picks the view callback by request path.
 */
package com.elnorix;

import android.content.Context;
import android.text.TextUtils;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

public class BindPhonePresenter extends BasePresenter<BindPhoneView> {
    private LoginApi api = new UserRequestFactory();

    @Override
    protected void onRequestResult(String path, int result, String jsonStr, String tag) {
        if (path.equals("user/phone_bind2")){
            if (getView() != null) {
                getView().receiveUserBandPhoneGetCode(result,jsonStr);
            }
        }else if (path.equals("user/phone_bind_verify")){
            if (getView() != null) {
                getView().receiveUserBandPhone(result,jsonStr);
            }
        }
    }

    /**
     * Second step of the binding: needs a non-empty account, password and code, and a phone number
     * of exactly 11 characters. Length is the only check on the phone, so characters that are not
     * digits are not caught here.
     */
    public void userBandPhone(Context context,String account, String password,String phoneNum, String randomCode) {
        if (!checkGameConfig(context)){
            return;
        }

        if(TextUtils.isEmpty(account)){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_band_need_account")));
            return;
        }

        if(TextUtils.isEmpty(password)){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_band_need_pwd")));
            return;
        }

        if(TextUtils.isEmpty(phoneNum)){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_band_need_phone")));
            return;
        }
        if(phoneNum.length()!=11){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_input_right_pwd_tip")));
            return;
        }
        if(TextUtils.isEmpty(randomCode)){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_band_need_code")));
            return;
        }

        // The first argument is null here, so no game or channel id goes into this payload; the
        // fields sent are account, phone and code, in that order.
        String jsonStr = RsaUtils.getRegisterAndLoginParams(null,
                new String[]{account,phoneNum,randomCode}, null, true);
        String toastMsg = context.getString(ResourceUtil.getStringId(context,"elnorix_band_phone"));
        sendRequestWithTip(api.userBandPhone(jsonStr),toastMsg);

    }
    /**
     * First step of the binding: asks the server for a verification code. The password must also
     * be 6 to 15 characters inclusive, so 5 characters fail and 15 pass.
     */
    public void userBandPhoneGetCode(Context context,String account, String password,String phoneNum) {
        if (!checkGameConfig(context)){
            return;
        }

        if(TextUtils.isEmpty(account)){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_band_need_account")));
            return;
        }

        if(TextUtils.isEmpty(password)){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_band_need_pwd")));
            return;
        }

        // Runs after the empty check, so an empty password gets the missing-password message
        // rather than the length message.
        if (password.length() < 6 || password.length() > 15) {
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_regist_pwd_error")));
            return;
        }

        if(TextUtils.isEmpty(phoneNum)){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_band_need_phone")));
            return;
        }
        if(phoneNum.length()!=11){
            ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_input_right_pwd_tip")));
            return;
        }

        // The game and channel ids from SDKSettings go in the first array, and account, password
        // and phone go in the second.
        String jsonStr = RsaUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId,SDKSettings.channelId},
                new String[]{account,password,phoneNum}, null, true);
        String toastMsg = context.getString(ResourceUtil.getStringId(context,"elnorix_get_phone_code"));
        sendRequestWithTip(api.userBandPhoneGetCode(jsonStr),toastMsg);

    }
}
