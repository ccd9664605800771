/*
 * Checks that the name and ID number are present, packs them with game id, channel id and token
 * into the RsaUtils request body, and sends the ID certification request. The reply for the
 * realname action is passed to the view's callback.
 */
package com.elnorix.certification;

import android.content.Context;
import android.util.Log;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

public class RealNamePresenter extends BasePresenter<UserCertificationView> {

    private LoginApi loginApi = new UserRequestFactory();

    @Override
    protected void onRequestResult(String actionType, int requestState, String errorMsg, String jsonString) {
        // Other action types are ignored, as are replies that arrive after the view is detached.
        if (actionType.equals("userExt/act_realname")){
            if (getView() != null){
                getView().receiveUserReqCertification(requestState, errorMsg);
            }
        }
    }

    public void reqCertificationById(Context context, String idName, String idCode){
        if (checkGameConfig(context)) {
            // The name is checked before the ID number, so only the first missing field is
            // reported.
            if (idName == null || idName.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_realname")));
            }else {
                if (idCode == null || idCode.equals("")) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_id_certification_fail_tip")));
                }else {
                    // Unlike the phone requests, the user's inputs go in the first array after the
                    // ids, and the second array is empty.
                    String jsonString = RsaUtils.getRegisterAndLoginParams(
                            new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token, idName, idCode},
                            new String[]{
                            },
                            null,
                            true);
                    // Logs under the SHLog tag each time a request is sent.
                    Log.i("SHLog", "reqCertificationById");
                    sendRequestWithTip(loginApi.reqCertificationById(jsonString), context.getString(ResourceUtil.getStringId(context, "elnorix_id_certification_ing")));
                }
            }

        }
    }

}
