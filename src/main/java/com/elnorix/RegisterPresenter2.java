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

/**
 * 注册面板（RegisterDialog）的逻辑类：1秒注册、手机注册，注册完成后登录.
 */
public class RegisterPresenter2 extends BasePresenter<RegisterView> {
    private LoginApi userApi;

    public RegisterPresenter2() {
        this.userApi = new UserRequestFactory();
    }

    @Override
    protected void onRequestResult(String path, int code, String msg, String extra) {
        RegisterView view = getView();
        if (view == null) {
            return;
        }
        if (path.equals("user/register")) {
            view.receiveUserRegist(code, msg, extra);
        } else if (path.equals("user/get_pin2")) {
            view.receiveUserGetRegistCode(code, msg);
        } else if (path.equals("user/verify_pin")) {
            view.receiveUserPhoneRegist(code, msg);
        } else if (path.equals("user/phone_register")) {
            view.receiveUserPhoneSetPwd(code, msg);
        } else if (path.equals("user/login")) {
            view.receiveUserLogin(code, msg);
        }
    }

    /**
     * 账号注册（1秒注册），密码长度 6~15.
     */
    public void userRegist(Context context, String account, String password) {
        if (checkGameConfig(context)) {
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

    /**
     * 获取手机注册验证码.
     */
    public void userGetRegistCode(Context context, String phone) {
        if (checkGameConfig(context)) {
            if (Utils.isPhoneNumber(phone)) {
                String params = RsaUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId},
                        new String[]{phone}, new String[]{"register"}, false);
                sendRequestWithTip(userApi.userGetRegistCode(params),
                        context.getString(ResourceUtil.getStringId(context, "elnorix_get_phone_code")));
            } else {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_your_number")));
            }
        }
    }

    /**
     * 校验手机验证码，成功后返回注册用的 token.
     */
    public void userPhoneRegist(Context context, String phone, String authCode) {
        if (checkGameConfig(context)) {
            if (Utils.isPhoneNumber(phone)) {
                if (authCode != null && authCode.trim().length() != 0) {
                    String params = RsaUtils.getRegisterAndLoginParams(null, new String[]{phone},
                            new String[]{"register", authCode}, false);
                    sendRequestWithTip(userApi.userPhoneRegist(params),
                            context.getString(ResourceUtil.getStringId(context, "elnorix_get_phone_code")));
                } else {
                    ToastUtil.show(context, "请输入验证码");
                }
            } else {
                ToastUtil.show(context, "请输入11位手机号码");
            }
        }
    }

    /**
     * 手机注册最后一步：设置密码.
     */
    public void userPhoneFinishRegist(Context context, String phone, String password, String tokenJson) {
        if (checkGameConfig(context)) {
            if (!Utils.isPhoneNumber(phone)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_phone_miss")));
                return;
            }
            if (password == null || password.length() < 6 || password.length() > 15 || !Utils.isLetterOrDigit(password)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_regist_pwd_error")));
                return;
            }
            if (TextUtils.isEmpty(tokenJson)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_phone_miss_token")));
                return;
            }
            String token = null;
            try {
                token = new JSONObject(tokenJson).getString("token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String params = RsaUtils.getPhoneRegistParams(new String[]{phone, password},
                    new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version},
                    token, false);
            sendRequestWithTip(userApi.userPhoneSetPwd(params),
                    context.getString(ResourceUtil.getStringId(context, "elnorix_init_regist_ing")));
        }
    }

    /**
     * 注册完成后用新账号登录.
     */
    public void receiveUserLogin(Context context, String account, String password) {
        if (checkGameConfig(context)) {
            if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_account_pwd_login_null")));
                return;
            }
            String params = RsaUtils.getRegisterAndLoginParams(null, new String[]{account, password},
                    new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version}, true);
            sendRequestWithTip(userApi.userLogin(params),
                    context.getString(ResourceUtil.getStringId(context, "elnorix_login_ing")));
        }
    }
}
