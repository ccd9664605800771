/*
 * Receives the login outcome: an error message, a failure status code with message, or success
 * with a LoginResult.
 */
package com.elnorix.sdk.callback;

import com.elnorix.login.LoginResult;

public interface LoginCallback {

    /**
     * 登录错误
     */
    void onLoginError(String message);

    /**
     * 登录失败
     */
    void onLoginFailed(int statusCode, String message);

    /**
     * 登录成功
     *
     */
    void onLoginSuccess(int statusCode, LoginResult loginResult);
}
