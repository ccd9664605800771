/*
 * Presenter for the find-password and change-password flows. Each public method checks the game
 * config and validates its inputs, showing a toast and returning at the first failure. It packs
 * the fields through RsaUtils.getRegisterAndLoginParams and sends the request with a progress tip.
 * onRequestResult then routes the response by API name to the matching PasswordView callback,
 * skipping it when no view is attached.
 */
package com.elnorix;

import android.content.Context;
import android.text.TextUtils;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

public class PasswordPresenter extends BasePresenter<PasswordView> {

    private final LoginApi loginApi;

    public PasswordPresenter() {
        this.loginApi = new UserRequestFactory();
    }

    @Override
    protected void onRequestResult(String apiName, int errorCode, String msg, String extra) {
        // Only user/pwd_getback2 and user/pwd_change are handled, and responses from other APIs
        // are dropped. The msg argument, not extra, is what reaches the view.
        if (apiName.equals("user/pwd_getback2")) {
            if (getView() != null) {
                getView().receiveUserFindPwd(errorCode, msg);
            }
        } else if (apiName.equals("user/pwd_change")) {
            if (getView() != null) {
                getView().receiveUserModifyPwd(errorCode, msg);
            }
        }
    }

    //找回密码接口
    public void userFindPwd(final Context context,String account,
                            final String emailOrPhone) {
        if (!checkGameConfig(context)) {
            return;
        }
        if (account == null || account.equals("")) {
            ToastUtil.show(context,context.getString(
                    ResourceUtil.getStringId(context, "elnorix_band_need_account")));
            return;
        }
        if (emailOrPhone == null || emailOrPhone.equals("")) {
            ToastUtil.show(context, context.getString(
                    ResourceUtil.getStringId(context, "elnorix_input_mailorphone")));
            return;
        }

        //通过"@"判断 mobie 和 email
        String emailOrMobileTip = "phone";
        if (emailOrPhone.contains("@")) {
            emailOrMobileTip = "mail";
        }

        // The find-password request carries game and channel ids plus a type and passes false as
        // the last flag. The change-password request below passes null for both arrays and true.
        String[] gameIds = new String[]{SDKSettings.gameId, SDKSettings.channelId};
        String[] userFields = new String[]{account, emailOrPhone};
        String[] types = new String[]{emailOrMobileTip};
        String params = RsaUtils.getRegisterAndLoginParams(gameIds,userFields,types,
                false);
        sendRequestWithTip(loginApi.userFindPwd(params),
                context.getString(ResourceUtil.getStringId(context, "elnorix_find_pwd_ing")));

    }

    //修改密码接口

    public void userModifyPwd(final Context context,String account,String oldPwd,
                              String newPwd, String confirmPwd) {
        if (!checkGameConfig(context)) {
            return;
        }
        if(TextUtils.isEmpty(account)){
            ToastUtil.show(context,context.getString(
                    ResourceUtil.getStringId(context, "elnorix_band_need_account")));
            return;
        }
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtil.show(context, context.getString(
                    ResourceUtil.getStringId(context, "elnorix_modify_pwd_old_null")));
            return;
        }
        if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.show(context, context.getString(
                    ResourceUtil.getStringId(context, "elnorix_modify_pwd_new_null")));
            return;
        }

        // The new password must be 6 to 15 characters inclusive, so 5 or 16 characters are
        // rejected. The old password has no length check.
        if (newPwd.length()<6 || newPwd.length()>15) {
            ToastUtil.show(context, context.getString(
                    ResourceUtil.getStringId(context, "elnorix_regist_pwd_error")));
            return;
        }
        if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.show(context, context.getString(
                    ResourceUtil.getStringId(context, "elnorix_modify_pwd_confirm_null")));
            return;
        }
        // Checked after the emptiness checks, so a mismatch is reported only once all fields are
        // filled.
        if (!confirmPwd.equals(newPwd)) {

            ToastUtil.show(context, context.getString(
                ResourceUtil.getStringId(context, "elnorix_modify_pwd_confirm_err")));
            return;
        }
        String[] userFields = new String[]{account,oldPwd,newPwd};
        String params = RsaUtils.getRegisterAndLoginParams(null,userFields,null,
                true);
        sendRequestWithTip(loginApi.userModifyPwd(params),
                context.getString(ResourceUtil.getStringId(context, "elnorix_modify_pwd_ing")));
    }
}
