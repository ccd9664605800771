package com.elnorix.third.base;

/**
 * sdk回调接口
 */
public interface SdkCallback {

    /**
     * 退出游戏回调
     */
    void onExitGameCallback(boolean success, String extParam);

    /**
     * 初始化回调
     */
    void onInitCallback(boolean success, String extParam);

    /**
     * logout回调
     */
    void onLogOutCallback(boolean success, String extParam);

    /**
     * 登录回调,登录成功直接会返回一个登录信息
     */
    void onLoginCallback(boolean success, String loginInfo);

    /**
     * 扩展字段回调
     */
    void onPayExtParamCallback(boolean success, Object paramMap, String extParam);

    /**
     * 支付完成回调
     */
    void onPayFinishCallback(boolean success, String extParam);

    /**
     * 支付初始化回调
     */
    void onPayInitCallback(boolean success, String extParam);

    /**
     * 日志上报回调
     */
    void onUploadInfoCallback(boolean success, String extParam);

    /**
     * 用户中心回调
     */
    void onUserCenterCallback(boolean success, String extParam);


}
