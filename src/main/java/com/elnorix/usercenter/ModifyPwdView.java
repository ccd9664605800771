/*
 * Callback that ModifyPwdPresenter uses to hand the change-password result to a view.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface ModifyPwdView extends BaseView {

	/**
	 * 修改密码返回
	 * @param msg
	 */
	public void receiveUserModifyPwd(int code,String msg);
}
