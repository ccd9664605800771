/*
 * Callback delivering the cancellation confirmation's result code and message to a view.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface CancellationConfirmView extends BaseView {
	
	
	public void receiveUserCancellationConfirm(int code,String msg);
}
