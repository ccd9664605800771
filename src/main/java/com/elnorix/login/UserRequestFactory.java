/*
 * Builds, without sending, one AsyncHttpRequest per account operation of the LoginApi interface:
 * registration, login, password, phone and email binding, real-name checks, user info and account
 * closing. Every method follows the same recipe: a fresh request whose API path and request ID are
 * the same endpoint string, plus the caller's parameter string Base64-encoded into the form field
 * "param". The two registration calls also send SDKSettings.fa, Base64-encoded, as the form field
 * "fa". No state is kept between calls, so the methods can be called in any order and each result
 * is an independent request.
 */
package com.elnorix.login;

import com.elnorix.AsyncHttpRequest;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

/**
 * Holds no fields; each call hands back a new request that the caller owns and must dispatch
 * itself.
 */
public class UserRequestFactory implements LoginApi {

  /**
   * The params string is passed through unchanged except for the Base64 step, so any structure
   * inside it, such as a JSON body, is the caller's responsibility.
   */
  @Override
  public AsyncHttpRequest getCertificationCode(String params) {
    // A new request per call means two requests built from the same method never share form
    // params.
    AsyncHttpRequest request = new AsyncHttpRequest();
    // Path and request ID are kept identical in every method here, so the request ID alone names
    // the endpoint for whoever handles the response.
    request.setAPIPath("userExt/bind_phone_pin");
    request.setRequestID("userExt/bind_phone_pin");
    // Base64 is applied to the whole string; what Utils.getBase64 returns for null or empty input
    // is left to that helper.
    request.addRequestFormParam("param", Utils.getBase64(params));
    // Returned unsent; building it has no network side effect.
    return request;
  }

  @Override
  public AsyncHttpRequest reqCertification(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/act_bind_phone");
    request.setRequestID("userExt/act_bind_phone");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest reqCertificationById(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/act_realname");
    request.setRequestID("userExt/act_realname");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userBandEmail(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/mail_bind");
    request.setRequestID("user/mail_bind");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userBandPhone(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_bind_verify");
    request.setRequestID("user/phone_bind_verify");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userBandPhoneGetCode(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_bind2");
    request.setRequestID("user/phone_bind2");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userCancellation(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/close");
    request.setRequestID("user/close");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userFindPwd(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/pwd_getback2");
    request.setRequestID("user/pwd_getback2");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetMobileLoginVerifyCode(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_login_pin");
    request.setRequestID("user/phone_login_pin");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetRandomRegistAccount(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/new_uname");
    request.setRequestID("userExt/new_uname");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetRegistCode(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/get_pin2");
    request.setRequestID("user/get_pin2");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetUnBandPhoneCode(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/unPhone2");
    request.setRequestID("userExt/unPhone2");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userGetUserInfo(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/info");
    request.setRequestID("userExt/info");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userHealthLimit(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user_health/refresh_limit");
    request.setRequestID("user_health/refresh_limit");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userLogin(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/login");
    request.setRequestID("user/login");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userMobileLogin(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_login");
    request.setRequestID("user/phone_login");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userModifyPwd(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/pwd_change");
    request.setRequestID("user/pwd_change");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  /**
   * Builds the request for the "user/verify_pin" endpoint, which, unlike most methods here,
   * carries two form fields.
   */
  @Override
  public AsyncHttpRequest userPhoneRegist(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/verify_pin");
    request.setRequestID("user/verify_pin");
    // Read from SDKSettings at build time, so a later change to SDKSettings.fa affects only
    // requests built afterwards; "fa" is added before "param" in both methods that send it.
    request.addRequestFormParam("fa", Utils.getBase64(SDKSettings.fa));
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userPhoneSetPwd(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/phone_register");
    request.setRequestID("user/phone_register");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  /**
   * Same two-field layout as userPhoneRegist, "fa" then "param", but aimed at "user/register".
   */
  @Override
  public AsyncHttpRequest userRegist(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("user/register");
    request.setRequestID("user/register");
    // Same global value as in userPhoneRegist, encoded the same way.
    request.addRequestFormParam("fa", Utils.getBase64(SDKSettings.fa));
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userUnBandEmail(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/unMail");
    request.setRequestID("userExt/unMail");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }

  @Override
  public AsyncHttpRequest userUnBandPhone(String params) {
    AsyncHttpRequest request = new AsyncHttpRequest();
    request.setAPIPath("userExt/unPhoneVerify");
    request.setRequestID("userExt/unPhoneVerify");
    request.addRequestFormParam("param", Utils.getBase64(params));
    return request;
  }
}
