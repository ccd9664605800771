/*
 * Stand-in for the Lefengwan channel SDK (a channel's sign-in and billing service, not served here):
 * the callback interface the channel calls back on.
 */
package com.lefengwan.sdk;

public interface ISDKCallback {
    void onLogin(String token);

    void onSwitchAccount(String s);

    void onPay(String s);
}
