/*
 * Presenter for account registration: it builds the request parameters, sends each request with a
 * waiting tip, and routes each reply by its request path to the attached RegistView. Both request
 * methods do nothing unless checkGameConfig returns true.
 */
package com.elnorix;

import android.content.Context;

import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.base.BasePresenter;
import com.elnorix.util.MD5Utils;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;

public class RegisterPresenter extends BasePresenter<RegistView> {

    private LoginApi userApi = new UserRequestFactory();

    public void userGetRandomRegistAccount(Context context){
        if(checkGameConfig(context)){
            String channel= SDKSettings.channelId;
            String mid=SDKSettings.imei;
            String os=SDKSettings.system;
            String version=SDKSettings.version;
            // Joins the URL-encoded game id, channel, device id, system and version with commas in
            // that fixed order, then appends the MD5 of that string plus a fixed suffix, giving
            // for example "g,c,m,os,v,<md5>".
            String orgdata=
                    Utils.toURLEncoded(SDKSettings.gameId)+","
                    +Utils.toURLEncoded(channel)+","
                    +Utils.toURLEncoded(mid)+","
                    +Utils.toURLEncoded(os)+","
                    +Utils.toURLEncoded(version)
            ;
            String signMD5=MD5Utils.getMD5(orgdata+"SIGN_SALT_PLACEHOLDER");
            String param = orgdata+","+signMD5;
            String waiting = context.getString(ResourceUtil.getStringId(context,"elnorix_get_regist_account"));
            sendRequestWithTip(userApi.userGetRandomRegistAccount(param),waiting);
        }
    }

    public void userRegist(Context context, String account,String password){
        if(checkGameConfig(context)){
            // Accepts 6 to 15 characters inclusive: "12345" is rejected with a toast and no
            // request is sent, while "123456" goes through.
            if(password.length()<6||password.length()>15){
                ToastUtil.show(context,context.getString(ResourceUtil.getStringId(context,"elnorix_regist_pwd_error")));
            }else {
                // Account and password are the values to encode, sent alongside game id, channel,
                // device id, the literal "android" and the version.
                String params = RsaUtils.getRegisterAndLoginParams(null, new String[]{account, password}, new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.imei, "android", SDKSettings.version},true);
                String waiting = context.getString(ResourceUtil.getStringId(context,"elnorix_init_regist_ing"));
                sendRequestWithTip(userApi.userRegist(params),waiting);
            }
        }
    }
    @Override
    protected void onRequestResult(String path, int code, String response,String errorMsg) {

        // Replies for any other path are dropped, as are replies that arrive after the view is
        // detached and getView() returns null.
        if(path.equals("user/register")){
            if(getView()!=null){
                getView().receiveUserRegist(code,response,errorMsg);
            }
        }else if(path.equals("userExt/new_uname")){
            if(getView()!=null){
                getView().receiveUserGetRandomRegistAccount(code,response,errorMsg);
            }
        }

    }
}
