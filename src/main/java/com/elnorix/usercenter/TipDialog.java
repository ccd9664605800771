/*
 * Builder-made one-button prompt. Create inflates the layout into a new TipDialog with the SDK
 * style and blocks dismissal by outside touch. It wires the confirm button so that a registered
 * positive listener receives BUTTON_POSITIVE and must close the dialog itself. Without a listener,
 * the button just dismisses the dialog.
 */
package com.elnorix.usercenter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnorix.util.ResourceUtil;

/**
 * 绑定邮箱成功后的提示框（只有一个确定按钮）
 */
public class TipDialog extends Dialog {

    public TipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        /**
         * Holds the dialog from the latest Create; each call replaces it, and dialogDismiss acts
         * on this one.
         */
        private TipDialog dialogInstance;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        public TipDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogInstance = new TipDialog(context,
                    ResourceUtil.getStyleId(context, "elnorix_dialog"));
            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "elnorix_bind_tip_dialog"), null);
            // The layout must be added before findViewById below, or the confirm button lookup
            // fails.
            dialogInstance.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialogInstance.setCanceledOnTouchOutside(false);

            Button confirmButton = (Button) dialogInstance
                    .findViewById(ResourceUtil.getId(context, "elnorix_find_pwd_confirm_btn"));
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so setPositiveButton still takes effect
                    // when called after Create.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialogInstance, DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialogInstance.dismiss();
                    }
                }
            });
            return dialogInstance;
        }

        /**
         * Does nothing before Create has run.
         */
        public void dialogDismiss() {
            if (dialogInstance != null) {
                dialogInstance.dismiss();
            }
        }

        public TipDialog.Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }
    }
}
