/*
 * Runtime-permission helpers. Checks, rationale queries and requests first try the support
 * library's ActivityCompat by reflection, using a method name passed in. When that class or method
 * cannot be used, they fall back to the platform Activity calls. Both requestPermission entry
 * points guard against repeat prompts with a "RequestPermission" flag in SpHelper, set before any
 * request is made. Other helpers read the manifest's requested permissions, filter them against a
 * fixed dangerous-permission list, and test grant results. On Android P and later one helper sets
 * a flag on ActivityThread that marks the hidden-API warning as shown.
 */
package com.elnorix;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Build;

import com.elnorix.util.SHLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    /**
     * Indexed by requestPermission(Activity, int), where idx both picks the permission and serves
     * as the request code, e.g. 0 means RECORD_AUDIO and 8 WRITE_EXTERNAL_STORAGE.
     */
    private final static String[] permissionNames = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };


    /**
     * Membership list for isDangerPermission. Entries are compared as exact strings against
     * manifest permission names.
     */
    private static String[] dangerPermissions = new String[]{
            "android.permission.READ_CALENDAR",
            "android.permission.WRITE_CALENDAR",
            Manifest.permission.CAMERA,
            "android.permission.READ_CONTACTS",
            "android.permission.WRITE_CONTACTS",
            "android.permission.GET_ACCOUNTS",
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "android.permission.RECORD_AUDIO",
            "android.permission.READ_PHONE_STATE",
            Manifest.permission.CALL_PHONE,
            "android.permission.READ_CALL_LOG",
            "android.permission.WRITE_CALL_LOG",
            "android.permission.ADD_VOICEMAIL",
            "android.permission.USE_SIP",
            "android.permission.PROCESS_OUTGOING_CALLS",
            "android.permission.BODY_SENSORS",
            "android.permission.SEND_SMS",
            "android.permission.RECEIVE_SMS",
            "android.permission.READ_SMS",
            "android.permission.RECEIVE_WAP_PUSH",
            "android.permission.RECEIVE_MMS",
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
    };


    private static boolean isDangerPermission(String permission) {
        if (Arrays.asList(dangerPermissions).contains(permission)) {
            return true;
        }
        return false;
    }


    /**
     * ActivityCompat's permission methods are static, so the created instance is only a receiver
     * that invoke ignores. Any reflection failure, including an exception thrown by the target
     * method, leaves invoke null and falls back to checkCallingOrSelfPermission. Otherwise the
     * returned Integer is parsed back from its string form.
     */
    public static int checkSelfPermission(Activity activity, String permission,String methodName) {
        Object invoke = null;
        try {
            Class<?> cls = Class.forName("android.support.v4.app.ActivityCompat");
            Object object = cls.newInstance();
            Method method = cls.getMethod(methodName, Context.class, String.class);
            invoke = method.invoke(object, activity, permission);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return invoke == null ? activity.checkCallingOrSelfPermission(permission) : Integer.valueOf(invoke.toString());
    }

    public static void closeAndroidPDialog() {

        // Below API 28 there is nothing to change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }

        try {
            Class<?> cls = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = cls.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Gets the current ActivityThread through its static currentActivityThread and sets
            // its mHiddenApiWarningShown field to true. Each block catches its own failure, so
            // this one still runs if the previous one throws.
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取AndroidManifest中申请的危险权限
     */
    public static String[] getDangerPermissions(Context context) {
        // Keeps manifest order, e.g. a manifest requesting INTERNET and CAMERA yields only CAMERA.
        String[] permissions = getRequestedPermissions(context);

        List<String> list = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (isDangerPermission(permissions[i])) {
                list.add(permissions[i]);
            }
        }
        return list.toArray(new String[list.size()]);
    }


    /**
     * Looks up PermissionInfo for every requested permission. Because the catch sits outside the
     * loop, a NameNotFoundException from any lookup ends the loop and returns the entries gathered
     * so far.
     */
    public static List<PermissionInfo> getPermissionInfo(Context context) {
        List<PermissionInfo> list = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (String permission : permissions) {
                    list.add(context.getPackageManager().getPermissionInfo(permission, 0));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * An empty array counts as all granted.
     */
    public static boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }


    public static void requestPermission(Activity activity, String[] permissions) {

        // The flag is set before requesting and is not cleared here, so once set, later calls to
        // either requestPermission overload return at once.
        boolean isRequesting = SpHelper.getBoolean(activity, "RequestPermission");
        if (isRequesting) {
            return;
        }
        SpHelper.putBoolean(activity, "RequestPermission", true);


        // 为兼容6.0所有方法加上版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only READ_PHONE_STATE is checked. If it is granted nothing is requested; otherwise
            // the whole permissions array is requested with code 0.
            if (activity.getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE, activity.getPackageName()) == PackageManager.PERMISSION_GRANTED)
            {
            } else {
                activity.requestPermissions(permissions, 0);
            }

        }
    }

    /**
     * A successful reflective call returns at once. Any reflection failure falls through to the
     * platform requestPermissions, which needs API 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode,
            String methodName) {
        try {
            Class<?> cls = Class.forName("android.support.v4.app.ActivityCompat");
            Object object = cls.newInstance();
            Method method = cls
                    .getMethod(methodName, Activity.class, String[].class, int.class);
            method.invoke(object, activity, permissions, requestCode);
            return;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        activity.requestPermissions(permissions, requestCode);  // 没有可用的兼容类时用系统的方法
    }


    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission,
            String methodName) {
        Object invoke = null;
        try {
            Class<?> cls = Class.forName("android.support.v4.app.ActivityCompat");
            Object object = cls.newInstance();
            Method method = cls
                    .getMethod(methodName, Activity.class, String.class);
            //返回true:允许弹框
            invoke = method.invoke(object, activity, permission);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // A reflection failure yields false, so callers proceed as if no rationale were needed.
        return invoke != null && Boolean.parseBoolean(invoke.toString());
    }

    private static String[] getRequestedPermissions(Context context) {
        PackageManager pm = context.getPackageManager();
        String[] permissions = new String[0];
        try {
            PackageInfo packageInfo = pm
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (packageInfo.requestedPermissions != null) {
                // Copies the manifest array. The result stays empty when no permissions are
                // requested or the package lookup fails.
                permissions = new String[packageInfo.requestedPermissions.length];

                for (int index = 0; index < packageInfo.requestedPermissions.length; index++) {
                    permissions[index] = packageInfo.requestedPermissions[index];
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return permissions;
    }

    public static void requestPermission(Activity activity, int idx) {
        boolean isRequesting = SpHelper.getBoolean(activity, "RequestPermission");
        if (isRequesting) {
            return;
        }
        SpHelper.putBoolean(activity, "RequestPermission", true);
        if (activity == null) {
            return;
        }
        // 为兼容6.0所有方法加上版本判断
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // idx must be within 0..8, or this lookup throws before the try block is reached.
            String permission = permissionNames[idx];
            try {
                // 验证是否许可权限
                if (checkSelfPermission(activity, permission,"checkSelfPermission") != PackageManager.PERMISSION_GRANTED) {
                    SHLog.i("ActivityCompat.checkSelfPermission != PackageManager.PERMISSION_GRANTED");
                    // 判断是否需要向用户解释这个权限
                    if (shouldShowRequestPermissionRationale(activity, permission,"shouldShowRequestPermissionRationale")) {
                        SHLog.i("requestPermission shouldShowRequestPermissionRationale");
                        requestPermissions(activity, new String[]{permission}, idx,"requestPermissions");
                    } else {
                        requestPermissions(activity, new String[]{permission}, idx,"requestPermissions");
                    }
                } else {
                    SHLog.i("ActivityCompat.checkSelfPermission ==== PackageManager.PERMISSION_GRANTED");
                }
            } catch (RuntimeException e) {
                SHLog.i("RuntimeException:" + e.getMessage());
            }
        }
    }
}
