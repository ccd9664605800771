/*
 * A WebView that lays a thin horizontal progress bar over its own content and hides it once a page
 * finishes loading. The constructor builds the bar, adds it as a child and installs
 * ProgressChromeClient, whose progress callback sets the bar's value and visibility.
 * onScrollChanged keeps moving the bar to the current scroll offset, so it stays at the top-left
 * of the visible area. The chrome client also suppresses JavaScript alerts and sends page console
 * output to the debug log.
 */
package com.elnorix.floatingView.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.elnorix.util.ResourceUtil;

public class ProgressWebView extends WebView {
    private ProgressBar progressBar;
    private static final String TAG = ProgressWebView.class.getSimpleName();

    /**
     * The only constructor takes an AttributeSet, which is the form that layout inflation calls.
     */
    public ProgressWebView(Context context, AttributeSet attrs) {

        super(context, attrs);

        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout subclass, so its children take AbsoluteLayout params: full
        // width, 20 pixels tall, placed at (0, 0). onScrollChanged casts back to this type, so
        // these params must stay absolute.
        AbsoluteLayout.LayoutParams absoluteLayoutParams = new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                20, 0, 0);
        progressBar.setLayoutParams(absoluteLayoutParams);

        Drawable drawable = getResources().getDrawable(
                ResourceUtil.getDrawableId(context, "elnorix_wevbview_progressbar"));
        progressBar.setProgressDrawable(drawable);
        addView(progressBar);
        WebChromeClient webChromeClient = new ProgressChromeClient();
        // Setting a different WebChromeClient on this view later would replace this one, and the
        // bar would stop updating.
        setWebChromeClient(webChromeClient);
    }

    public class ProgressChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView reports progress from 0 to 100, which matches the ProgressBar's default
            // maximum. At 100 the bar is hidden and the super call is skipped. Any later value
            // below 100, such as from the next page load, shows the bar again.
            if (newProgress == 100) {
                progressBar.setVisibility(GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Cancelling the result and returning true tells WebView the alert is handled, so no
            // dialog is shown and the page script carries on.
            result.cancel();
            return true;
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            int lineNumber = consoleMessage.lineNumber();

            Log.d(TAG, "webview console " + lineNumber + " of " + consoleMessage.sourceId() + " : "
                    + consoleMessage.message());

            // Returning true marks the message as handled once it has been logged.
            return true;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) progressBar.getLayoutParams();
        // l and t are the new horizontal and vertical scroll offsets. Placing the bar at them
        // keeps it fixed on screen while the content scrolls beneath.
        lp.x = l;
        lp.y = t;
        progressBar.setLayoutParams(lp);
        super.onScrollChanged(l, t, oldl, oldt);
    }

}
