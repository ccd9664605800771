/*
 * Posts a report to "user_health/finish_alive" through HttpRequester.doPostAsync for the given
 * uid. The report carries the package code, SDKSettings.imei under "ifa", the URL-encoded SDK
 * version and "android" as the system. The handler's message is a localized string resource looked
 * up by name.
 */
package com.elnorix;

import android.app.Activity;
import android.util.Log;

import com.elnorix.util.HttpResponseHandler;
import com.elnorix.util.HttpRequester;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

import java.util.HashMap;

public class UnderAgeAliveReporter {
	public void finishUnderAgeAlive(final Activity activity, String uid) {
		String package_code = SDKSettings.package_code;
		HashMap<String, String> mParams = new HashMap<String, String>();
		mParams.put("package_code", package_code);
		mParams.put("uid", uid);
		mParams.put("ifa", SDKSettings.imei);
		mParams.put("sdk_ver", Utils.toURLEncoded(SDKSettings.SDK_VERSION));
		mParams.put("system", "android");

		HttpResponseHandler responseHandler = new HttpResponseHandler(
				null,
				activity.getString(ResourceUtil.getStringId(activity,"elnorix_underage_limit"))) {

			// Success is only logged and errors are ignored, so the caller gets no result back.
			@Override
			public void onSuccess(int code, String message) {
				Log.i("SHLog", "SDK921_USER_FINISH_ALIVE onSuccess code=" + code
						+ "---message= " + message);

			}

			@Override
			public void onError(int code, String message) {

			}

		};
		HttpRequester.doPostAsync(2, "user_health/finish_alive", mParams,
				responseHandler);
	}

}
