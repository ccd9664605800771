/*
 * Base for dialog screens paired with a presenter, mirroring the activity base. Each constructor
 * registers the instance with DialogViewManager, builds a ViewDialog, creates and attaches the
 * presenter, and shows the dialog at once. Showing inflates getLayoutId and passes the dialog to
 * onConvertView. Hiding or dismissing pops the instance from the manager before closing the
 * wrapper. A separate, lazily made progress dialog and toasts serve the BaseView methods.
 */
package com.elnorix.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorix.DialogViewManager;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SHLog;
import com.elnorix.util.widget.ViewDialog;

public abstract class BaseDialog<V extends BaseView, T extends BasePresenter<V>>
		implements DialogView {
	private Context context;
	protected T presenter;

	/**
	 * Progress dialog only; the screen's own content lives in dialogWrapper.
	 */
	private Dialog dialog;
	private ViewDialog dialogWrapper;

	/**
	 * All three abstract methods run inside this constructor, before any subclass field
	 * initializers, so they must not rely on subclass fields.
	 */
	public BaseDialog(Context context) {
		this.context = context;
		initDialog(this.context);
	}
	
	/**
	 * Same sequence as the one-argument constructor, with themeResId passed on to the ViewDialog.
	 */
	public BaseDialog(Context context, int themeResId) {
		this.context = context;
		initDialogWithStyle(this.context, themeResId);
	}

	private void initDialog(Context context) {
		DialogViewManager.getInstance().pushOneDialogView(this);
		SHLog.i("LocalClassName:" + this.getClass().getName());
		dialogWrapper = new ViewDialog(context);
		presenter = createPresenter();
		if (null != presenter) {
			presenter.attachView((V) this);
		}
		// The dialog is shown right away, so callers need not call showDialogView themselves.
		showDialogView();
	}

	private void initDialogWithStyle(Context context, int themeResId) {
		DialogViewManager.getInstance().pushOneDialogView(this);
		SHLog.i("LocalClassName:" + this.getClass().getName());
		dialogWrapper = new ViewDialog(context, themeResId);
		presenter = createPresenter();
		if (null != presenter) {
			presenter.attachView((V) this);
		}
		showDialogView();
	}
	
	protected abstract T createPresenter();

	protected abstract void onConvertView(ViewDialog dialog);

	protected abstract int getLayoutId();

	/**
	 * Returns the content dialog, not the progress dialog.
	 */
	public Dialog getDialogView() {
		return this.dialogWrapper;
	}

	public void setCancelable(boolean flag) {
		if (null != dialogWrapper) {
			dialogWrapper.setCancelable(flag);
		}
	}

	public void setCanceledOnTouchOutside(boolean cancel) {
		if (null != dialogWrapper) {
			dialogWrapper.setCanceledOnTouchOutside(cancel);
		}
	}

	public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
		if (null != dialogWrapper) {
			dialogWrapper.setOnKeyListener(onKeyListener);
		}

	}

	@Override
	public Context getViewContext() {
		return context;
	}

	@Override
	public void showProgressDialog() {
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		if (dialog == null) {
			dialog = new Dialog(context,
					ResourceUtil.getStyleId(context, "elnorix_progress_dialog"));
			dialog.setContentView(ResourceUtil.getLayoutId(context,
					"elnorix_dialog_progress"));
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}
		TextView msg = (TextView) dialog.findViewById(
				ResourceUtil.getId(context, "id_tv_loadingmsg"));
		msg.setText(ResourceUtil.getStringId(context, "elnorix_loading"));
		// context must be an Activity here or the cast throws; when that activity is finishing,
		// the show is skipped.
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public void showProgressDialog(String msg) {
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		if (dialog == null) {
			dialog = new Dialog(context,
					ResourceUtil.getStyleId(context, "elnorix_progress_dialog"));
			dialog.setContentView(ResourceUtil.getLayoutId(context,
					"elnorix_dialog_progress"));
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}
		TextView msg1 = (TextView) dialog.findViewById(
				ResourceUtil.getId(context, "id_tv_loadingmsg"));
		msg1.setText(msg);
		if (!((Activity) context).isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public void dismissProgressDialog() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

	@Override
	public void showToast(final String msg) {
		if (!TextUtils.isEmpty(msg)){
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showToastRes(final String msgRes) {
		if (!TextUtils.isEmpty(msgRes)) {
			Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, msgRes)), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void showErrorView() {

	}

	@Override
	public void showDialogView() {
		// Inflates getLayoutId into the wrapper and hands the wrapper to onConvertView so the
		// subclass can bind its views.
		dialogWrapper.showDialogView(context, getLayoutId(),
				new ViewDialog.ViewConverter() {

					@Override
					public void onConvert(Context context,
							final ViewDialog dialog) {
						onConvertView(dialog);
					}
				});
	}

	@Override
	public void hideDialogView() {
		// Pops this instance from DialogViewManager, then closes the content dialog;
		// dismissDialogView does the same.
		DialogViewManager.getInstance().popOneDialogView(this);
		dialogWrapper.dismissDialogView();
	}

	@Override
	public Dialog setDialogView() {
		// Builds the content with the same converter as showDialogView and returns whatever
		// ViewDialog.setDialogView gives back.
		return dialogWrapper.setDialogView(context, getLayoutId(),
				new ViewDialog.ViewConverter() {
					@Override
					public void onConvert(Context context,
							final ViewDialog dialog) {
						onConvertView(dialog);
					}
				});
	}

	@Override
	public void dismissDialogView() {
		DialogViewManager.getInstance().popOneDialogView(this);
		dialogWrapper.dismissDialogView();
	}

	@Override
	public void showLoadingView() {

	}

}
