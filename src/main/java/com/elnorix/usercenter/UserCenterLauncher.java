/*
 * Entry point for opening the user center. Without third-party login it only shows an
 * informational alert with an OK button. With third-party login it reports back through the
 * SdkCallback so the third party can open its own.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.elnorix.third.base.SdkCallback;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;

/**
 * 功能描述：外部调用的启动类
 */

@SuppressWarnings("unused")
public class UserCenterLauncher {

    /**
     * 开启用户中心,非第三方登录时弹出提示,否则回调给第三方
     *
     * @param activity activity
     */
    public static void showUserCenter(final Activity activity, final SdkCallback callBack) {

        if (!SDKSettings.isThirdLogin) {
            AlertDialog.Builder builder=new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(ResourceUtil.getStringId(activity,"elnorix_usercenter_info")));
            builder.setTitle(activity.getString(ResourceUtil.getStringId(activity,"elnorix_usercenter")));
            builder.setPositiveButton(activity.getString(ResourceUtil.getStringId(activity,"elnorix_sure")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog=builder.create();
            dialog.show();
        } else {
            // Reports success with the marker string "openThirdUserCenter". callBack is used only
            // on this branch, so it may be null when isThirdLogin is false.
            callBack.onUserCenterCallback(true, "openThirdUserCenter");
        }
    }

}
