/*
 * Tells the caller whether logout failed or succeeded, without details.
 */
package com.elnorix.sdk.callback;

public interface LogoutCallback {
	
	/**
	 * 注销失败
	 */
	void onLogoutFailed();
	
	
	/**
	 * 注销成功
	 */
	void onLogoutSuccess();
}
