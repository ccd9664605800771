/*
 * Shows a full-screen notice dialog that cannot be cancelled, with a content text and two buttons,
 * built from layout and resource names resolved through ResourceUtil. The constructor sizes the
 * window and binds the views, so setMessage and setRealDialogView work right after construction.
 * Each button dismisses the dialog and then reports the click to the listener set with
 * setOnMyDialogClickListener.
 */
package com.elnorix;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;

public class UnderAgeDialog extends Dialog {

	private Activity activity;
	private TextView exitButton;
	private TextView confirmButton;
	private TextView contentText;
	private OnDialogClickListener clickListener;

	public interface OnDialogClickListener {
		public void onConfirmClick(Dialog dialog);

		public void onCancelClick(Dialog dialog);
	}

	public UnderAgeDialog(Activity activity) {
		super(activity, ResourceUtil.getStyleId(activity, "elnorix_notice"));
		this.activity = activity;
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.TOP);
		Window mywindow = getWindow();
		mywindow.setGravity(Gravity.TOP);
		WindowManager.LayoutParams layoutParams = mywindow.getAttributes(); // 获取对话框当前的参数值
		Display display = activity.getWindowManager().getDefaultDisplay();
		layoutParams.width = LayoutParams.MATCH_PARENT;
		layoutParams.height = LayoutParams.MATCH_PARENT;
		layoutParams.x = -1;
		// Places the window 20% of the display height down, which is 384 pixels on a
		// 1920-pixel-high display, and the next line gives it 0.9 opacity.
		layoutParams.y = (int) (display.getHeight() * 0.2);
		layoutParams.alpha = 0.9f;
		dialogWindow.setAttributes(layoutParams);
		// The layout must contain views with the ids read in initViews, or findViewById returns
		// null and setting the listeners throws.
		this.setContentView(ResourceUtil.getLayoutId(activity, "elnorix_underage_dialog"));
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setMessage(String message) {
		contentText.setText(message);
		contentText.setTextColor(Color.BLACK);
	}

	/**
	 * @param listener
	 *            点击回调，点击哪个按钮请参考OnDialogClickListener里面的方法
	 * @return 当前对话框
	 */
	public UnderAgeDialog setOnMyDialogClickListener(
			OnDialogClickListener listener) {
		this.clickListener = listener;
		// Returns this so the call can be chained after construction.
		return this;
	}

	/**
	 * 实名认证的样式
	 */
	public void setRealDialogView(Activity activity) {
		exitButton.setTextColor(activity.getResources().getColor(
				ResourceUtil.getColorId(activity, "elnorix_white")));
		exitButton.setBackground(activity.getResources().getDrawable(
				ResourceUtil.getDrawableId(activity, "elnorix_notice_agree")));
		confirmButton.setBackground(activity.getResources().getDrawable(
				ResourceUtil.getDrawableId(activity, "elnorix_notice_diagree")));

		confirmButton.setText(ResourceUtil.getStringId(activity, "elnorix_have_real_name"));
		// Runs after initViews, so it overrides the clickable state that setOnClickListener turned
		// on, and the confirm button then ignores taps.
		confirmButton.setClickable(false);
		confirmButton.setTextColor(activity.getResources().getColor(ResourceUtil.getColorId(activity, "elnorix_black3")));

	}

	// 初始化控件
	private void initViews() {
		exitButton = (TextView) this.findViewById(ResourceUtil.getId(activity, "elnorix_tv_exit_game"));
		confirmButton = (TextView) this
				.findViewById(ResourceUtil.getId(activity, "elnorix_tv_fill_real_name"));
		contentText = (TextView) this.findViewById(ResourceUtil.getId(activity, "elnorix_tv_content"));
		exitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses before calling the listener, so the listener receives a dialog that is
				// already dismissed; with a null listener the click only closes it.
				UnderAgeDialog.this.dismiss();
				if (clickListener != null) {
					clickListener.onCancelClick(UnderAgeDialog.this);
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UnderAgeDialog.this.dismiss();
				if (clickListener != null) {
					clickListener.onConfirmClick(UnderAgeDialog.this);
				}
			}
		});
		// With both settings, neither an outside touch nor the back key closes the dialog, leaving
		// the two buttons as the only closing path defined here.
		this.setCanceledOnTouchOutside(false);
		this.setCancelable(false); // 屏蔽物理返回键
	}

}
