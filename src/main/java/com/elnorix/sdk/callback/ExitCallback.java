package com.elnorix.sdk.callback;

/**
 * 退出回调接口
 *
 */
public interface ExitCallback {

    /**
     * 退出
     *
     * @param isLoginOut true，退出登录时回调，false，退出游戏时回调
     */
    void onExit(boolean isLoginOut);

}
