/*
 * Shows or hides a dialog's iv_logo view according to SDKSettings.isShowLogo.
 */
package com.elnorix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;

public class SwitchHelper {

    /**
     * 根据 SDKSettings.isShowLogo 显示或隐藏弹窗上的 logo（id: iv_logo）
     */
    public static void isShowLogo(Dialog dialog, Context context) {
        View logo = dialog.findViewById(ResourceUtil.getId(context, "iv_logo"));
        // Layouts without an iv_logo view are left unchanged.
        if (logo == null) {
            return;
        }
        // INVISIBLE keeps the logo's space in the layout, so hiding it does not move the other
        // views.
        logo.setVisibility(SDKSettings.isShowLogo ? View.VISIBLE : View.INVISIBLE);
    }
}
