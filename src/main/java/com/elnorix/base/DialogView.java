/*
 * Extends the view contract with calls that build, show and close a dialog screen's own content.
 */
package com.elnorix.base;

import android.app.Dialog;

public interface DialogView extends BaseView {

	void showLoadingView();

	void showErrorView();

	void showDialogView();

	void hideDialogView();

	/**
	 * 设置dialog显示的内容
	 */
	Dialog setDialogView();

	void dismissDialogView();
	
	/**
	 * Re-declared from BaseView; one implementation satisfies both interfaces.
	 */
	void showProgressDialog();
	void showProgressDialog(String msg);
	void dismissProgressDialog();
	void showToast(final String msg);
	void showToastRes(final String msgRes);

}
