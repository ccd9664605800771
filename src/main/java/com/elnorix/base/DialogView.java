package com.elnorix.base;

import android.app.Dialog;

public interface DialogView extends BaseView {

	void showLoadingView();

	void showErrorView();

	void showDiglogView();

	void hideDiglogView();

	/**
	 * 设置dialog显示的内容
	 */
	Dialog setDiglogView();

	void dismissDiglogView();
	
	void showProgressDialog();
	void showProgressDialog(String msg);
	void dismissProgressDialog();
	void showToast(final String msg);
	void showToastRes(final String msgRes);

}
