package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

/**
 * Android support library 的替身（stand-in for the Android support library: the served support-compat 28.0.0 keeps its constructor protected, which newInstance() cannot call）。
 * 只有 com.elnorix.PermissionHelper 通过反射调用的成员：它用 newInstance() 创建对象，
 * 再用 getMethod 取这三个方法；这里把它们交给系统 Activity / Context 自己的权限方法。
 */
public class ActivityCompat {

    public ActivityCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
