/*
 * Package-name helpers: one for the running app, and one that reads an apk file on disk without
 * installing it.
 */
package com.elnorix;

import android.content.Context;
import android.content.pm.PackageInfo;

public class AppInfoUtil {

    /**
     * 当前应用的包名
     */
    public static String getApplicationId(Context context) {
        return context.getPackageName();
    }

    /**
     * apk 文件的包名，解析失败返回 null
     */
    public static String getApkApplicationId(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        if (info == null) {
            return null;
        }
        return info.packageName;
    }
}
