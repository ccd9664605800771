/*
 * Static helpers for reading configuration (manifest meta-data, a KEY=VALUE asset file, shared
 * preferences), device and package facts, Base64 and URL encoding, starting activities and simple
 * input checks. Most readers turn a missing value or a failed lookup into "" rather than null or
 * an exception.
 */
package com.elnorix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * sdk 的通用工具
 */
public class Utils {

    /**
     * 读取 application 的 meta-data, 没有时返回 ""
     */
    public static String GetApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // String.valueOf keeps non-string meta-data usable, e.g. an integer value 5 comes back
            // as "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            SHLog.e(e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * 读取 assets 中 KEY=VALUE 格式的配置, 没有时返回 ""
     */
    public static String getParamCnfValuebyKey(Context context, String assetFile, String key) {
        // try-with-resources closes the asset whether or not the key is found.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFile), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int i = line.indexOf('=');
                // A line matches only when '=' is not its first character and the trimmed text
                // before it equals key. The first matching line wins, and only the first '='
                // splits, so "A = b=c" with key A gives "b=c".
                if (i > 0 && line.substring(0, i).trim().equals(key)) {
                    return line.substring(i + 1).trim();
                }
            }
        } catch (Exception e) {
            // A missing asset file ends up here and gives "" just like a missing key.
            SHLog.e("cnf " + assetFile + ": " + e.getLocalizedMessage());
        }
        return "";
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /** 需要电话权限, 读不到时返回 "" */
    public static String getImsi(Context context) {
        try {
            // null without a SIM becomes "" through orEmpty. A missing phone permission throws
            // SecurityException, which also maps to "".
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId());
        } catch (SecurityException e) {
            return "";
        }
    }

    /** 需要电话权限, 读不到时返回 "" */
    public static String getIccid(Context context) {
        try {
            return orEmpty(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber());
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is an int turned into text, e.g. 12 gives "12".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // null here makes both version getters return "".
            return null;
        }
    }

    public static String getBase64(String content) {
        if (content == null) {
            return "";
        }
        // NO_WRAP keeps the output on one line, without the line breaks Base64.DEFAULT inserts.
        return Base64.encodeToString(content.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String toURLEncoded(String content) {
        if (content == null) {
            return "";
        }
        try {
            // Form encoding: a space becomes "+", and characters other than letters, digits and
            // ".-*_" become %XX of their UTF-8 bytes, e.g. "a,b" gives "a%2Cb".
            return URLEncoder.encode(content, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
        startActivity(activity, cls, bundle, 0);
    }

    public static void startActivity(Activity activity, Class<?> cls, Bundle bundle, int flags) {
        activity.startActivity(intent(activity, cls, bundle, flags));
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, Bundle bundle, int flags, int requestCode) {
        activity.startActivityForResult(intent(activity, cls, bundle, flags), requestCode);
    }

    private static Intent intent(Activity activity, Class<?> cls, Bundle bundle, int flags) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        // 0 means no extra flags.
        if (flags != 0) {
            intent.addFlags(flags);
        }
        return intent;
    }

    public static String getSharedPreferences(Context context, String file, String key) {
        // Returns "" for a missing key; a key stored with a non-string type makes getString throw
        // ClassCastException.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean getSharedPreferencesBoolean(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setSharedPreferences(String file, String key, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        // apply makes the value visible at once to readers in this process and writes it to disk
        // in the background.
        editor.apply();
    }

    /** 11 位中国大陆手机号 */
    public static boolean isPhoneNumber(String phone) {
        // matches needs the whole string to fit: a 1 followed by exactly ten digits, 11 characters
        // in all, so spaces or a country prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }

    public static boolean isLetterOrDigit(String str) {
        // Needs at least one ASCII letter or digit and nothing else; the empty string fails.
        return str != null && str.matches("[a-zA-Z0-9]+");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getUserSerialNumber(Context context) {
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        // Falls back to "0" when the user service is unavailable.
        return um == null ? "0" : String.valueOf(um.getSerialNumberForUser(Process.myUserHandle()));
    }

    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /** 设备标识: 首次生成后保存 */
    public static String createFA(Context context) {
        String fa = getSharedPreferences(context, "elnorix", "fa");
        // Returns the saved value, or a fresh random UUID on each call while none is saved. The
        // value is stored only through setFA, so a caller that needs a stable id passes the result
        // to setFA.
        return fa.isEmpty() ? UUID.randomUUID().toString() : fa;
    }

    public static void setFA(Context context, String fa) {
        setSharedPreferences("elnorix", "fa", fa, context);
    }

    public static boolean checkApkExist(Context context, String packageName) {
        try {
            // NameNotFoundException means the package is not installed or not visible to this app.
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
