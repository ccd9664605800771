/*
 * Shows the privacy policy text from its layout in a full-size window near the top of the screen,
 * moved down by a fifth of the screen height. The text view scrolls by itself. Back presses and
 * outside taps are turned off, so the close button is the user's only way out.
 */
package com.elnorix;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;

public class PrivacyPolicyDialog extends Dialog {
    private Button closeBtn;
    private TextView contentView;
    private Activity activity;


    public PrivacyPolicyDialog(Activity context) {
        super(context, ResourceUtil.getStyleId(context,"elnorix_notice"));
        activity = context;
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);

        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度全屏
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 高度设置为全屏
        lp.x = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.y = (int) (d.getHeight() * 0.2);
        dialogWindow.setAttributes(lp);
    }

    private void initView() {
        closeBtn = (Button) findViewById(ResourceUtil.getId(activity,"elnorix_bt_close_policy"));
        contentView = (TextView) findViewById(ResourceUtil.getId(activity,"elnorix_tv_privacy_content"));
        // ScrollingMovementMethod lets the text view scroll content taller than itself without a
        // surrounding ScrollView.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        closeBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // cancel() notifies any cancel listener and then dismisses, unlike the plain
                // dismiss() used by the other dialogs here.
                cancel();
            }
        });
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity,"elnorix_user_privacy_policy_dialog"));
        initView();
    }

}
