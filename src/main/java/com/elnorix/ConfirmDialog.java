/*
 * Two-button confirmation dialog built from the elnorix_exit_game_dialog layout. Callers set the
 * positive and negative listeners on the Builder and then call Create. Create inflates the layout
 * and styles both buttons with a rounded background in SDKSettings.secondColor. It wires each
 * button to its listener, passing the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. The Builder
 * keeps the dialog it created, so dialogDismiss can close it once Create has run.
 */
package com.elnorix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;

public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private ConfirmDialog dialogInstance;
        private Button confirmButton;
        private Button cancelButton;
        private Context context;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Listeners are read when a button is clicked, not when Create runs, so setting them after
         * Create still takes effect. Clicking a button whose listener was never set throws
         * NullPointerException.
         */
        public ConfirmDialog Create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            dialogInstance = new ConfirmDialog(context,
                    ResourceUtil.getStyleId(context, "elnorix_dialog"));
            View layout = inflater
                    .inflate(ResourceUtil.getLayoutId(context, "elnorix_exit_game_dialog"), null);
            // add the content of the interface to the dialog
            dialogInstance.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            SwitchHelper.isShowLogo(dialogInstance, context);
            //创建shape对象
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(20);
            // One drawable instance is shared by both buttons, so any later change to it shows on
            // both.
            drawable.setColor(Color.parseColor(SDKSettings.secondColor));

            confirmButton = (Button) dialogInstance
                    .findViewById(ResourceUtil.getId(context, "find_pwd_confirm_btn"));
            confirmButton.setBackground(drawable);
            cancelButton = (Button) dialogInstance
                    .findViewById(ResourceUtil.getId(context, "find_pwd_cancel_btn"));
            cancelButton.setBackground(drawable);
            if (confirmButton != null) {
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positiveListener
                                .onClick(dialogInstance, DialogInterface.BUTTON_POSITIVE);
                    }
                });

            }
            if (cancelButton != null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        negativeListener
                                .onClick(dialogInstance, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            return dialogInstance;
        }

        /**
         * Dismisses the dialog made by the last Create call; it needs Create to have run first.
         */
        public void dialogDismiss() {
            dialogInstance.dismiss();
        }

        public ConfirmDialog.Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialog.Builder setnegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }
    }
}
