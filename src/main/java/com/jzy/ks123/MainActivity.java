/*
 * Hosts the game page in a WebView that fills the screen and wires the activity to GameClientSDK.
 * onCreate passes an InitCallback to a1, and the activity forwards each lifecycle, result,
 * permission, configuration and new-intent event to the SDK. SDKEntry sees every touch. The game
 * URL, read from GAME_URL in the elnorix_param.cnf asset, is loaded only after the init callback
 * reports success.
 */
package com.jzy.ks123;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.client.X5client.X5WebView;
import com.client.sdk.GameClientSDK;
import com.client.util.Utils;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.sdk.callback.InitCallback;

/**
 * 游戏入口: 网页游戏的 WebView, 启动时初始化 sdk
 */
public class MainActivity extends Activity {
    private X5WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in code and set as the whole content view, so no layout resource is involved.
        webView = new X5WebView(this);
        setContentView(webView);
        GameClientSDK.getInstance().a1(this, new InitCallback() {
            @Override
            public void onInitSuccess(int statusCode, String message) {
                // The SDK is told about the success before the page starts loading.
                GameClientSDK.getInstance().onSdkInitCallback(true, message);
                webView.loadUrl(Utils.getParamCnfValuebyKey(MainActivity.this, "elnorix_param.cnf", "GAME_URL"));
            }

            @Override
            public void onInitFailed(int statusCode, String message) {
                // Failure and error only show a long toast. No URL is loaded then, so the WebView
                // stays empty.
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onInitError(String error) {
                Toast.makeText(MainActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        GameClientSDK.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameClientSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameClientSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GameClientSDK.getInstance().onStop(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GameClientSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onDestroy() {
        // The SDK is notified before super.onDestroy, while the activity is still intact; the
        // other callbacks run after their super call.
        GameClientSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GameClientSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GameClientSDK.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GameClientSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GameClientSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The SDK call's result is ignored, so every event still goes on to super.
        SDKEntry.getSdkInstance().sdkDispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
