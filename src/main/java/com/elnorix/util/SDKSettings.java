/*
 * Process-wide settings held in public static fields that SDK code reads and writes directly.
 * initSetting fills the game and channel ids from manifest metadata, and the package code, base
 * address and UI switch from bundled config files. It also fills device and app version details
 * through Utils, and those fields stay null until it runs. Session values such as token, phone and
 * uname are read by UserCenterUnbandPhoneActivity, and isDebug gates every SHLog call.
 */
package com.elnorix.util;

import android.content.Context;

public class SDKSettings {

	public static String SDK_VERSION = "2.4.19"; // SDK 版本

	/* 通用参数 */
	public static boolean isDebug = false;
	public static String bswitch = "";
	public static String baseUrl = "https://sdk-api.example/"; // 后端地址, elnorix_param.cnf 的 BASE_URL
	public static String fa = "";
	
	/* 游戏硬件信息参数 */
	public static String model; 			// 手机型号
	public static String system = "Android"; 	// 操作系统
	public static String version; 			// 软件版本
	public static String channelId; 		// 渠道
	public static String package_code;
	public static String imei; 			// IMEI号
	public static String imsi; 			// IMSI号
	public static String iccid; 			// 运营商iccid号
	public static String md5 = ""; 				// 包md5
	public static String token; 			// 登录token

	public static String versionCode; 		// apk内部版本号
	public static String versionName; 		// apk外部版本号

	public static String gameId; 			// 游戏ID
	public static String mail; 			// 邮箱
	public static String phone; 			// 电话
	public static String fristColor = "#E60012"; 	// 主色调
	public static String secondColor = "#FFA800"; // 副色调

	public static String serverId; 		// 服务器ID
	public static String roleId; 			// 角色ID
	public static String uid; 				// 用户ID
	public static String uname; 			// 用户昵称
	public static boolean bMailBind = false; 	// 邮箱绑定状态
    public static boolean bPhoneBind = false;   // 手机绑定状态

	public static boolean isShowEmail = false; // 邮箱入口显示状态
	public static boolean isLandscape = false; // 界面的旋转状态 true=平屏, false=竖屏
	public static boolean isThirdPayment = false; // 是否使用第三方支付
	public static boolean isThirdLogin = false; // 是否使用第三方登录
	public static boolean isPhoneRegister = false; // 是否使用手机号注册入口
	public static boolean isForceUpdate = false;//是否强制更新
	public static boolean isPrivacyPolicy  = false;//隐私政策弹窗显示
	public static boolean isShowLogo = false;//首次启动闪屏开关

	public static boolean isShowUserPro = false;
	public static boolean useNewUI = false;  //新UI登录入口
	
	public static String url = "";
	public static String lb_content = "";//公告内容
	public static String lb_title = "";//公告标题
	
	public static String session_id;
	public static String plat_uid;
	public static int redPackageId; //上一个红包领取Id
	
	
	/**
	 * Held as a string with default "0", so it is compared as text rather than as a boolean.
	 */
	public static String isCertification = "0"; //是否实名认证
	public static String ad_limit_money; //游戏消费总额
	public static String ad_limit_rolelevel; //游戏等级
	
	//客服入口
    public static boolean isShowKF = false;  //是否显示客服入口
    public static String kf_time;       //工作时间
    public static String kf_qqun;       //QQ群
    public static String kf_qq;         //QQ号
    public static String kf_phone;      //客服电话
    public static String kf_weixin;  //微信公众号
    
    public static void initSetting(Context context) {
		
    	gameId = Utils.GetApplicationMetaData(context, "elnorix_game_id");
        channelId = Utils.GetApplicationMetaData(context, "elnorix_channel_id");
        package_code = Utils.getParamCnfValuebyKey(context,"elnorix_param.cnf","PACKAGE_CODE");
        String base = Utils.getParamCnfValuebyKey(context,"elnorix_param.cnf","BASE_URL");
        // An empty BASE_URL value keeps the built-in baseUrl default.
        if (!base.isEmpty()) {
            baseUrl = base;
        }
        // Only the exact value 1 turns the new UI on; anything else, such as true, leaves it off.
        useNewUI = Utils.getParamCnfValuebyKey(context,"elnorix_rhParam.cnf","USE_NEW_UI").equals("1");

        // Device and version details are read once here and are not refreshed later by this class.
        version = Utils.getDeviceVersion();
        model = Utils.getDeviceModel();
        imsi = Utils.getImsi(context);
        iccid = Utils.getIccid(context);
        versionName = Utils.getVersionName(context);
        versionCode = Utils.getVersionCode(context);
	}
    
}
