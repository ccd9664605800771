/*
 * Integer codes shared by the SDK's callbacks and requests. Success is 0 for init, login, pay,
 * logout and exit. Failures sit in negative bands by operation: the -100s for init, the -200s for
 * login, the -300s for logout, the -400s for pay and -501 for exit. Some values repeat across
 * groups, such as 1 for REGISTER_ITEM, UPLOADTYPE_CREATEROLE and WEB_REQUEST_A, so a code has
 * meaning only alongside the operation that produced it.
 */
package com.elnorix.util;

public class SDKConstant {

	public final static String GAME_LOADING_NAME = "shansu/SSQuickPackLoading.png";//加载画面自定义名称
	public final static String GAME_LOGO_NAME = "shansu/SSQuickPackLogo.png";//闪屏图片自定义名称

	public final static int INIT_SUCCESS = 0; //初始化成功
	public final static int INIT_FAILED = -100; //初始化失败
	public final static int INIT_FAILED_PARAM_ERROR = -101; 	//初始化失败，参数错误


	public final static int LOGIN_SUCCESS = 0; 	//登录成功


	public final static int LOGIN_FAILED = -200; 				//登录失败
	public final static int LOGIN_FAILED_HTTP_NORESPONSE = -201; //登录失败，HTTP无响应
	public final static int LOGIN_FAILED_SDK_VERIFY_ERROR = -202; //SDK内部校验not_ok
	public final static int LOGIN_FAILED_CANCEL_LOGIN = -203; 	//取消登录


	public final static int PAY_SUCCESS = 0; 					//支付订单提交成功


	public final static int PAY_FAILED = -400;					//支付订单提交失败
	public final static int PAY_FAILED_HTTP_NORESPONSE = -401; 	//支付订单提交失败，HTTP无响应
	public final static int PAY_FAILED_SDK_VERIFY_ERROR = -402; 	//SDK内部校验not_ok


	public final static int LOGOUT_SUCCESS = 0;					//注销成功


	public final static int LOGOUT_FAILED = -301;				//注销失败
	public final static int LOGOUT_FAILED_CANCEL_LOGOUT = -302; //取消提交注销


	public final static int EXIT_SUCCESS = 0; 					//退出成功


	public final static int EXIT_FAILED = -501; 				//退出失败


	/**
	 * Proxy codes are positive, so they never collide with the negative failure codes.
	 */
	public final static int PROXY_INIT = 200;  					//代理类初始化


	public final static int PROXY_LOGIN = 201; 					//代理类登录


	public final static int PROXY_PAY = 202;   					//代理类提交支付订单
	
	//数据上传类型
	public final static int UPLOADTYPE_CREATEROLE = 1;			//数据上传类型--创角
	/**
	 * Upload types 1 to 3 are consecutive, while the exit type below jumps to 104.
	 */
	public final static int UPLOADTYPE_LEVELUP = 2;			//数据上传类型--升级
	public final static int UPLOADTYPE_ENTERGAME = 3;			//数据上传类型--进入游戏



	//角色注销类型
	public final static int UPLOADTYPE_EXITGAME = 104;			//数据上传类型--退出

	// 注册类型
	public static final int REGISTER_ITEM = 1; 				// 注册参数--普通游戏注册
	public static final int PHONE_REGISTER_ITEM = 2; 		// 注册参数--手机号注册

	//H5切换账号
	public static final int  WEB_H5_REQUEST_SWITCH_ANY_REQUEST_CODE    =  101;//H5切换账号请求码
	/**
	 * The response code is the request code plus one.
	 */
	public static final int  WEB_H5_REQUEST_SWITCH_ANY_RESPONSE_CODE    =  102;  //切换账号响应码
	public static final int  WEB_REQUEST_A    =  1;
	
	//验证码成功登录的响应码
	public static final int AUTO_GETCODE_SUCCESS = 10000;
	
	

}
