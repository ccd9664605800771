package com.elnorix.login;

import com.elnorix.AsyncHttpRequest;

/**
 * 用户相关接口的请求构造（实现：UserRequestFactory）.
 */
public interface LoginApi {

    AsyncHttpRequest getCertificationCode(String requestId);

    AsyncHttpRequest reqCertification(String requestId);

    AsyncHttpRequest reqCertificationById(String requestId);

    AsyncHttpRequest userBandEmail(String requestId);

    AsyncHttpRequest userBandPhone(String requestId);

    AsyncHttpRequest userBandPhoneGetCode(String requestId);

    AsyncHttpRequest userCancellation(String requestId);

    AsyncHttpRequest userFindPwd(String requestId);

    AsyncHttpRequest userGetMobileLoginVerifyCode(String requestId);

    AsyncHttpRequest userGetRandomRegistAccount(String requestId);

    AsyncHttpRequest userGetRegistCode(String requestId);

    AsyncHttpRequest userGetUnBandPhoneCode(String requestId);

    AsyncHttpRequest userGetUserInfo(String requestId);

    AsyncHttpRequest userHealthLimit(String requestId);

    AsyncHttpRequest userLogin(String requestId);

    AsyncHttpRequest userMobileLogin(String requestId);

    AsyncHttpRequest userModifyPwd(String requestId);

    AsyncHttpRequest userPhoneRegist(String requestId);

    AsyncHttpRequest userPhoneSetPwd(String requestId);

    AsyncHttpRequest userRegist(String requestId);

    AsyncHttpRequest userUnBandEmail(String requestId);

    AsyncHttpRequest userUnBandPhone(String requestId);

}
