/*
 * Carries SDK results back to the caller. Each method reports whether an init, login, payment,
 * exit, logout or ad step succeeded, together with an info string.
 */
package com.client;

/**
 * SDK 结果回调（GameClientSDK 实现，转发给网页）
 */
public interface SdkCallback {

    void onSdkInitCallback(boolean success, String info);

    void onSdkLoginCallback(boolean success, String info);

    void onSdkPaymentCallback(boolean success, String info);

    void onSdkExitCallback(boolean success, String info);

    void onSdkLogoutCallback(boolean success, String info);

    void onSdkAdCallback(boolean success, String info);
}
