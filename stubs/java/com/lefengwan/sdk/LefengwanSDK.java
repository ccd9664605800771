/*
 * Stand-in for the Lefengwan channel SDK (a channel's sign-in and billing service, not served here).
 * login() signs the player in with a token of its own; pay() keeps the order unpaid: only a test's own
 * call to markPaid(orderNo) reports it paid.
 */
package com.lefengwan.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LefengwanSDK {
    private static LefengwanSDK instance;
    private final ISDKCallback callback;
    private final List<String> pendingOrders = new ArrayList<>();

    private LefengwanSDK(ISDKCallback callback) {
        this.callback = callback;
    }

    public static LefengwanSDK Init(Activity activity, ISDKCallback callback) {
        instance = new LefengwanSDK(callback);
        return instance;
    }

    public void login() {
        callback.onLogin("lfw-" + UUID.randomUUID());
    }

    public void pay(String roleId, String roleName, String serverId, String money, String orderNo) {
        pendingOrders.add(orderNo);
    }

    /** The orders waiting for payment. */
    public static List<String> pendingOrders() {
        return instance == null ? new ArrayList<String>() : instance.pendingOrders;
    }

    /** Marks an order paid and reports it to the game, as the channel does after a real payment. */
    public static boolean markPaid(String orderNo) {
        if (instance == null || !instance.pendingOrders.remove(orderNo)) {
            return false;
        }
        instance.callback.onPay(orderNo);
        return true;
    }
}
