package com.elnorix.sdk.callback;

/**
 * 初始化回调
 * 
 */
public interface InitCallback {

	/**
	 * 初始化出错
	 */
	void onInitError(String error);

	/**
	 * 初始化失败
	 */
	void onInitFailed(int statusCode, String message);

	/**
	 * 初始化完成
	 */
	void onInitSuccess(int statusCode, String message);
}
