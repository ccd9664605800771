/*
 * Routes page navigation and reports page events to an optional Handler. Three app schemes launch
 * an external app through a VIEW intent. URLs that contain the checked payment fragment are
 * reloaded with a fixed Referer header, and all other URLs load in the same view. Because every
 * branch returns true, the WebView never continues the navigation by itself. Page start, finish
 * and load error become empty messages with what set to 0, REQUEST_A and REQUEST_B.
 */
package com.client.X5client;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.just.agentweb.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class X5WebViewClient extends WebViewClient {
    private Handler messageHandler = null;
    public final int REQUEST_A = 1;
    public final int REQUEST_B = 2;
    private Activity activity;

    public X5WebViewClient(Activity activity) {
        this.activity = activity;
    }

    public void setMessageHandler(Handler messageHandler) {
        this.messageHandler = messageHandler;
    }

    /**
     * Does nothing until setMessageHandler supplies a handler, so events that arrive earlier are
     * dropped.
     */
    private void sendEmptyMessage(int what) {
        if( messageHandler != null ) {
            messageHandler.sendEmptyMessage(what);
        }
    }
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
        Log.i("SHLog","重定向"+url);
        //拉起微信/支付宝/QQ客户端
        if (url.startsWith("weixin://")||url.startsWith("alipays://")||url.startsWith("mqqapi://")){
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {  //没有装对应的客户端
                Log.i("SHLog", "no app for " + url);
            }
        } else if (url.contains("wx.tenpay")) {  //微信H5支付
            Map<String, String> webviewHead = new HashMap<String, String>();
            webviewHead.put("Referer", "https://h5sdk-hy.demo.example");
            webview.loadUrl(url,webviewHead);  //加载腾讯H5,需要手动添加微信规定的referer头
        } else{
           webview.loadUrl(url);
        }
        return true;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        sendEmptyMessage(0);
    }
    @Override
    public void onPageFinished(WebView webView, String url) {
        Log.i("SHLog", "网页加载完成" + 1);
        super.onPageFinished(webView, url);
        sendEmptyMessage(REQUEST_A);
    }
    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        sendEmptyMessage(REQUEST_B);
    }
    /**
     * Cancels every SSL error, so the failing load does not proceed, and no prompt is shown.
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        sslErrorHandler.cancel();
    }
}
