/*
 * Holds a static, mutable flag shared across the process; it is false again on each new launch.
 */
package com.client.sdk;

public class Constants {
    // 游戏是否已登录
    public static boolean isLoginedGame = false;
}
