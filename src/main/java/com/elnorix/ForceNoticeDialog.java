/*
 * Shows a full-width notice near the top of the screen that the user can close only with its back
 * button. The title and content given to the constructor fall back to SDKSettings defaults when
 * null or empty. Every http or https URL found in the content is wrapped in a span that draws it
 * blue and underlined and, when clicked, sends a view intent for it. Views are bound in onCreate,
 * so the texts must be set before the dialog is first shown.
 */
package com.elnorix;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ForceNoticeDialog extends Dialog {
    private TextView titleView;
    private TextView contentView;
    private Button backBtn;
    private String title;
    private String content;
    private Activity activity;

    public ForceNoticeDialog(Activity context, String title , String content) {
        // Runs the one-argument constructor first, which sets both texts to empty, and then
        // replaces them.
        this(context);
        this.title = title;
        this.content = content;
    }

    private void initView(){
        titleView = (TextView) findViewById(ResourceUtil.getId(activity,"tv_fn_title"));
        contentView = (TextView) findViewById(ResourceUtil.getId(activity,"tv_fn_content"));
        backBtn = (Button) findViewById(ResourceUtil.getId(activity,"bt_fn_back"));
        // Matches the scheme and then any run of URL-legal characters, so trailing punctuation
        // such as a closing parenthesis becomes part of the link.
        String link = "(http|https)://[0-9A-Za-z\\-._~:/?#\\[\\]@!$&'()*+,;=%]*";//http正则
        titleView.setText(title!=null&&!title.equals("") ? title : SDKSettings.lb_title);
        contentView.setTextIsSelectable(true);
        contentView.setClickable(true);
        Pattern p = Pattern.compile(link, Pattern.CASE_INSENSITIVE);

        Matcher matcher = p.matcher(content!=null&&!content.equals("") ? content : SDKSettings.lb_content);

        SpannableString string = new SpannableString(content!=null&&!content.equals("") ? content : SDKSettings.lb_content);
        int i = 0;
        while (matcher.find(i)) {
            i = matcher.end();
            String url = matcher.group();
            string.setSpan(new UrlSpan(url), i - url.length(), i, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        contentView.setText(string);

        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // With both turned off, back presses and outside taps do nothing, leaving the button as
        // the user's only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(activity,"elnorix_force_notice_dialog"));
        initView();
    }

    public ForceNoticeDialog(Activity context) {
        // The window is set up here, before onCreate, so the layout params are in place when the
        // dialog is shown.
        super(context, ResourceUtil.getStyleId(context, "elnorix_notice"));
        activity = context;
        title = "";
        content = "";
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(android.view.Gravity.TOP);
        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams lp = window.getAttributes();
        Display d = context.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度全屏
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT; // 高度设置为全屏
        lp.x = ViewGroup.LayoutParams.MATCH_PARENT;
        // With top gravity this moves the window down by a fifth of the screen height, for example
        // 400 pixels on a 2000-pixel screen.
        lp.y = (int) (d.getHeight() * 0.2);
        lp.alpha = 0.9f;
        dialogWindow.setAttributes(lp);
    }

    class UrlSpan extends ClickableSpan {
        private String url = "";

        public UrlSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                // When no installed app can handle the URL, the exception is printed and the tap
                // has no further effect.
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {  //没有能打开这个链接的应用
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            String color="#4a86e8";
            ds.setColor(Color.parseColor(color));
            ds.setUnderlineText(true);

        }
    }
}
