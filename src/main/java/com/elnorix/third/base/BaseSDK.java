/*
 * Default adapter for a channel SDK, which subclasses override. SDKInit stores the activity and
 * the callback that getActivity and getSdkCallback return, so SDKLogout, which reports through the
 * stored callback, needs SDKInit to have run. SDKExit builds a confirmation dialog that reports
 * exit through the callback passed to it, not the stored one. Most other entry points and
 * lifecycle hooks are empty, so a subclass that does not override them gets no behaviour. The
 * protected constructor leaves creation to subclasses.
 */
package com.elnorix.third.base;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.MotionEvent;

import com.elnorix.ConfirmDialog;
import com.elnorix.DialogViewManager;
import com.elnorix.usercenter.KefuDialog;
import com.elnorix.util.ResourceUtil;
import com.elnorix.UnderAgeDialog;

import java.util.HashMap;

public class BaseSDK {

	/**
	 * Null until SDKInit runs; set only there.
	 */
	private Activity activity;

	/**
	 * Null until SDKInit runs, so SDKLogout and the getter return or use null before then.
	 */
	private SdkCallback sdkCallback;

	protected BaseSDK() {

	}

	/**
	 * sdk初始化接口
	 * 
	 * @param activity
	 *            游戏入口activity
	 * @param callback
	 *            sdk回调
	 * @param initParams
	 *            初始化参数
	 */
	public void SDKInit(Activity activity, SdkCallback callback, Object initParams) {

		this.activity = activity;

		this.sdkCallback = callback;
	}

	/**
	 * sdk登陆接口
	 * 
	 *
	 * @param callback
	 */
	public void SDKLogin(Activity activity, SdkCallback callback, String extraParams) {

	}

	/**
	 * sdk登出接口
	 */
	public void SDKLogout() {
		// Reports logout as successful at once; throws NullPointerException if SDKInit never set
		// the callback.
		getSdkCallback().onLogOutCallback(true, "game logout");
	}

	public void showCustomerService(Activity activity) {
		// Passes the KefuDialog class to DialogViewManager, which creates and shows it for this
		// activity.
		DialogViewManager.getInstance().startDialogView(activity, KefuDialog.class);
	}

	/**
	 * 为其他渠道提供的扩展参数，没有为""
	 * 
	 * @return
	 */
	public String getSDKExtraInfo() {
		// Channels with no extra information return the empty string rather than null.
		return "";
	}

	public String getSDKextraInfo(Activity activity) {
		return "";
	}

	/**
	 * sdk 退出接口
	 * 
	 */
	public void SDKExit(Activity activity, SdkCallback callback, String extraParams) {

		// Each string id is looked up by resource name through ResourceUtil, so the texts come
		// from the host app's resources.
		String str_exittip = activity.getString(ResourceUtil.getStringId(activity, "elnorix_exit_tip"));
		String str_issure_exit = activity.getString(ResourceUtil.getStringId(activity, "elnorix_issure_exit"));
		String str_sure = activity.getString(ResourceUtil.getStringId(activity, "elnorix_sure"));
		String str_cancel = activity.getString(ResourceUtil.getStringId(activity, "elnorix_cancel"));

		ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
		// Confirming dismisses the dialog first, then reports exit success with an empty
		// parameter.
		builder.setPositiveButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				callback.onExitGameCallback(true, "");
			}
		});
		// Cancel only dismisses, so the callback hears nothing when the user stays.
		builder.setnegativeButton(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog is built and shown immediately; nothing is returned to the caller.
		builder.Create().show();
	}

	/**
	 * sdk 支付接口
	 * 
	 * @param orderInfo
	 * @param callback
	 */
	public void SDKPay(Activity activity, HashMap<String, Object> orderInfo, SdkCallback callback) {

	}

	/**
	 * sdk 进入用户中心接口
	 * 
	 * @param callback
	 */
	public void SDKUserCenter(Activity activity, SdkCallback callback, String extraParams) {

	}

	/**
	 * sdk 打开商店接口
	 * 
	 */
	public void SDKOpenShop(Activity activity, HashMap<String, Object> extraParams) {

	}

	/**
	 * 上传角色信息接口
	 * 
	 */
	public void SDKUploadInfo(Activity activity, SdkCallback callback, String extraParams) {

	}

	/**
	 * 设置切换账号回调接口
	 * 
	 * @param callback
	 * @param extParam
	 */
	public void setSDKLogoutListener(Activity activity, SdkCallback callback, String extParam) {

	}

	/**
	 * Message, optional real-name view and listener are all set before show so the dialog appears
	 * complete; when show_real_view is false only the message is shown.
	 */
	public void showIndulgeDialog(Activity activity, String str, boolean show_real_view, UnderAgeDialog.OnDialogClickListener listener) {
		UnderAgeDialog underAgeDialog = new UnderAgeDialog(activity);
		underAgeDialog.setMessage(str);
		if(show_real_view){
			underAgeDialog.setRealDialogView(activity);
		}
		underAgeDialog.setOnMyDialogClickListener(listener);
		underAgeDialog.show();
	}

	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

	}

	public void onConfigurationChanged(final Configuration newConfig) {

	}

	/**
	 * Activity生命周期
	 */
	public void onCreate(Activity activity) {

	}

	public void onStart(Activity activity) {

	}

	public void onResume(Activity activity) {

	}

	public void onPause(Activity activity) {

	}

	public void onStop(Activity activity) {

	}

	public void onRestart(Activity activity) {

	}

	public void onDestroy(Activity activity) {

	}

	public void onNewIntent(Activity activity, Intent intent) {

	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public void dispatchTouchEvent(MotionEvent ev) {
	}

	/**
	 * Final so subclasses read the activity stored by SDKInit and cannot replace it.
	 */
	public final Activity getActivity() {
		return activity;
	}

	/**
	 * Final accessor used by subclass listeners to reach the callback saved in SDKInit.
	 */
	public final SdkCallback getSdkCallback() {
		return sdkCallback;
	}
}
