/*
 * Base for SDK screens that pair an Activity with a presenter. onCreate installs a shared
 * title-bar layout, creates the presenter through createPresenter and attaches this activity as
 * its view, binds the title-bar buttons, then calls initViews. Subclasses then call
 * baseSetContentView to put their own layout inside the title bar's content area. When given a
 * URL, baseSetContentView also drives a WebView that keeps same-host pages, exposes a JavaScript
 * bridge and sends other sites and downloads to outside apps. The BaseView methods give presenters
 * one reusable progress dialog and toasts, and the back key walks web history before closing.
 */
package com.elnorix.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorix.floatingView.view.ProgressWebView;
import com.elnorix.usercenter.FloatH5Bridge;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;

/**
 * V is the view interface the presenter expects; onCreate casts this activity to V, so a subclass
 * must implement V itself.
 */
public abstract class BaseActivity<V extends BaseView, T extends BasePresenter<V>>
        extends Activity implements BaseView, View.OnClickListener {

    /**
     * Set in onCreate from createPresenter; it may stay null, and every use here checks for that.
     */
    protected T presenter;
    /**
     * Created on the first showProgressDialog call and reused by later calls, with only the
     * message text replaced.
     */
    protected Dialog progressDialog;
    /**
     * Stays null unless baseSetContentView ran with a URL, and that is what makes onKeyDown route
     * the back key to web history.
     */
    private ProgressWebView webView;
    private WebSettings webSettings;
    private ImageButton leftButton;
    private ImageButton rightButton;
    private TextView titleView;
    private TextView h5GoBackView;

    /**
     * Called from onCreate before initViews; returning null is allowed and skips both attach and
     * detach.
     */
    protected abstract T createPresenter();

    /**
     * Layout inflated into ll_content by baseSetContentView; in the URL case it must contain a
     * ProgressWebView with id wb_user_info.
     */
    protected abstract int getLayoutId();

    /**
     * Runs last in onCreate, after the title-bar views are bound and the presenter is attached, so
     * subclasses can use both here.
     */
    protected abstract void initViews();

    /**
     * Must run after onCreate, since ll_content comes from the title-bar layout set there. Both
     * branches clear ll_content first, so calling again replaces the earlier content rather than
     * stacking it.
     */
    public void baseSetContentView(String url) {
        SHLog.i("UserCenterActivity-url ========== " + url);
        LinearLayout ll_content;
        if (url == null) {
            ll_content = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_content"));
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View settingView = layoutInflater.inflate(getLayoutId(), null);
            ll_content.removeAllViews();
            ll_content.addView(settingView);
        } else {
            ll_content = (LinearLayout) findViewById(ResourceUtil.getId(this, "ll_content"));
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View settingView = layoutInflater.inflate(getLayoutId(), null);
            ll_content.removeAllViews();
            ll_content.addView(settingView);
            // Looked up only after the layout is added, because the WebView lives in the inflated
            // subclass layout and not in the title bar.
            webView = (ProgressWebView) findViewById(ResourceUtil.getId(this, "wb_user_info"));
            webSettings = webView.getSettings();
            // File access is off and caching is disabled, so each load goes to the network;
            // JavaScript and DOM storage are on for the H5 pages and the bridge.
            webSettings.setAllowFileAccess(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            webSettings.setBuiltInZoomControls(false);
            webSettings.setDomStorageEnabled(true);

            // Pages reach FloatH5Bridge methods through the global object shFloatViewJSFunction;
            // the bridge is given this activity.
            webView.addJavascriptInterface(new FloatH5Bridge(this),
                    "shFloatViewJSFunction");

            // The host of this starting URL decides which later navigations stay inside the
            // WebView.
            webView.setWebViewClient(new SiteWebViewClient(url));
            webView.setDownloadListener(new DownloadListener() {

                @Override
                public void onDownloadStart(final String url, String userAgent,
                                            String contentDisposition, String mimetype,
                                            long contentLength) {
                    // 指定下载地址
                    Uri uri = Uri.parse(url);
                    // Downloads are not saved here; the URL is handed to whatever app handles
                    // ACTION_VIEW for it.
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });

            // The session token is appended as one more query parameter with a leading &, so the
            // url passed in is expected to carry a query string already; a null token is appended
            // as the text null.
            String fullUrl = url + "&tokenid=" + SDKSettings.token;
            webView.loadUrl(fullUrl);
        }
    }

    /**
     * 页面自己站点的链接留在 WebView 里（带着 JS 接口），别的站点交给浏览器打开
     */
    public static class SiteWebViewClient extends WebViewClient {
        /**
         * Host of the page this client was created for; it is null if that URL has no host part.
         */
        private final String host;

        public SiteWebViewClient(String url) {
            host = Uri.parse(url).getHost();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Hosts must match exactly, so a subdomain or any other host counts as foreign;
            // returning false lets the WebView load the page itself. When both hosts are null,
            // TextUtils.equals treats them as equal and the page stays.
            if (TextUtils.equals(host, Uri.parse(url).getHost())) {
                return false;
            }
            try {
                // Foreign links open in an outside app, and returning true stops the WebView from
                // loading them; if no app can take the link it is only logged and still not
                // loaded.
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                SHLog.i("no app for " + url);
            }
            return true;
        }
    }

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void showProgressDialog() {
        // A dialog that is already showing is dismissed and shown again below, so repeated calls
        // leave one dialog with the newest text.
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }

        if (progressDialog == null) {
            progressDialog = new Dialog(this, ResourceUtil.getStyleId(this,
                    "elnorix_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(this,
                    "elnorix_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        TextView msg = (TextView) progressDialog
                .findViewById(ResourceUtil.getId(this, "id_tv_loadingmsg"));
        msg.setText(ResourceUtil.getStringId(this, "elnorix_loading"));
        // Showing a dialog for a finishing activity can fail because its window is going away, so
        // the show is skipped, though the text is still updated.
        if (!this.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void showProgressDialog(String msgStr) {
        if ((progressDialog != null) && (progressDialog.isShowing())) {
            progressDialog.dismiss();
        }
        if (progressDialog == null) {
            progressDialog = new Dialog(
                    this,
                    ResourceUtil.getStyleId(this, "elnorix_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(this, "elnorix_dialog_progress"));

            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent);
        }
        TextView msg = (TextView) progressDialog.findViewById(ResourceUtil.getId(this, "id_tv_loadingmsg"));
        msg.setText(msgStr);
        if (!this.isFinishing()) {
            progressDialog.show();
        }
    }

    @Override
    public void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden.
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(final String msg) {
        // Null or empty messages are dropped without a toast.
        if (!TextUtils.isEmpty(msg)){
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showToastRes(final String msgRes) {
        if (!TextUtils.isEmpty(msgRes)) {
            // msgRes is a string resource name looked up through ResourceUtil, not the text
            // itself.
            Toast.makeText(this, this.getString(ResourceUtil.getStringId(this, msgRes)), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Shared title-bar layout; it holds the buttons bound below and the ll_content area that
        // baseSetContentView fills later.
        setContentView(ResourceUtil.getLayoutId(this, "elnorix_common_title"));
        SHLog.i("LocalClassName:" + this.getClass().getName());
        presenter = createPresenter();
        if (null != presenter) {
            // Unchecked cast that holds only when the subclass implements V.
            presenter.attachView((V) this);
        }

        h5GoBackView = (TextView) findViewById(ResourceUtil.getId(this, "ib_center_h5_goback"));
        leftButton = (ImageButton) findViewById(ResourceUtil.getId(this,
                "ib_center_back"));
        rightButton = (ImageButton) findViewById(ResourceUtil.getId(this,
                "ib_center_close"));
        titleView = (TextView) findViewById(ResourceUtil.getId(this,
                "iv_center_title"));

        // All three buttons report to onClick, but the right button matches neither branch there,
        // so subclasses that want it must override onClick.
        h5GoBackView.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        initViews();
    }

    /**
     * 左边的按钮图片
     */
    public ImageButton getLeftButton() {
        return leftButton;
    }

    /**
     * 右边的按钮图片
     */
    public ImageButton getRightButton() {
        return rightButton;
    }

    /**
     * 标题
     */
    public TextView getTitleView() {
        return titleView;
    }


    @Override
    public void onClick(View v) {

        int mbtn_id = v.getId();
        // Both the back button and the H5 go-back label close the activity.
        if (mbtn_id == ResourceUtil.getId(this, "ib_center_back")) {
            this.finish();
        } else if (mbtn_id == ResourceUtil.getId(this, "ib_center_h5_goback")) {
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before teardown, since a dialog still showing after the activity
        // is destroyed leaks its window.
        dismissProgressDialog();
        super.onDestroy();
        if (null != presenter) {
            // Detaching clears the presenter's weak reference, so later request callbacks see a
            // null view and skip their UI work.
            presenter.detachView();
        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only screens that loaded a URL take this path; all others keep the default back
        // handling.
        if ((webView != null) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // Back walks web history first; on the first page it finishes the activity and returns
            // false.
            if (webView.canGoBack()) {
                webView.goBack();// 返回上一页面
                return true;
            } else {
                this.finish();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

}
