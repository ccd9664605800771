/*
 * Presenter-less notice dialog that shows the title and content held in SDKSettings.lb_title and
 * lb_content, read when the view is built. Both the back button and the close icon simply dismiss
 * it.
 */
package com.elnorix.usercenter;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.base.BasePresenter;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.widget.ViewDialog;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {
	private TextView titleText;
	private TextView contentText;
	private Button backButton; 
	
	@Override
	protected BasePresenter createPresenter() {
		return null;
	}

	public NoticeDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "elnorix_dialog"));
	}

	@Override
	protected void onConvertView(ViewDialog viewDialog) {
		titleText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "tv_lb_title"));
		// Text comes straight from static settings, so they must be filled before the dialog is
		// shown.
		titleText.setText(SDKSettings.lb_title);
		contentText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "tv_lb_content"));
		contentText.setText(SDKSettings.lb_content);
		backButton = (Button) viewDialog.getView(ResourceUtil.getId(getViewContext(), "bt_back"));
		backButton.setOnClickListener(this);
		// The close icon is kept as a local since nothing outside onConvertView needs it; its
		// click lands in onClick.
		ImageView closeButton = (ImageView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
		closeButton.setOnClickListener(this);
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getViewContext(), "elnorix_lb_content_dialog");
	}

	@Override
	public void onClick(View v) {
		// The two ids lead to the same dismissal; any other view id is ignored.
		if(v.getId() == ResourceUtil.getId(getViewContext(), "bt_back")){
			dismissDialogView();
		}else if(v.getId() == ResourceUtil.getId(getViewContext(), "iv_close")){
			dismissDialogView();
		}
	}
}
