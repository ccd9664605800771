/*
 * Callback delivering the account-cancellation check's result code and message to a view.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface CancellationAccountCheckView extends BaseView {
	
	public void receiveUserCancellationAccountCheck(int code,String msg);
}
