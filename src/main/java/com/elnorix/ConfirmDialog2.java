/*
 * Builds a two-button confirmation dialog through ConfirmDialogBuilder. The setters only store
 * texts and listeners; Create() inflates the layout, applies any non-null texts, styles both
 * buttons and wires their clicks. The left button reports BUTTON_POSITIVE and the right one
 * BUTTON_NEGATIVE, each passing the dialog itself. Neither button dismisses the dialog, so a
 * listener has to close it if it should close.
 */
package com.elnorix;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;

/**
 * 更新确认弹窗：一段提示文字，左按钮（确定）和右按钮（取消）
 */
public class ConfirmDialog2 extends Dialog {

    public ConfirmDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Texts must be set before Create(), which reads them only once; a text left null keeps the
     * layout's own text.
     */
    public static class ConfirmDialogBuilder {
        private Context context;
        private String leftText;
        private String rightText;
        private String message;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setLeftText(String leftText) {
            this.leftText = leftText;
            return this;
        }

        public ConfirmDialogBuilder setRightText(String rightText) {
            this.rightText = rightText;
            return this;
        }

        public ConfirmDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        // 监听在点击时读取，Create() 之后再设置也生效（AppUpdater 就是这样用的）
        public ConfirmDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public ConfirmDialogBuilder setnegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public ConfirmDialog2 Create() {
            // The style and the layout share the name "elnorix_confirm_dialog2", and both are
            // looked up by name.
            final ConfirmDialog2 dialog = new ConfirmDialog2(context,
                    ResourceUtil.getStyleId(context, "elnorix_confirm_dialog2"));
            View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(ResourceUtil.getLayoutId(context, "elnorix_confirm_dialog2"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // 强制更新：不允许返回键或点击外部关闭
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            // findViewById works here before show() because addContentView has already attached
            // the content. These three ids must exist in the layout, or the calls below throw.
            TextView messageView = (TextView) dialog.findViewById(ResourceUtil.getId(context, "elnorix_confirm2_message"));
            Button leftButton = (Button) dialog.findViewById(ResourceUtil.getId(context, "elnorix_confirm2_left_btn"));
            Button rightButton = (Button) dialog.findViewById(ResourceUtil.getId(context, "elnorix_confirm2_right_btn"));

            if (message != null) {
                messageView.setText(message);
            }
            if (leftText != null) {
                leftButton.setText(leftText);
            }
            if (rightText != null) {
                rightButton.setText(rightText);
            }
            // Each button gets its own drawable, since one Drawable instance holds a single set of
            // bounds and cannot serve two views.
            leftButton.setBackground(buttonBackground());
            rightButton.setBackground(buttonBackground());

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, the click does nothing and the dialog stays open.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            return dialog;
        }

        private GradientDrawable buttonBackground() {
            GradientDrawable drawable = new GradientDrawable();
            // The radius is in pixels, not dp, so the corners look smaller on denser screens.
            drawable.setCornerRadius(20);
            // parseColor throws IllegalArgumentException if SDKSettings.secondColor is not a valid
            // colour string such as "#RRGGBB".
            drawable.setColor(Color.parseColor(SDKSettings.secondColor));
            return drawable;
        }
    }
}
