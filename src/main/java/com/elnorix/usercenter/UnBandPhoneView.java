/*
 * Two callbacks for phone unbinding: the verification-code request result and the unbind result.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface UnBandPhoneView extends BaseView {
	public void receiveUserUnBandPhoneGetCode(int code,String msg);
	
	public void receiveUserUnBandPhone(int code,String msg);
}
