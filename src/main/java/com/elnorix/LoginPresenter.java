/*
 * Validates login and phone-registration input, builds request parameters with RsaUtils, and sends
 * them through the UserRequestFactory model with a progress tip. Each public method first requires
 * checkGameConfig to pass, and invalid input gets a toast instead of a request. Replies come back
 * through onRequestResult, which routes them to the matching LoginView method by request path.
 * Phone registration runs in steps: request a code, verify it, then set the password with a JSON
 * token string.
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
import com.elnorix.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter<V extends LoginView> extends BasePresenter<V> {
    private LoginApi loginModel;

    public LoginPresenter() {
        this.loginModel = new UserRequestFactory();
    }

    /**
     * Matches the path exactly: get_pin2 goes to receiveUserGetRegistCode, verify_pin to
     * receiveUserPhoneRegist, phone_register to receiveUserPhoneSetPwd and login to
     * receiveUserLogin. Other paths are ignored, and results are dropped when no view is attached.
     */
    @Override
    protected void onRequestResult(String requestUrl, int status, String msg, String data) {
        if (requestUrl.equals("user/get_pin2")) {
            if (getView() != null) {
                getView().receiveUserGetRegistCode(status, msg);
            }
        } else if (requestUrl.equals("user/verify_pin")) {
            if (getView() != null) {
                getView().receiveUserPhoneRegist(status, msg);
            }
        } else if (requestUrl.equals("user/phone_register")) {
            if (getView() != null) {
                getView().receiveUserPhoneSetPwd(status, msg);
            }
        } else if (requestUrl.equals("user/login")) {
            if (getView() != null) {
                getView().receiveUserLogin(status, msg);
            }
        }
    }

    /**
     * Both fields must be non-empty. The account and password go in one array, and the game id,
     * channel id, IMEI, "android" and SDK version go in another.
     */
    public void userLogin(Context context, String accountStr, String passwordStr) {
        if (checkGameConfig(context)) {
            if (!TextUtils.isEmpty(accountStr) && !TextUtils.isEmpty(passwordStr)) {
                String param = RsaUtils.getRegisterAndLoginParams(null, new String[]{accountStr, passwordStr},
                        new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version}, true);
                sendRequestWithTip(loginModel.userLogin(param),
                        context.getString(ResourceUtil.getStringId(context, "elnorix_login_ing")));

            } else {
                ToastUtil.show(context, context.getString(
                        ResourceUtil.getStringId(context, "elnorix_account_pwd_login_null")));
            }
        }
    }

    /**
     * Sends the validated phone number with the "register" purpose, paired with the game and
     * channel ids.
     */
    public void userGetRegistCode(Context context, String phoneStr) {
        if (checkGameConfig(context)) {
            if (Utils.isPhoneNumber(phoneStr)) {
                String param = RsaUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId},
                        new String[]{phoneStr}, new String[]{"register"}, false);
                sendRequestWithTip(loginModel.userGetRegistCode(param),
                        context.getString(ResourceUtil.getStringId(context, "elnorix_get_phone_code")));
            } else {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_your_number")));
            }
        }
    }

    /**
     * Checks run in order: phone number, then a password of 6 to 15 letters or digits ("abc12"
     * fails on length, "abc123" passes), then a non-empty token string. The token string must be
     * JSON with a "token" field; bad JSON or a missing field shows the missing-token toast and
     * sends nothing.
     */
    public void userPhoneFinishRegist(Context context, String phoneStr, String pwdStr, String tokenStr) {
        if (checkGameConfig(context)) {
            if (Utils.isPhoneNumber(phoneStr)) {
                if (pwdStr != null && !pwdStr.equals("") && pwdStr.length() >= 6 && pwdStr.length() <= 15
                        && Utils.isLetterOrDigit(pwdStr)) {
                    if (TextUtils.isEmpty(tokenStr)) {
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_phone_miss_token")));
                        return;
                    }

                    String param = "";
                    String token = null;
                    try {
                        JSONObject json = new JSONObject(tokenStr);
                        token = json.getString("token");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_phone_miss_token")));
                        return;
                    }
                    param = RsaUtils.getPhoneRegistParams(new String[]{phoneStr, pwdStr},
                            new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version},
                            token, false);
                    sendRequestWithTip(loginModel.userPhoneSetPwd(param),
                            context.getString(ResourceUtil.getStringId(context, "elnorix_init_regist_ing")));
                } else {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_regist_pwd_error")));
                }
            } else {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_phone_miss")));
            }
        }
    }

    /**
     * The verification code must contain a non-space character: "   " trims to length 0 and is
     * rejected. Sends the phone number with "register" and the code; the two error toasts use
     * literal text instead of string resources.
     */
    public void userPhoneRegist(final Context context, String phoneStr, String authCodeStr) {
        if (checkGameConfig(context)) {
            if (Utils.isPhoneNumber(phoneStr)) {
                if (!authCodeStr.equals("") && authCodeStr.trim().length() != 0) {
                    String param = RsaUtils.getRegisterAndLoginParams(null, new String[]{phoneStr},
                            new String[]{"register", authCodeStr}, false);
                    sendRequestWithTip(loginModel.userPhoneRegist(param),
                            context.getString(ResourceUtil.getStringId(context, "elnorix_get_phone_code")));
                } else {
                    ToastUtil.show(context, "请输入验证码");
                }
            } else {
                ToastUtil.show(context, "请输入11位手机号码");
            }
        }
    }
}
