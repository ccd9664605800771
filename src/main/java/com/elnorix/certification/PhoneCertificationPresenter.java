/*
 * Validates the phone number and code typed into the phone dialog, then builds the request body
 * with RsaUtils from game id, channel id and token plus the user's inputs. It sends the request
 * through LoginApi with a progress tip. Replies arrive in onRequestResult, keyed by action path,
 * and are routed to the matching view callback with the raw state code and message.
 */
package com.elnorix.certification;

import android.content.Context;

import com.elnorix.base.BasePresenter;
import com.elnorix.login.LoginApi;
import com.elnorix.login.UserRequestFactory;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;

public class PhoneCertificationPresenter extends BasePresenter<PhoneCertificationView> {
    /**
     * Each presenter creates its own request factory instance.
     */
    private LoginApi loginApi = new UserRequestFactory();

    @Override
    protected void onRequestResult(String actionType, int requestState, String errorMsg, String jsonString) {
        // Only the two bind actions are handled and any other action type is ignored. A result
        // that arrives after the view is gone is dropped.
        if (actionType.equals("userExt/bind_phone_pin")){
            if (getView() != null){
                getView().receiveGetCertificationCode(requestState, errorMsg);
            }
        }else if (actionType.equals("userExt/act_bind_phone")){
            if (getView() != null){
                getView().receiveReqCertification(requestState, errorMsg);
            }
        }
    }

    public void getCertificationCode(Context context, String phoneNumber){
        // When the config check returns false, this method does nothing further.
        if (checkGameConfig(context)) {
            if (phoneNumber == null || phoneNumber.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_phone")));
            }else {
                // Only the length is checked, exactly 11 characters; the content is not checked to
                // be digits.
                if (phoneNumber.length() == 11) {
                    // The final flag is true here and false for the bind request, and this request
                    // passes no third array.
                    String jsonString = RsaUtils.getRegisterAndLoginParams(
                            new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token},
                            new String[]{phoneNumber},
                            null,
                            true);
                    sendRequestWithTip(loginApi.getCertificationCode(jsonString), context.getString(ResourceUtil.getStringId(context, "elnorix_get_phone_code")));
                }else {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_right_pwd_tip")));
                }
            }
        }
    }

    public void reqCertification(Context context, String phoneNumber, String verificationCode){
        if (checkGameConfig(context)) {
            if (phoneNumber == null || phoneNumber.equals("")) {
                ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_phone")));
            }else {
                // Same checks as the code request, in this order: empty phone, length not 11,
                // empty code. The first failure shows its toast and stops.
                if (phoneNumber.length() != 11) {
                    ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_input_right_pwd_tip")));
                }else {
                    if (verificationCode == null || verificationCode.equals("")) {
                        ToastUtil.show(context, context.getString(ResourceUtil.getStringId(context, "elnorix_band_need_code")));
                    }else {
                        String jsonString = RsaUtils.getRegisterAndLoginParams(
                                new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token},
                                new String[]{phoneNumber},
                                new String[]{verificationCode},
                                false);
                        sendRequestWithTip(loginApi.reqCertification(jsonString), context.getString(ResourceUtil.getStringId(context, "elnorix_band_phone")));
                    }
                }
            }
        }
    }

}
