/*
 * View callback that receives a login result as a code and a message.
 */
package com.elnorix.login;

import com.elnorix.base.BaseView;

/**
 * 登录结果的接收方（LoginPresenter2 回调）.
 */
public interface UserLoginListener extends BaseView {

    void receiveUserLogin(int code, String msg);
}
