/*
 * Shows the privacy-terms notice near the top of the screen with agree and disagree buttons. The
 * text comes from a string resource, with some fixed ranges set bold and one range made into a
 * link that opens PrivacyPolicyDialog. Either button dismisses the dialog and then reports the
 * choice to the optional listener. Back presses and outside taps are ignored, so the user can
 * leave only through the buttons.
 */
package com.elnorix;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;

public class NoticeDialog extends Dialog {
    private Button disagreeBtn;
    private Button agreeBtn;
    private TextView contentView;
    private Activity activity;
    private NoticeListener listener;

    /**
     * The window fills the screen with top gravity, is shifted down by a fifth of the screen
     * height, and is drawn at 0.9 alpha.
     */
    public NoticeDialog(Activity context) {
        super(context, ResourceUtil.getStyleId(context,"elnorix_notice"));
        activity = context;
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(android.view.Gravity.TOP);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);

        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度全屏
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 高度设置为全屏
        lp.x = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = (int) (d.getHeight() * 0.2);
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity,"elnorix_notice_dialog"));
        initView();
    }

    /**
     * Returns this so the call can be chained after the constructor. The listener is read at click
     * time, so one set at any point before a button is pressed is used.
     */
    public NoticeDialog setOnNoticeDialogClickListener(NoticeListener listener){
        this.listener = listener;
        return this;
    }

    private void initView() {
        agreeBtn = (Button) findViewById(ResourceUtil.getId(activity,"elnorix_bt_agree"));
        disagreeBtn = (Button) findViewById(ResourceUtil.getId(activity,"elnorix_bt_disagree"));
        TextView tipView = (TextView) findViewById(ResourceUtil.getId(activity,"elnorix_tv_tip"));
        contentView = (TextView) findViewById(ResourceUtil.getId(activity,"elnorix_tv_content"));
        String content = activity.getString(ResourceUtil.getStringId(activity,"elnorix_privacy_privileges"));
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(content);
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                new PrivacyPolicyDialog(activity).show();
            }
        };
        // These are fixed character offsets into the resource text. The text must be at least 183
        // characters long or setSpan throws, and rewording or translating it moves the highlighted
        // ranges.
        builder.setSpan(privacyPolicySpan, 175,183, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD),26,28,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD),55,59,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD),83,85,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD),99,107,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new StyleSpan(Typeface.BOLD),118,120,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // Without LinkMovementMethod the text view would not pass taps on to the clickable span.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(builder);

        agreeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Dismiss runs before the callback, so the listener receives an already dismissed
                // dialog and is free to show another one.
                dismiss();
                if (listener != null) {
                    listener.onConfirmClick(NoticeDialog.this);
                }
            }
        });

        disagreeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onCancelClick(NoticeDialog.this);
                }
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    /**
     * Both callbacks receive this dialog; which one fires tells the caller whether the terms were
     * accepted.
     */
    public interface NoticeListener {
        void onCancelClick(Dialog dialog);
        void onConfirmClick(Dialog dialog);
    }
}
