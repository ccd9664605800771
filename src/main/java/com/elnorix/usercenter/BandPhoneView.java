/*
 * Two result callbacks for phone binding: sending the code, then binding.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface BandPhoneView extends BaseView {


	public void receiveUserBandPhoneGetCode(int code,String msg);
	
	
	public void receiveUserBandPhone(int code,String msg);
}
