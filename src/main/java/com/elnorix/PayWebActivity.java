/*
 * Shows the checkout page whose URL arrives in the intent. Every exit goes through checkOrder,
 * which asks the server whether order_num is paid and then finishes with result 1 (paid) or 2. A
 * navigation to a URL containing "pay/result", the close button and the back key all lead there.
 * The checking flag turns repeat calls into no-ops while the query is pending.
 */
package com.elnorix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elnorix.util.HttpRequester;
import com.elnorix.util.HttpResponseHandler;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SHLog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收银台: WebView 打开 pay/ini 返回的收银台地址; 页面跳到支付结果或关闭时向后台查询订单状态,
 * 已支付 setResult(1), 否则 setResult(2)
 */
public class PayWebActivity extends Activity {
    private String orderNum;
    private boolean checking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "elnorix_pay_with921_webview"));
        orderNum = getIntent().getStringExtra("order_num");
        WebView webView = (WebView) findViewById(ResourceUtil.getId(this, "wb_with921"));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the result page; the order is
                // queried instead.
                if (url.contains("pay/result")) {
                    checkOrder();
                    return true;
                }
                return false;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
        findViewById(ResourceUtil.getId(this, "elnorix_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkOrder();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key closes the activity only after the order query
        // returns.
        checkOrder();
    }

    /**
     * 查询订单是否已支付, 然后关闭收银台
     */
    private void checkOrder() {
        if (checking) {
            return;
        }
        // Only ever set to true, so after the first call every later call returns at once until
        // finish().
        checking = true;
        HashMap<String, String> params = new HashMap<>();
        params.put("order_num", orderNum);
        HttpRequester.doPostAsync(1, "pay/order_state", params, new HttpResponseHandler(this, "") {
            @Override
            public void onSuccess(int ret, String msg) {
                boolean paid = false;
                try {
                    // Counts as paid only when ret is 0 and msg is a JSON object with "paid" set
                    // to true; a parse error leaves paid false, so the result is 2.
                    paid = ret == 0 && new JSONObject(msg).optBoolean("paid", false);
                } catch (JSONException e) {
                    SHLog.e(e.getLocalizedMessage());
                }
                setResult(paid ? 1 : 2);
                finish();
            }

            @Override
            public void onError(int code, String msg) {
                // Any request error counts as unpaid.
                setResult(2);
                finish();
            }
        });
    }
}
