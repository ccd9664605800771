package com.elnorix.sdk;

import com.elnorix.AsyncHttpRequest;
import com.elnorix.base.ViewMarker;

public interface SdkApi extends ViewMarker {

	/**
	 * SDK下载游戏后第一次启动接口请求
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */
	AsyncHttpRequest sdkInit(String content);

	/**
	 * SDK第三方登陆接口请求
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */
	AsyncHttpRequest requestThirdLogin(String content);

	/**
	 * 后台广告位列表接口
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */

	AsyncHttpRequest requestGetAllAd(String content);
	
	/**
	 * 后台推广内容接口
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */

	AsyncHttpRequest requestGetADParams(String content);
	
	/**
	 * 悬浮图标登录
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */
	AsyncHttpRequest requestCopyLogin(String content);
	
	/**
	 * 悬浮窗导航列表
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */
	AsyncHttpRequest requestShowFloatView(String content);
	
	/**
	 * 上报行为日志
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */	
	AsyncHttpRequest requestSetActionLog(String content);

	/**
	 * 支付相关的初始化接口
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */	
	AsyncHttpRequest requestInitPay(String content);
	
	/**
	 * 获取用户信息
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */	
	AsyncHttpRequest requestCheckUserInfo(String content);

	/**
	 * 创建角色
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */	
	AsyncHttpRequest requestCreateRole(String content);

	/**
	 * 进入游戏
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */	
	AsyncHttpRequest requestEnterGame(String content);

	/**
	 * 角色升级
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */	
	AsyncHttpRequest requestRoleUpgrade(String content);
	
	/**
	 * 上传角色信息
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */	
	AsyncHttpRequest requestUploadInfo(String content, String packageCode);
	
	/**
	 * 上传应用列表接口请求
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */
	AsyncHttpRequest sdkUploadAppList(String content);
	
	/**
	 * 红包显示检查接口
	 *
	 * @param content
	 *            数据内容
	 * @return
	 */
	AsyncHttpRequest requestRedPackageCheck(String content);

}
