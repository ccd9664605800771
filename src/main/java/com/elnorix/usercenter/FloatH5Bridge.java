/*
 * JavaScript bridge exposed to an H5 page, letting the page switch to another SDK view, close its
 * host Activity or copy text. A switch returns the target view name to the caller through
 * setResult with WEB_H5_REQUEST_SWITCH_ANY_RESPONSE_CODE and then finishes the Activity. The
 * context field is then nulled, so every later call from the page returns early.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.elnorix.DialogViewManager;
import com.elnorix.util.SDKConstant;

/**
 * 功能描述：usercenter后的切换
 */


public class FloatH5Bridge {
    /**
     * Must be an Activity for the switch and close methods, which cast it.
     */
    private Context activity;

    public FloatH5Bridge(Context context) {
        this.activity = context;
    }

    /**
     * 跳页面切换
     *
     * @param anyView str
     */
    @JavascriptInterface
    public void switchSHAnyView(String anyView) {
        // Passes a null platform flag, so this always takes the setResult-and-finish path.
        switchSHAnyView(anyView, null);
    }

    /**
     * 跳页面切换
     */
    @JavascriptInterface
    public void switchSHLoginView() {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        // Fixed view name for the login dialog, returned the same way as switchSHAnyView's result.
        intent.putExtra("anyView", "com.elnorix.login.LoginDialog");
        ((Activity) activity).setResult(SDKConstant.WEB_H5_REQUEST_SWITCH_ANY_RESPONSE_CODE, intent);
        ((Activity) activity).finish();
        activity = null;
    }

    @JavascriptInterface
    public void switchSHAnyView(String anyView, String isUserSHPlatform) {
        if (activity == null) {  // 页面已经关闭
            return;
        }
        // A non-empty flag opens the named dialog directly and keeps this Activity open; an empty
        // anyView then does nothing.
        if (!TextUtils.isEmpty(isUserSHPlatform)) {
            if (!TextUtils.isEmpty(anyView)) {
                DialogViewManager.getInstance().startDialogViewWithViewName(activity, anyView);
            }
        } else {
            Intent intent = new Intent();
            intent.putExtra("anyView", anyView);
            ((Activity) activity).setResult(SDKConstant.WEB_H5_REQUEST_SWITCH_ANY_RESPONSE_CODE, intent);
            ((Activity) activity).finish();
            activity = null;
        }
    }


    @JavascriptInterface
    public void closeFloatH5Activity() {
        if (activity == null) {
            return;
        }
        ((Activity) activity).finish();
        activity = null;
    }


    @JavascriptInterface
    public void copyTextToClipboard(String text) {
        // Empty text, or a page that has already closed, is ignored.
        if (!TextUtils.isEmpty(text) && activity != null) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }

    }

}
