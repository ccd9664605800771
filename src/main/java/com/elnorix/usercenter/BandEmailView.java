/*
 * Callback for delivering an email-binding result code and message to a view.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface BandEmailView extends BaseView {

	public void receiveUserBandEmail(int code,String msg);
	
}
