/*
 * Stand-in for the Lefengwan channel SDK (a channel's sign-in and billing service, not served here).
 * login() signs the player in with a token of its own; pay() takes the order and no payment is made
 * here, so the order stays unpaid.
 */
package com.lefengwan.sdk;

import android.app.Activity;

import java.util.UUID;

public class LefengwanSDK {
    private final ISDKCallback callback;

    private LefengwanSDK(ISDKCallback callback) {
        this.callback = callback;
    }

    public static LefengwanSDK Init(Activity activity, ISDKCallback callback) {
        return new LefengwanSDK(callback);
    }

    public void login() {
        callback.onLogin("lfw-" + UUID.randomUUID());
    }

    public void pay(String roleId, String roleName, String serverId, String money, String orderNo) {
    }
}
