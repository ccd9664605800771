/*
 * Builds a centered, non-cancelable progress dialog from the elnorix_dialog_update_progress
 * layout. The builder keeps references to the dialog's bar and labels, so progress updates go
 * through the builder rather than the dialog. Create must run before setProgress, because the view
 * fields are only assigned inside Create.
 */
package com.elnorix;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;

public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context, int style) {
        super(context, style);
    }

    public static class ProgressDialogBuilder{
        private Context context;
        private TextView titleView;
        private ProgressBar progressBar;
        private TextView valueView;

        public ProgressDialogBuilder(Context context) {
            this.context = context;
        }

        public ProgressDialog2 Create(){
            // Each call creates a new dialog and rebinds the builder's view fields to it, so
            // setProgress always drives the most recently created dialog.
            ProgressDialog2 dialog = new ProgressDialog2(context,ResourceUtil.getStyleId(context,"elnorix_progress_dialog"));
            View layout = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(ResourceUtil.getLayoutId(context,"elnorix_dialog_update_progress"), null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The user can close the dialog neither by back press nor by touching outside; only
            // code that calls dismiss removes it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            titleView = dialog.findViewById(ResourceUtil.getId(context,"elnorix_tv_update_show"));
            progressBar = dialog.findViewById(ResourceUtil.getId(context,"elnorix_update_progress"));
            valueView = dialog.findViewById(ResourceUtil.getId(context,"elnorix_tv_update_progress_value"));

            progressBar.setMax(100);
            titleView.setText(context.getString(ResourceUtil.getStringId(context,"elnorix_update_downloading")));
            return dialog;
        }

        /**
         * Sets the bar at once and hands the label update to the handler as arg1, so the text and
         * position change when the handler's looper processes the message.
         */
        public ProgressDialogBuilder setProgress(int progress) {
            progressBar.setProgress(progress);
            Message message = new Message();
            message.arg1 = progress;
            handler.sendMessage(message);
            return this;
        }

        // Updates the percentage label and moves it along with the progress bar
        public  Handler handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                int progressValue = msg.arg1;
                String s = context.getString(ResourceUtil.getStringId(context,"elnorix_update_progress_value"),progressValue);
                valueView.setText(s);
                // An UNSPECIFIED spec makes the label report its natural text width rather than a
                // width limited by its parent.
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                valueView.measure(spec,spec);
                int valueWidth = valueView.getMeasuredWidth();
                valueView.measure(spec,spec);
                int progressWidth = progressBar.getMeasuredWidth();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)valueView.getLayoutParams();
                // The margin works out to progress/max × (barWidth − labelWidth), which keeps the
                // label within the bar. With a 600px bar and an 80px label, 50 gives 300 − 40 =
                // 260 and 100 gives 520, flush right. The bar width comes from its last layout
                // pass, so it is 0 before the dialog has been laid out.
                layoutParams.leftMargin = (int) ((double) progressValue / progressBar.getMax() * progressWidth
                        - (double) valueWidth * progressValue / progressBar.getMax());
                valueView.setLayoutParams(layoutParams);
            }
        };
    }
}
