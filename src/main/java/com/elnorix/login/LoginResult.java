/*
 * Carries the uid and token that go to the game's login success callback; ElnorixSdkManager fills
 * it from SDKSettings after a third-party login.
 */
package com.elnorix.login;

/**
 * 登录成功后回调给游戏的结果.
 */
public class LoginResult {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
