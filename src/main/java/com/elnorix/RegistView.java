/*
 * Callbacks for registration replies, each giving a status with the new account and password
 * strings.
 */
package com.elnorix;

import com.elnorix.base.BaseView;

public interface RegistView extends BaseView {

    void receiveUserRegist(int status, String newAccount, String newPassword);

    void receiveUserGetRandomRegistAccount(int status, String newAccount, String newPassword);
}
