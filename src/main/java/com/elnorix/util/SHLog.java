/*
 * Logging front end that writes to android.util.Log under the tag SHLog, but only while
 * SDKSettings.isDebug is true. Each message is prefixed with the calling class and method, so a
 * call from UserCenterUnbandPhoneActivity.onClick is logged as that class name, then .onClick():
 * and the message.
 */
package com.elnorix.util;

import android.util.Log;

public class SHLog {

	private SHLog() {
	}

	/**
	 * Frame 0 is this method and frame 1 is the level method that called it, so frame 2 is the
	 * real caller; calling this from anywhere else shifts the reported caller.
	 */
	protected static String withCallerInfo(String msg) {

		StackTraceElement stack = new Throwable().fillInStackTrace()
				.getStackTrace()[2];
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(stack.getClassName());
		stringBuilder.append(".");
		stringBuilder.append(stack.getMethodName());
		stringBuilder.append("(): ");
		stringBuilder.append(msg);

		return stringBuilder.toString();
	}

	public static void d(String msg) {

		if (SDKSettings.isDebug) {
			Log.d("SHLog", withCallerInfo(msg));
		}
	}

	public static void e(String msg) {

		if (SDKSettings.isDebug) {
			Log.e("SHLog", withCallerInfo(msg));
		}
	}

	public static void i(String msg) {

		if (SDKSettings.isDebug) {
			Log.i("SHLog", withCallerInfo(msg));
		}
	}

	public static void v(String msg) {

		if (SDKSettings.isDebug) {
			Log.v("SHLog", withCallerInfo(msg));
		}
	}

	public static void w(String msg) {

		if (SDKSettings.isDebug) {
			Log.w("SHLog", withCallerInfo(msg));
		}
	}

	public static void d(String msg, Throwable t) {

		if (SDKSettings.isDebug) {
			Log.d("SHLog", withCallerInfo(msg), t);
		}
	}

	public static void e(String msg, Throwable t) {

		if (SDKSettings.isDebug) {
			Log.e("SHLog", withCallerInfo(msg), t);
		}
	}

	public static void i(String msg, Throwable t) {

		if (SDKSettings.isDebug) {
			Log.i("SHLog", withCallerInfo(msg), t);
		}
	}

	public static void v(String msg, Throwable t) {

		if (SDKSettings.isDebug) {
			Log.v("SHLog", withCallerInfo(msg), t);
		}
	}

	/**
	 * Logs only the throwable, without the caller prefix.
	 */
	public static void w(Throwable t) {

		if (SDKSettings.isDebug) {
			Log.w("SHLog", t);
		}
	}

	public static void w(String msg, Throwable t) {

		if (SDKSettings.isDebug) {
			Log.w("SHLog", withCallerInfo(msg), t);
		}
	}

}
