package com.client.X5client;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebSettings;

import com.client.sdk.GameClientSDK;
import com.client.util.GameClientUtil;
import com.just.agentweb.AgentWebView;
import com.jzy.ks123.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class X5WebView extends AgentWebView
{
    private String httpMsg = "";
    /**
     * Goes down by one for each retried probe. Starting at 3, a URL that keeps failing is probed
     * four times in all before the dialog appears. Only the dialog button sets it back to 3.
     */
    private int reloadErrorTime = 3;   // 错误连接时重新尝试读取，次数
    /**
     * The handler sees each probe result this long after the probe ends, so retries are spaced by
     * at least this delay plus the probe time.
     */
    private long reloadDelayMillis = 1500;
	/**
	 * Used as both the connect timeout and the read timeout of the probe, in milliseconds.
	 */
	private int timeoutDelayMillis = 4000;
    /**
     * While true, each non-local load is probed first. A successful probe sets it false, and after
     * that loadUrl hands URLs directly to the WebView.
     */
    private boolean networkError = true;// 默认网络错误
    /**
     * Base64 text that setDecrypt turns into the name under which gameClientSDK is exposed to page
     * JavaScript.
     */
    private String gameClient = "ZHluYW1pY1NESw==";

    private Context mContext;
    private GameClientSDK gameClientSDK;
    private X5WebChromeClient webChromeClient = null;
    private X5WebViewClient client = null;

    private Activity activity;

    public X5WebView(Context context)
    {
        super(context);
        this.webConfigurationInit(context);
    }

    public X5WebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.webConfigurationInit(context);
    }

    private void webConfigurationInit(Context con) {
        mContext = con;
        gameClientSDK = GameClientSDK.getInstance();
        gameClientSDK.setWebView(this);
        webChromeClient = new X5WebChromeClient();
        client = new X5WebViewClient((Activity)mContext);
        this.setWebViewClient(client);
        this.setWebChromeClient(webChromeClient);
        WebSettings webSetting = this.getSettings();
        webSetting.setJavaScriptEnabled(true);                  // 设置可以运行JS脚本
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);// 自动打开窗口
        webSetting.setAllowFileAccess(true);                    // 设置可以访问文件
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 支持内容重新布局
        webSetting.setSupportZoom(false);                       // 不支持缩放
        webSetting.setBuiltInZoomControls(true);                // 出现缩放工具
        webSetting.setUseWideViewPort(true);                    // 扩大比例缩放
        webSetting.setSupportMultipleWindows(true);             // 多窗口
        webSetting.setAppCacheEnabled(true);                    // 开启H5(APPCache)缓存功能
        webSetting.setGeolocationEnabled(true);                 // 是否使用地理位置
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);           //设置缓存大小
        webSetting.setDomStorageEnabled(true);                  // 开启DOM存储
        webSetting.setDatabaseEnabled(true);                    // 开启数据库存储
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setDomStorageEnabled(true);                  // 保存各种类型的DOM存储APIS
        webSetting.setBlockNetworkImage(false);                 // 显示图片
        webSetting.setUseWideViewPort(true);                    // 把图片调整到适合WebView的大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  //https页面不加载http内容，免得被篡改的http脚本碰到JS接口
        }
        // Keeps the platform user agent and appends a fixed suffix.
        String userAgent = webSetting.getUserAgentString();
        webSetting.setUserAgentString(userAgent + "/demoandroid");

        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The app-cache, database and geolocation stores use app-private directories from getDir.
        webSetting.setAppCachePath(getContext().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        // JS接口名以Base64编码保存
        this.addJavascriptInterface(gameClientSDK, setDecrypt(gameClient));
    }

    /**
     * Passes the handler to the page client, which sends it messages when a page starts, finishes
     * or fails.
     */
    public void setMessageHandler(Handler handler)
    {
        client.setMessageHandler(handler);
    }

    /**
     * Script and local-file URLs skip the probe, so SDK callbacks such as
     * javascript:initCallback(...) run even while networkError is true. Any other URL is loaded
     * only after its probe succeeds, until the first success clears networkError.
     */
    @Override
    public void loadUrl(String url) {
        // 接口调用
        if(url.startsWith("javascript")) {
            super.loadUrl(url);
            return;
        }
        // 本地文件
        if(url.startsWith("file:///")) {
            super.loadUrl(url);
            return;
        }
        if(networkError) {
            this.getStatusMsg(url);
        } else {
            super.loadUrl(url);
        }
    }

    /**
     * Loads a URL without the checks in the loadUrl override. The probe handler uses it once a
     * probe has passed.
     */
    void superLoadUrl(String url) {
        super.loadUrl(url);
    }

    // ------------------------监控网络状态
    private HttpMsgHandler mHandler;
    /**
     * Holds the latest URL given to getStatusMsg. The probe thread and the handler both read it,
     * so a newer call changes the URL that a pending result acts on.
     */
    private String urlStr;
    /**
     * Each call starts a fresh probe thread. Retries call this method again from the handler.
     */
    public void getStatusMsg(String urlstr){
        this.urlStr = urlstr;
        checkUrlThread cut = new checkUrlThread();
        cut.start();
    }
    /**
     * @function 检查网络请求信息
     */
    private class checkUrlThread extends Thread {
        /**
         * Makes one request with HttpURLConnection, which uses GET by default. statusCode stays 0
         * if the URL is malformed, or if connecting or reading fails or times out.
         */
        public void run() {
            int statusCode = 0;
            // Gives this worker thread its own looper. The result is still handled on the UI
            // thread, because the handler below is bound to the main looper.
            Looper.prepare();
            try {
                URL url = new URL(urlStr);
                HttpURLConnection http  = (HttpURLConnection) url.openConnection();
                http.setConnectTimeout(timeoutDelayMillis);
                http.setReadTimeout(timeoutDelayMillis);
                statusCode = http.getResponseCode();
                http.disconnect();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 放在消息队列中
            Looper looper = Looper.getMainLooper();
            mHandler = new HttpMsgHandler(looper);
            // 首先把之前的消息移除,发送本次请求结果信息
            mHandler.removeMessages(0);

            // The message "what" stays 0 and arg1 carries the status code. For example, 200 leads
            // to a page load, while 0 or 404 leads to a retry or the dialog.
            Message msg = new Message();
            msg.arg1 = statusCode;
            mHandler.sendMessageDelayed(msg, reloadDelayMillis);
        }
    }

    /**
     * @function 反馈信息处理
     */
    private class HttpMsgHandler extends Handler{
        public HttpMsgHandler(Looper looper) {
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Context con = getContext();        //当前网站所在context,用于弹窗
            Activity activity = (Activity)con;
            final String confirm = activity.getString(R.string.confirm);
            final String hint = activity.getString(R.string.hint);
            // Cleared so text from an earlier failure doesn't carry into this result.
            httpMsg = "";
            if(msg.arg1 == 0) {
                httpMsg = "" + activity.getText(R.string.setting_error);
            }
            if(msg.arg1 == 404) {
                httpMsg = activity.getText(R.string.notfound_error) + "-code:" + msg.arg1;
            }
            // httpMsg是弹窗信息内容
            if(httpMsg.equals("")) {  //无错误,加载页面
                networkError = false;
                superLoadUrl(urlStr);
            } else if(reloadErrorTime > 0) { //重新加载
                networkError = true;
                getStatusMsg(urlStr);
                Log.e("SHLog", "getStatusMsg:-code:" + msg.arg1 + "-reloadErrorTime-" + reloadErrorTime);
                --reloadErrorTime;
            } else {                    //不再重连，查到错误信息,然后弹窗
                // The dialog's button finishes the activity and starts it again with the same
                // intent.
                GameClientUtil.ShowAlertDialog(
                        activity,
                        hint,
                        httpMsg,
                        confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                reloadErrorTime = 3; //重置重试次数
                                // 刷新窗口
                                if (mContext != null) {
                                    Activity activity = (Activity) mContext;
                                    activity.finish();
                                    //用当前Intent重新启动
                                    Intent intent = activity.getIntent();
                                    activity.startActivity(intent);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Decodes the text as Base64 with the NO_WRAP flag, reads the bytes as UTF-8, and logs the
     * result. If the charset is unsupported, the catch returns the initial empty string.
     */
    public String setDecrypt(String encodeWord) {
        String decodeWord = "";
        try {
            decodeWord = new String(Base64.decode(encodeWord, Base64.NO_WRAP), "utf-8");
            Log.i("Tag", "decode wrods = " + decodeWord);
            return decodeWord; }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace(); }
        return decodeWord; }

}
