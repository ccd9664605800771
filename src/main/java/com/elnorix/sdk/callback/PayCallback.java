package com.elnorix.sdk.callback;

/**
 * 支付回调接口
 * 
 * 支付成功、失败、错误
 * 
 */
public interface PayCallback {

    /**
     * 支付错误
     */
    void onPayError(String orderNum);

    /**
     * 支付失败
     * @param orderNum
     */
    void onPayFailed(int statusCode, String orderNum);

	/**
	 * 支付成功
	 * @param orderNum
	 */
    void onPaySuccess(int statusCode, String orderNum);
}
