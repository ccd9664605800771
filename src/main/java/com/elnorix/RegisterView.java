/*
 * Adds to LoginView the callback that receives the account registration result.
 */
package com.elnorix;

/**
 * 注册面板（RegisterDialog）的回调：手机注册/登录的四个回调加账号注册结果.
 */
public interface RegisterView extends LoginView {

    void receiveUserRegist(int status, String msg, String extra);
}
