/*
 * Base Activity for user-center pages. onCreate installs a common title bar with back and close
 * buttons. Subclasses then call baseSetContentView to inflate their own layout into its
 * "ll_content" container. When a URL is given, the inflated layout must hold a ProgressWebView
 * with id "wb_user_info". That view is configured and loaded with the session token and device
 * details appended as query parameters. The back key walks the web history before closing the
 * page.
 */
package com.elnorix.usercenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnorix.floatingView.view.ProgressWebView;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.Utils;

public class BaseUserActivity extends Activity implements View.OnClickListener {
    private ProgressWebView webView;
    private WebSettings webSettings;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;

    /**
     * Must be called after onCreate has set the title layout, since "ll_content" is looked up in
     * it. Existing content is removed first, so a second call replaces the page rather than
     * stacking it.
     */
    public void baseSetContentView(int layoutResID, String url) {
        if (url == null) {
            LinearLayout linearLayout = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_content"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutResID, null);
            linearLayout.removeAllViews();
            linearLayout.addView(view);
        } else {
            LinearLayout linearLayout = (LinearLayout) this.findViewById(ResourceUtil.getId(this, "ll_content"));
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(layoutResID, null);
            linearLayout.removeAllViews();
            linearLayout.addView(view);

            // Looked up on the activity after the layout is added, so the id must exist in the
            // inflated or title layout.
            webView = (ProgressWebView) findViewById(ResourceUtil.getId(BaseUserActivity.this, "wb_user_info"));
            webSettings = webView.getSettings();
            webSettings.setAllowFileAccess(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);
            // A plain WebViewClient keeps link navigation inside this WebView instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            // Downloads are not handled in-app; the URL is passed to whatever app handles
            // ACTION_VIEW.
            webView.setDownloadListener(new DownloadListener() {
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            // "?" is appended directly, so url is expected to carry no query string. For url "X"
            // and token "t", the request becomes "X?tokenid=t&model=…&sdk_ver=…". The token is
            // appended as is, while model and version are URL-encoded.
            String path = url + "?tokenid=" + SDKSettings.token +
                    "&model=" + Utils.toURLEncoded(SDKSettings.model) +
                    "&sdk_ver=" + Utils.toURLEncoded(SDKSettings.SDK_VERSION);
            webView.loadUrl(path);
        }
    }

    public ImageButton getLeftButton() {
        return leftButton;
    }

    public ImageButton getRightButton() {
        return rightButton;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public void onClick(View v) {
        // Only the back button finishes here; a click on the close button does nothing unless a
        // subclass overrides onClick.
        if (v.getId() == ResourceUtil.getId(this, "ib_center_back")) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, because requestWindowFeature throws once content has been
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(this, "elnorix_common_title"));

        leftButton = (ImageButton) findViewById(ResourceUtil.getId(this, "ib_center_back"));
        rightButton = (ImageButton) findViewById(ResourceUtil.getId(this, "ib_center_close"));
        titleView = (TextView) findViewById(ResourceUtil.getId(this, "iv_center_title"));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no web page (url was null), the back key gets default handling.
        if (null != this.webView && keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
