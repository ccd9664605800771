/*
 * Support-contact dialog that fills its text views from the static SDKSettings contact fields when
 * the view is built, and uses no presenter. Tapping the support-number line opens a chat with the
 * configured number if the chat app checked by checkApkExist is installed. Otherwise a toast says
 * the app is missing. The back button dismisses.
 */
package com.elnorix.usercenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnorix.base.BaseDialog;
import com.elnorix.base.BasePresenter;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;
import com.elnorix.util.widget.ViewDialog;

public class KefuDialog extends BaseDialog implements View.OnClickListener {
	private TextView qqText;
	private TextView weixinText;
	private TextView timeText;
	private TextView phoneText;
	private Button backButton; 
	
	@Override
	protected BasePresenter createPresenter() {
		// No presenter: nothing in this dialog uses one.
		return null;
	}

	public KefuDialog(Context context) {
		super(context, ResourceUtil.getStyleId(context, "elnorix_dialog"));
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtil.getLayoutId(getViewContext(), "elnorix_kf_dialog");
	}
	@Override
	protected void onConvertView(ViewDialog viewDialog) {
		phoneText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "tv_kf_phone"));
		// Values are read when this runs, so later SDKSettings changes appear only when the dialog
		// view is built again.
		phoneText.setText("玩家Q 群："+SDKSettings.kf_qqun);
		qqText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "tv_kf_QQ"));
		qqText.setText("客服Q Q："+SDKSettings.kf_qq);
		// Only the support-number line and the back button get listeners; the group, weixin and
		// hours lines are display-only.
		qqText.setOnClickListener(this);
		weixinText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "tv_kf_WX"));
		weixinText.setText("客服微信："+SDKSettings.kf_weixin);
		timeText = (TextView) viewDialog.getView(ResourceUtil.getId(getViewContext(), "tv_kf_time"));
		timeText.setText("服务时间："+SDKSettings.kf_time);
		backButton = (Button) viewDialog.getView(ResourceUtil.getId(getViewContext(), "bt_back"));
		backButton.setOnClickListener(this);
		if(!SDKSettings.isShowLogo){
			viewDialog.setInVisible(ResourceUtil.getId(getViewContext(), "iv_logo"));
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResourceUtil.getId(getViewContext(), "bt_back")){
			dismissDialogView();
		}else if(v.getId() == ResourceUtil.getId(getViewContext(), "tv_kf_QQ")){
			if(Utils.checkApkExist(getViewContext(), "com.tencent.mobileqq")){
				// The URI embeds kf_qq as the uin parameter; the install check comes first, so
				// startActivity is not called when the app is absent.
				getViewContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin="+SDKSettings.kf_qq+"&version=1")));
			}else{
				ToastUtil.show(getViewContext(),getViewContext().getString(ResourceUtil.getStringId(getViewContext(), "elnorix_uninstall_qq")));
			}
		}
	}
	
}
