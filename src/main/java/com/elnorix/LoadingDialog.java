/*
 * Keeps one static progress dialog tied to the activity that last showed it. show reuses that
 * dialog for the same activity and only updates its message, builds a new dialog when the activity
 * changes, and posts the show call to that activity's UI thread. Destroy drops both references.
 */
package com.elnorix;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;

public class LoadingDialog {
    private static Activity activity;
    private static Dialog dialog;

    public static void Destroy() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        activity = null;
    }

    public static void dismiss() {
        // Does nothing after Destroy, because activity is null then.
        if (dialog != null && activity != null) {
            dialog.dismiss();
        }
    }

    public static void show(Activity context, String msg) {
        if (dialog != null) {
            // The old dialog is dismissed here because a new one for the other activity replaces
            // it below.
            if (context != activity) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }

        if (dialog == null || (context != activity)) {
            activity = context;
            dialog = new Dialog(context, ResourceUtil.getStyleId(context,"elnorix_progress_dialog"));
            dialog.setContentView(ResourceUtil.getLayoutId(context,"elnorix_dialog_progress"));
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView tv = (TextView) dialog.findViewById(ResourceUtil.getId(context,"id_tv_loadingmsg"));
            tv.setText(msg);
        }

        if (dialog != null && context == activity) {
            TextView tv = (TextView) dialog.findViewById(ResourceUtil.getId(context,"id_tv_loadingmsg"));
            tv.setText(msg);
        }

        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        });

    }
}
