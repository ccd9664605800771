/*
 * Presenter for password recovery. userFindPwd checks the game config, the account and the contact
 * field in that order, stopping with a toast at the first gap. It then sends the request; the
 * user/pwd_getback2 reply is forwarded to the view's receiveUserFindPwd when a view is attached.
 */
package com.elnorix.usercenter;

import android.content.Context;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

public class FindPasswordPresenter extends BasePresenter<FindPwdView> {
    private LoginApi loginApi = new UserRequestFactory();

    @Override
    protected void onRequestResult(String key, int state, String msg, String response) {
        if (key.equals("user/pwd_getback2")) {
            if (getView() != null) {
                getView().receiveUserFindPwd(state, msg);
            }
        }
    }

    /**
     * 找回密码：联系方式含"@"按邮箱找回，否则按手机找回
     *
     * @param context      上下文
     * @param account      账号
     * @param emailOrPhone 邮箱或手机号
     */
    public void userFindPwd(Context context, String account, String emailOrPhone) {
        if (!checkGameConfig(context)) {
            return;
        }
        if (account == null || account.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_account")));
            return;
        }
        if (emailOrPhone == null || emailOrPhone.equals("")) {
            ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_mailorphone")));
            return;
        }

        String type = "phone";
        if (emailOrPhone.contains("@")) {
            type = "mail";
        }

        // No login token is included, so this works without a signed-in user. The type goes in
        // tails and the last flag is false.
        String[] keys = new String[]{SDKSettings.gameId, SDKSettings.channelId};
        String[] contents = new String[]{account, emailOrPhone};
        String[] tails = new String[]{type};
        String data = RsaUtils.getRegisterAndLoginParams(keys, contents, tails, false);
        sendRequestWithTip(loginApi.userFindPwd(data), context.getString(ResourceUtil.getStringId(context, "elnorix_find_pwd_ing")));
    }
}
