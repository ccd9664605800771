/*
 * Declares one factory method per user account request. Each takes the already built parameter
 * string and returns an AsyncHttpRequest for the caller to send, as RegisterPresenter2 does with
 * userRegist and sendRequestWithTip. The interface keeps no state and sets no order in which the
 * requests must be made.
 */
package com.elnorix.login;

import com.elnorix.AsyncHttpRequest;

/**
 * 用户相关接口的请求构造（实现：UserRequestFactory）.
 */
public interface LoginApi {

    AsyncHttpRequest getCertificationCode(String params);

    AsyncHttpRequest reqCertification(String params);

    AsyncHttpRequest reqCertificationById(String params);

    AsyncHttpRequest userBandEmail(String params);

    AsyncHttpRequest userBandPhone(String params);

    AsyncHttpRequest userBandPhoneGetCode(String params);

    AsyncHttpRequest userCancellation(String params);

    AsyncHttpRequest userFindPwd(String params);

    AsyncHttpRequest userGetMobileLoginVerifyCode(String params);

    AsyncHttpRequest userGetRandomRegistAccount(String params);

    AsyncHttpRequest userGetRegistCode(String params);

    AsyncHttpRequest userGetUnBandPhoneCode(String params);

    AsyncHttpRequest userGetUserInfo(String params);

    AsyncHttpRequest userHealthLimit(String params);

    AsyncHttpRequest userLogin(String params);

    AsyncHttpRequest userMobileLogin(String params);

    AsyncHttpRequest userModifyPwd(String params);

    AsyncHttpRequest userPhoneRegist(String params);

    AsyncHttpRequest userPhoneSetPwd(String params);

    AsyncHttpRequest userRegist(String params);

    AsyncHttpRequest userUnBandEmail(String params);

    AsyncHttpRequest userUnBandPhone(String params);

}
