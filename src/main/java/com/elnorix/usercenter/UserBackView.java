/*
 * Argument-less callback a view implements to react to a back action.
 */
package com.elnorix.usercenter;

import com.elnorix.base.BaseView;

public interface UserBackView  extends BaseView{
	public void receiveUserBack();//用户中心返回
}
