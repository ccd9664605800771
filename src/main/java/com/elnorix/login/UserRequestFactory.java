package com.elnorix.login;

import com.elnorix.AsyncHttpRequest;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

public class UserRequestFactory implements LoginApi {

  @Override
  public AsyncHttpRequest getCertificationCode(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/bind_phone_pin");
    request.setRequestID("userExt/bind_phone_pin");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest reqCertification(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/act_bind_phone");
    request.setRequestID("userExt/act_bind_phone");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest reqCertificationById(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/act_realname");
    request.setRequestID("userExt/act_realname");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userBandEmail(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/mail_bind");
    request.setRequestID("user/mail_bind");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userBandPhone(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_bind_verify");
    request.setRequestID("user/phone_bind_verify");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userBandPhoneGetCode(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_bind2");
    request.setRequestID("user/phone_bind2");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userCancellation(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/close");
    request.setRequestID("user/close");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userFindPwd(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/pwd_getback2");
    request.setRequestID("user/pwd_getback2");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetMobileLoginVerifyCode(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_login_pin");
    request.setRequestID("user/phone_login_pin");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetRandomRegistAccount(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/new_uname");
    request.setRequestID("userExt/new_uname");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetRegistCode(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/get_pin2");
    request.setRequestID("user/get_pin2");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetUnBandPhoneCode(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/unPhone2");
    request.setRequestID("userExt/unPhone2");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetUserInfo(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/info");
    request.setRequestID("userExt/info");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userHealthLimit(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user_health/refresh_limit");
    request.setRequestID("user_health/refresh_limit");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userLogin(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/login");
    request.setRequestID("user/login");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userMobileLogin(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_login");
    request.setRequestID("user/phone_login");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userModifyPwd(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/pwd_change");
    request.setRequestID("user/pwd_change");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userPhoneRegist(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/verify_pin");
    request.setRequestID("user/verify_pin");
    request.addRequestFormParam("fa", Utils.getBase64(SDKSettings.fa));
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userPhoneSetPwd(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_register");
    request.setRequestID("user/phone_register");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userRegist(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/register");
    request.setRequestID("user/register");
    request.addRequestFormParam("fa", Utils.getBase64(SDKSettings.fa));
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userUnBandEmail(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/unMail");
    request.setRequestID("userExt/unMail");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }

  @Override
  public AsyncHttpRequest userUnBandPhone(String requestId) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/unPhoneVerify");
    request.setRequestID("userExt/unPhoneVerify");
    request.addRequestFormParam("param", Utils.getBase64(requestId));
    return request;
  }
}
