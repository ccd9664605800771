/*
 * Callback delivering the email-unbinding result code and message to a view.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface UnBandEmailView extends BaseView {

	/**
	 * 解绑邮箱
	 * @param msg
	 */
	public void receiveUserUnBandEmail(int code,String msg);
}
