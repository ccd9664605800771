/*
 * Bridges page JavaScript and a native SDK. X5WebView exposes one shared instance to the page, and
 * its methods a1 through a11 forward calls to Sdk, mostly on the activity's UI thread. As the
 * SdkCallback, the same instance turns SDK results into javascript: URLs loaded in the registered
 * web view. a1 must run before the other bridge calls and callbacks, because it stores the
 * activity they use. setWebView must run before any callback fires. The lifecycle methods pass
 * activity events straight to Sdk.
 */
package com.client.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.client.Sdk;
import com.client.SdkCallback;
import com.client.util.Utils;
import com.just.agentweb.AgentWebView;
import com.elnorix.sdk.callback.InitCallback;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class GameClientSDK implements SdkCallback {
    /**
     * Set by setWebView; every callback runs its script in this view.
     */
    private AgentWebView web;
    private Sdk sdk = null;
    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static GameClientSDK gameClientSDK = null;
    private static String TAG = "GameClientSDK";
    /**
     * Read by a1 from the parameter file under the WX_APPID key.
     */
    private String WX_APPID;
    private Activity activity;

    private GameClientSDK() {
        sdk = Sdk.getInstance();
        web = null;
        activity = null;
    }

    public AgentWebView getWeb() {
        return web;
    }

    // 初始化SDK
    @JavascriptInterface
    public void a1(Activity activity, InitCallback callback) {
        sdk.init(activity, this, callback);
        this.activity = activity;
        WX_APPID = Utils.getParamCnfValuebyKey(activity,"elnorix_param.cnf","WX_APPID");
    }

    // 登录
    @JavascriptInterface
    public void a2() {
        Log.d(TAG, "login");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.login();
            }
        });
    }

    // 微信登录
    @JavascriptInterface
    public void a3(final String info) {
        Log.d(TAG, "wxLogin" + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsObject = new JSONObject(info);
                    jsObject.optString("appid","");
                    jsObject.optString("scope","");
                    jsObject.optString("state","");
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 上传角色信息
    @JavascriptInterface
    public void a4(final String roleInfo) {
        Log.d(TAG, "uploadInfo");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.uploadInfo(roleInfo);
            }
        });
    }

    // 支付
    @JavascriptInterface
    public void a5(final String payInfo) {
        Log.d(TAG, "pay " + payInfo);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.pay(payInfo);
            }
        });
    }

    // 分享
    @JavascriptInterface
    public void a6(final String shareInfo) {
        Log.d(TAG, "share " + shareInfo);
        // On API 23 and later, a missing storage permission only shows a toast; the share still
        // goes ahead below.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Android 6.0权限管理
            int permissionCheck = activity.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
            boolean hasPermission = (permissionCheck == PackageManager.PERMISSION_GRANTED);

            if (!hasPermission) {   //Android6.0、未开启存储权限

                Toast.makeText(activity, "请打开设置-应用程序-打开读写权限", Toast.LENGTH_LONG).show();

            }
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Makes sure a folder exists in external storage before sharing. mkdir creates
                // only this one level.
                File file = new File(Environment.getExternalStorageDirectory(),
                        "Boohee");
                if (!file.exists()) {
                    file.mkdir();
                }

                sdk.share(shareInfo);
                JSONObject object = new JSONObject();
                try {

                    object.put("timeline", "朋友圈");
                    object.put("friend", "微信好友");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 登出
    @JavascriptInterface
    public void a7() {
        Log.d(TAG, "logout");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.logout();
            }
        });
    }

    // 退出
    @JavascriptInterface
    public void a8() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.exit();
            }
        });
    }

    // 客服
    @JavascriptInterface
    public void a9() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.showCustomerService();
            }
        });
    }

    // 播放广告
    @JavascriptInterface
    public void a10(final String info) {
        Log.d(TAG, "playAD = " + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.playAD(info);
            }
        });
    }

    // 打开商店
    @JavascriptInterface
    public void a11(final String info) {
        Log.d(TAG, "openShop = " + info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sdk.openShop(info);
            }
        });
    }

    public void setWebView(AgentWebView webview) {
        web = webview;
    }

    /**
     * info is placed inside single quotes without escaping, so it must not contain a quote or a
     * backslash.
     */
    public void initCallback(final String info) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:initCallback('" + info + "')");
            }
        });
    }

    /**
     * An empty info, which onSdkLoginCallback sends on failure, calls onLoginCancel. Otherwise
     * info is inserted without quotes, so it must be a valid JavaScript expression such as a JSON
     * object.
     */
    public void loginCallback(final String info) {
        Log.i("SHLog", "loginCallback");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (info.equals("")) {
                    web.loadUrl("javascript:onLoginCancel()");
                } else {
                    web.loadUrl("javascript:loginCallback(" + info + ")");
                }
            }
        });
    }

    /**
     * JSONObject.quote turns info into a JSON string literal, and jsString then escapes the result
     * for the single-quoted argument. For example, info a'b gives {"ret":"success","info":"a'b"},
     * which becomes {"ret":"success","info":"a\'b"} in the script.
     */
    public void paymentCallback(boolean success, final String info) {
        String param;
        if (success) {
            param = String.format("{\"ret\":\"success\",\"info\":%s}", JSONObject.quote(info));
        } else {
            param = String.format("{\"ret\":\"fail\",\"info\":%s}", JSONObject.quote(info));
        }
        final String message = jsString(param);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The JavaScript function name is stored as Base64 and decoded by Utils.decoBase64
                // on each call.
                String callbackName = Utils.decoBase64("cGF5bWVudENhbGxiYWNr");
                web.loadUrl("javascript:"+ callbackName +"('" + message + "')");
            }
        });
    }

    /**
     * info goes into a JSON string and a single-quoted argument without escaping. The reload call
     * comes right after the script is queued.
     */
    public void logoutCallback(final String info) {
        final String message = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SHLog","回调url = javascript:logoutCallback('" + message + "')");
                web.loadUrl("javascript:logoutCallback('" + message + "')");
                web.reload();
            }
        });
    }

    /**
     * Builds the same unescaped message format as logoutCallback.
     */
    public void shareCallback(final String info) {
        final String message = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:shareCallback('" + message + "')");
            }
        });
    }

    /**
     * Builds the same unescaped message format as logoutCallback.
     */
    public void exitCallback(final String info) {
        final String message = String.format("{\"ret\":\"success\",\"info\":\"%s\"}", info);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                web.loadUrl("javascript:exitCallback('" + message + "')");
            }
        });
    }

    /**
     * Unlike paymentCallback, info is inserted unquoted as the JSON value, so it must already be
     * JSON. For example, {"id":1} gives {"ret":"success","info":{"id":1}}, and jsString then
     * escapes it for the quoted argument.
     */
    public void adCallback(boolean successType, final String info) {
        String receipt;
        if (successType) {
            receipt = String.format("{\"ret\":\"success\",\"info\":%s}", info);
        } else {
            receipt = String.format("{\"ret\":\"fail\",\"info\":%s}", info);
        }
        final String message = jsString(receipt);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i("SHLog", "ad回调url = javascript:adCallback('" + message + "')");
                web.loadUrl("javascript:adCallback('" + message + "')");
            }
        });
    }

    // 放进 javascript:f('...') 的单引号字符串里：转义反斜杠和单引号
    private static String jsString(String text) {
        // Backslashes are doubled first, so the backslashes added before quotes are not doubled
        // again. For example, it's\ becomes it\'s\\.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * This hook and the ones below forward their arguments to Sdk unchanged.
     */
    public void onResume(Activity activity) {
        sdk.onResume(activity);
    }

    public void onStop(Activity activity) {
        sdk.onStop(activity);
    }

    public void onStart(Activity activity) {
        sdk.onStart(activity);
    }

    public void onPause(Activity activity) {
        sdk.onPause(activity);
    }

    public void onRestart(Activity activity) {
        sdk.onRestart(activity);
    }

    public void onDestroy(Activity activity) {
        sdk.onDestroy(activity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        sdk.onConfigurationChanged(newConfig);
    }

    public void onNewIntent(Activity activity,Intent intent) {
        sdk.onNewIntent(activity, intent);
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        sdk.onActivityResult(requestCode,resultCode,data);
    }
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        sdk.onRequestPermissionsResult(activity,requestCode,permissions,grantResults);
    }
    //生成单例对象
    public static GameClientSDK getInstance() {
        // Locking on every call stops two threads from each building an instance. X5WebView and
        // the page both use this one object.
        synchronized (GameClientSDK.class) {
            if (gameClientSDK == null) {
                gameClientSDK = new GameClientSDK();
            }
        }
        return gameClientSDK;
    }

    @Override
    public void onSdkInitCallback(boolean success, final String info) {
        if (success) {
            initCallback(info);
        }
    }

    @Override
    public void onSdkLoginCallback(boolean success, final String info) {
        if (success) {
            loginCallback(info);
        } else {
            loginCallback("");
        }
    }

    @Override
    public void onSdkPaymentCallback(boolean success, String info) {
        paymentCallback(success, info);
    }

    @Override
    public void onSdkExitCallback(boolean success, String info) {
        if (success) {
            System.exit(0);
        }
    }

    @Override
    public void onSdkLogoutCallback(boolean success, String info) {
        if (success) {
            logoutCallback(info);
        }
    }

    @Override
    public void onSdkAdCallback(boolean success, String info) {
        adCallback(success,info);
    }

}
