/*
 * Shows an alert dialog with one button on the given activity. A click runs the listener, if there
 * is one, and then AlertDialog dismisses itself. The back key can still cancel it, since
 * setCancelable is not called.
 */
package com.client.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class GameClientUtil {

    /**
     * 弹出一个只有一个按钮的提示框
     */
    public static void ShowAlertDialog(Activity activity, String title, String message, String buttonText,
                                       DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(buttonText, listener)
                .show();
    }
}
