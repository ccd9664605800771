/*
 * Callback FindPwdDialog implements to receive the password-recovery result code and message.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface FindPwdView extends BaseView{

	public void receiveUserFindPwd(int code,String msg);
}
