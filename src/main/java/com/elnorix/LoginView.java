/*
 * Callbacks through which LoginPresenter returns each login and phone-registration reply as a
 * status code and message.
 */
package com.elnorix;

import com.elnorix.base.BaseView;

public interface LoginView extends BaseView {

    void receiveUserLogin(int status, String msg);

    void receiveUserGetRegistCode(int status, String msg);

    void receiveUserPhoneRegist(int status, String msg);

    void receiveUserPhoneSetPwd(int status, String msg);
}
