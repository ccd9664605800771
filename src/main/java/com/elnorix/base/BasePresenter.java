/*
 * Presenter base that holds its view weakly and sends HTTP requests through HttpRequestManager
 * against SDKSettings.baseUrl. Each send method first adds shared form fields taken from
 * SDKSettings, then hands the request to a private commit method. That method shows an optional
 * progress tip and registers a callback. The view and context paths parse the JSON reply and pass
 * ret, msg and extra to onRequestResult, keyed by request ID, with failures reported as -101 plus
 * a time-out toast; the callback path leaves the reply to the caller. checkGameConfig lets
 * subclasses stop early when no game ID is set.
 */
package com.elnorix.base;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorix.AsyncHttpRequest;
import com.elnorix.HttpRequestManager;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class BasePresenter<V extends BaseView> {
	/**
	 * Weak, so a pending request does not keep a closed activity or dialog alive; getView may
	 * return null once that view is gone.
	 */
	private Reference<V> viewReference;
	/**
	 * Used only by the context-based and callback paths; the view-based path uses the view's own
	 * dialog.
	 */
	private Dialog progressDialog;

	public void attachView(V view) {
		// Replaces any earlier view without detaching it.
		viewReference = new WeakReference<V>(view);
		SHLog.i(this.getClass().toString());
	}

	/**
	 * After this call getView returns null, so callbacks still in flight skip their UI work.
	 */
	public void detachView() {
		if (null != viewReference) {
			viewReference.clear();
			viewReference = null;
		}

	}

	public V getView() {
		if (null != viewReference) {
			return viewReference.get();
		}
		return null;
	}

	/**
	 * The caller's callback gets the raw reply, and the progress dialog opened here is not closed
	 * by this class, so the callback must call dismissProgressDialog.
	 */
	private void commitRequestWithCallback(AsyncHttpRequest request, Context context, String tip, HttpRequestManager.ResponseCallback callback) {
		request.setBaseUrl(SDKSettings.baseUrl);
		if (!TextUtils.isEmpty(tip) && context != null) {
			this.showProgressDialog(context, tip);
		}
		HttpRequestManager.getInstance().commitRequestTask(request, callback);
	}

	/**
	 * Uses the given context for the progress dialog and toasts instead of the attached view, so
	 * it works without attachView.
	 */
	private void commitRequestWithContext(final AsyncHttpRequest request, final Context context, final String tip) {
		request.setBaseUrl(SDKSettings.baseUrl);
		if (!TextUtils.isEmpty(tip) && context != null) {
			this.showProgressDialog(context, tip);
		}
		HttpRequestManager.getInstance().commitRequestTask(request, new HttpRequestManager.ResponseCallback() {

			@Override
			public void onResponse(int code, String response, String message) {
				SHLog.i("ServerOnResponse === code === " + code + " === message === " + message);
				if (!TextUtils.isEmpty(tip) && context != null) {
					dismissProgressDialog();
				}
				// A 200 reply must be JSON with an integer ret; msg and extra default to empty.
				// For a body with ret 0 and msg ok, this calls onRequestResult(id, 0, "ok", ""). A
				// missing ret or a non-JSON body is only logged, and onRequestResult is not
				// called.
				if (code == 200) {
					try {
						JSONObject responseJson = new JSONObject(response);
						SHLog.i("responseJson === " + request.getRequestID());
						int ret = responseJson.getInt("ret");
						String msg = responseJson.optString("msg", "");
						Log.i("SHLog", request.getRequestID()+"-1111111111111111111111111111-"+ret+"--"+message);
						String extra = responseJson.optString("extra", "");
						onRequestResult(request.getRequestID() ,ret, msg, extra);
					} catch (JSONException e) {
						SHLog.e(e.getLocalizedMessage());
					} catch (Exception e) {
						SHLog.e(e.getLocalizedMessage());
					}
				} else {
					// Any other HTTP code gets the time-out toast and no onRequestResult call.
					if (null != context) {
						Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, "elnorix_request_time_out_tip")), Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onFailure(int code, String errorResponse, String message) {
				SHLog.i("ServerOnResponse onFailure === code === " + code + " === errorResponse === " + errorResponse
						+ " === message === " + message);
				// Transport failures reach onRequestResult as ret -101, with errorResponse in msg
				// and message in extra, before the dialog closes and the toast shows.
				onRequestResult(request.getRequestID() ,-101, errorResponse, message);
				if (!TextUtils.isEmpty(tip) && context != null) {
					dismissProgressDialog();
				}
				if (null != context) {
					Toast.makeText(context, context.getString(ResourceUtil.getStringId(context, "elnorix_request_time_out_tip")), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * Goes through the attached view for progress and toasts; if the view is gone those are
	 * skipped, but onRequestResult still runs.
	 */
	private void commitRequestWithView(final AsyncHttpRequest request, final String tip) {
		request.setBaseUrl(SDKSettings.baseUrl);
		if (!TextUtils.isEmpty(tip) && getView() != null) {
			getView().showProgressDialog(tip);
		}
		HttpRequestManager.getInstance().commitRequestTask(request, new HttpRequestManager.ResponseCallback() {

			@Override
			public void onResponse(int code, String response, String message) {
				SHLog.i("ServerOnResponse === code === " + code + " === message === " + message);
				if (getView() != null && !TextUtils.isEmpty(tip)) {
					getView().dismissProgressDialog();
				}
				// Same parsing rules and -101 failure mapping as the context path.
				if (code == 200) {
					try {
						JSONObject responseJson = new JSONObject(response);
						SHLog.i("responseJson === " + request.getRequestID());
						int ret = responseJson.getInt("ret");
						String msg = responseJson.optString("msg", "");
						String extra = responseJson.optString("extra", "");
						onRequestResult(request.getRequestID() ,ret, msg, extra);
					} catch (JSONException e) {
						SHLog.e(e.getLocalizedMessage());
					} catch (Exception e) {
						SHLog.e(e.getLocalizedMessage());
					}
				} else {
					// The time-out text is resolved by resource name from the view's context, then
					// shown with the view's own toast.
					if (null != getView()) {
						getView().showToast(getView().getViewContext().getString(ResourceUtil.getStringId(getView().getViewContext(), "elnorix_request_time_out_tip")));
					}
				}
			}

			@Override
			public void onFailure(int code, String errorResponse, String message) {
				SHLog.i("ServerOnResponse onFailure === code === " + code + " === errorResponse === " + errorResponse
						+ " === message === " + message);
				onRequestResult(request.getRequestID() ,-101, errorResponse, message);
				if (getView() != null && !TextUtils.isEmpty(tip)) {
					getView().dismissProgressDialog();
				}
				if (null != getView()) {
					getView().showToast(getView().getViewContext().getString(ResourceUtil.getStringId(getView().getViewContext(), "elnorix_request_time_out_tip")));
				}
			}
		});
	}

	/**
	 * The dialog is built once with the first context given and reused after that, so later
	 * contexts only resolve resource IDs; a dialog already showing is dismissed and shown again
	 * with the new text.
	 */
	public void showProgressDialog(Context context, String msg) {
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
		}
		if (progressDialog == null) {
			progressDialog = new Dialog(context,
					ResourceUtil.getStyleId(context, "elnorix_progress_dialog"));
			progressDialog.setContentView(ResourceUtil.getLayoutId(context,
					"elnorix_dialog_progress"));
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}
		TextView tv = (TextView) progressDialog.findViewById(
				ResourceUtil.getId(context, "id_tv_loadingmsg"));
		tv.setText(msg);
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		if ((progressDialog != null) && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 请求结果回调，子类重写此方法处理结果。
	 */
	protected void onRequestResult(String requestId, int retCode, String msg, String extra) {
	}

	/**
	 * Empty tip, so no progress dialog is shown.
	 */
	protected void sendRequest(AsyncHttpRequest request) {
		sendRequestWithTip(request, "");
	}

	/**
	 * Null requests are ignored. package_code, sdk_ver and model are added only when set, so an
	 * empty setting is left out rather than sent empty.
	 */
	protected void sendRequestWithTip(AsyncHttpRequest request, String tip) {
		if (request != null) {
			if (!TextUtils.isEmpty(SDKSettings.package_code)) {
				request.addRequestFormParam("package_code", SDKSettings.package_code);
			}
			if (!TextUtils.isEmpty(SDKSettings.SDK_VERSION)) {
				request.addRequestFormParam("sdk_ver", SDKSettings.SDK_VERSION);
			}
			if (!TextUtils.isEmpty(SDKSettings.model)) {
				request.addRequestFormParam("model", SDKSettings.model);
			}

			commitRequestWithView(request, tip);
		}
	}

	/**
	 * Like sendRequestWithTip, but it also adds gameversion when set and reports through the given
	 * context instead of the view.
	 */
	protected void sendRequestWithContext(AsyncHttpRequest request, Context context, String tip) {
		if (request != null) {
			if (!TextUtils.isEmpty(SDKSettings.package_code)) {
				request.addRequestFormParam("package_code", SDKSettings.package_code);
			}
			if (!TextUtils.isEmpty(SDKSettings.SDK_VERSION)) {
				request.addRequestFormParam("sdk_ver", SDKSettings.SDK_VERSION);
			}
			if (!TextUtils.isEmpty(SDKSettings.model)) {
				request.addRequestFormParam("model", SDKSettings.model);
			}
			if (!TextUtils.isEmpty(SDKSettings.versionCode)) {
				request.addRequestFormParam("gameversion", SDKSettings.versionCode);
			}
			commitRequestWithContext(request, context, tip);
		}
	}

	/**
	 * SDKSettings.gameId wins. Only when it is empty are both IDs read from application meta-data,
	 * and those values stay local and are not stored back. Returns false with a toast when no game
	 * ID is found either way; the channel ID is only logged.
	 */
	protected boolean checkGameConfig(Context context) {
		String game_id = SDKSettings.gameId;
		String channel_code = SDKSettings.channelId;
		boolean isConfigured = true;
		if (TextUtils.isEmpty(game_id)) {
			game_id = Utils.GetApplicationMetaData(
					context, "elnorix_game_id");
			channel_code = Utils.GetApplicationMetaData(
					context, "elnorix_channel_id");
		}
		SHLog.i("pay---------game_code-"
				+ game_id + "-channel_code-"
				+ channel_code + "-ifa-" + SDKSettings.imei
				+ "-sys_ver-" + SDKSettings.version);
		if (TextUtils.isEmpty(game_id)) {
			ToastUtil.show(context, context
					.getString(ResourceUtil.getStringId(context,
							"elnorix_unconfig_params_tip")));
			isConfigured = false;
		}
		return isConfigured;
	}

	/**
	 * Nothing is sent when either request or callback is null, and gameversion is not added on
	 * this path.
	 */
	protected void sendRequestWithCallback(AsyncHttpRequest request, Context context, String tip, HttpRequestManager.ResponseCallback callback) {
		if (request != null && callback != null) {
			if (!TextUtils.isEmpty(SDKSettings.package_code)) {
				request.addRequestFormParam("package_code", SDKSettings.package_code);
			}
			if (!TextUtils.isEmpty(SDKSettings.SDK_VERSION)) {
				request.addRequestFormParam("sdk_ver", SDKSettings.SDK_VERSION);
			}
			if (!TextUtils.isEmpty(SDKSettings.model)) {
				request.addRequestFormParam("model", SDKSettings.model);
			}
			commitRequestWithCallback(request, context, tip, callback);
		}

	}
}
