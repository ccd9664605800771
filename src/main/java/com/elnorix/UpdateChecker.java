/*
 * Compares a downloaded APK with the running app by application id, and by its file MD5 against an
 * expected value that recoverMD5 unpacks first.
 */
package com.elnorix;

import android.content.Context;

import com.elnorix.util.SHLog;

import java.io.File;

public class UpdateChecker {

	public enum UpdateCheckResult {
		SIGN_DIFFERENT,
		APPID_DIFFERENT,
		AllSAME
	}

	public UpdateCheckResult compare(Context context, String newVersionApkPath, String newMd5) {
		String appId1 = AppInfoUtil.getApplicationId(context);
		String appId2 = AppInfoUtil.getApkApplicationId(context, newVersionApkPath);
		String md5 = DexDownloader.getFileMD5s(new File(newVersionApkPath));
		String recoverMD5 = recoverMD5(newMd5);

		SHLog.d("包名 = " + appId1
				+ "更新包名" + appId2
				+ "签名=" + md5
				+ "更新签名" + recoverMD5);
		// Same id and MD5 gives AllSAME, same id with a different MD5 gives SIGN_DIFFERENT, and a
		// different id gives APPID_DIFFERENT whatever the MD5.
		if (appId1.equals(appId2)
				&& md5.equals(recoverMD5)) {
			return UpdateCheckResult.AllSAME;
		} else if (appId1.equals(appId2)
				&& !md5.equals(recoverMD5)) {
			return UpdateCheckResult.SIGN_DIFFERENT;
		} else {
			return UpdateCheckResult.APPID_DIFFERENT;
		}
	}

	/**
	 * Keeps the characters at even indexes: "a1b2c3" becomes "abc", and odd-length "abcde" becomes
	 * "ace".
	 */
	public String recoverMD5(String input) {
		String md5 = new String();
		int length = input.length();
		for (int i = 0; i < length; i += 2) {
			char c = input.charAt(i);
			md5 += c;

		}
		return md5;
	}
}
