/*
 * Game-facing singleton that routes every SDK action (init, login, pay, logout, exit, user centre,
 * shop, ads, activity lifecycle) to either ElnorixSdkManager or the ThirdSDK instance, chosen by
 * SDKSettings.isThirdLogin and SDKSettings.isThirdPayment. Results return through the one
 * sdkCallback object, which updates shared state (initialized, loggedIn, gameRole) and forwards to
 * the callbacks the game registered. initSdk must run first, because later calls dereference
 * gameActivity, thirdSdk and advertiseManager without checks. A privacy-consent dialog may hold
 * back the actual init request until the user agrees. payParams is rebuilt by each pay call and
 * read again by the payment callbacks and handleResult.
 */
package com.elnorix.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.elnorix.NXBAdvertise.AdvertiseManager;
import com.elnorix.NXBAdvertise.AdvertisePaymentInfo;
import com.elnorix.ForceNoticeDialog;
import com.elnorix.bean.AdTypeInfo;
import com.elnorix.bean.GameRoleBean;
import com.elnorix.bean.PayInfo;
import com.elnorix.PayResultHandler;
import com.elnorix.PermissionHelper;
import com.elnorix.FloatWindowState;
import com.elnorix.AssetPathUtil;
import com.elnorix.AssetCopier;
import com.elnorix.ResultCallback;
import com.elnorix.FileInfo;
import com.elnorix.AppUpdater;
import com.elnorix.login.LoginResult;
import com.elnorix.login.LoginController;
import com.elnorix.HotFixManager;
import com.elnorix.AnnounceDialog2;
import com.elnorix.sdk.callback.ExitCallback;
import com.elnorix.sdk.callback.InitCallback;
import com.elnorix.sdk.callback.LoginCallback;
import com.elnorix.sdk.callback.LogoutCallback;
import com.elnorix.sdk.callback.PayCallback;
import com.elnorix.service.RemoteServiceHandler;
import com.elnorix.third.base.BaseSDK;
import com.elnorix.third.base.SdkCallback;
import com.elnorix.third.sdk.ThirdSDK;
import com.elnorix.AnnounceConfirmDialog;
import com.elnorix.usercenter.UserCenterLauncher;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.SDKConstant;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.util.ToastUtil;
import com.elnorix.util.Utils;
import com.elnorix.videoadvertise.AdVideoCallback;
import com.elnorix.videoadvertise.AdVideoManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 函数入口类
 */

public class SDKEntry {
    /**
     * Only read and null-checked here; when it is null, the aggregated logout, activity-result,
     * touch, destroy and stop paths skip it.
     */
    public LoginController loginSdk;
    /**
     * Cleared on logout here and read by isLogined, which guards logOut, showUserCenter and
     * uploadUserInfo.
     */
    public boolean loggedIn = false;
    /**
     * Set by onInitCallback on success (including the intermediate "thirdStartInit" step) and
     * reset on failure; login uses it to decide between requesting init and logging in.
     */
    private boolean initialized = false;
    private String roleLevel;//角色等级
    private LoginCallback loginCallback;//注册登录回调
    private InitCallback initCallback;//初始化回调
    private PayCallback payCallback;//注册支付回调
    private ExitCallback exitCallback;//注册退出回调
    private LogoutCallback logoutCallback;//注册登出回调
    private String logTag = "deepseasdk";
    /**
     * volatile so that the double-checked locking in getSdkInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static SDKEntry instance = null;
    private BaseSDK thirdSdk = null;//第三方sdk
    private Activity gameActivity = null;
    /**
     * Replaced by every pay call; onPayFinishCallback and handleResult later cast its "pay_money"
     * and "discount" entries to String and parse them.
     */
    private HashMap<String, Object> payParams;//支付参数
    /**
     * Counts init requests that login made while init had not succeeded; login stops retrying at
     * 3, and a value above 0 makes the "thirdStartInit" init step start a third-party login
     * straight away.
     */
    private int initRetries = 0;
    private AppUpdater gameUpdater;//更新器
    private AnnounceDialog2 privacyDialog;//隐私协议和用户协议
    private AnnounceConfirmDialog userAgreementDialog;//用户协议和隐私协议拒绝按钮
    private String privacyUrl = "";//隐私协议地址
    private String userAgreementUrl = "";//用户协议地址
    private AdvertiseManager advertiseManager =null;//广告sdk日志上报
    private AdVideoManager adVideoManager =null;//广告sdk观看视频
    /**
     * Starts as an empty bean; uploadUserInfo replaces it with the game's own bean object, so
     * later changes here, such as logout setting type "5", also change the game's object.
     */
    private GameRoleBean gameRole=new GameRoleBean();
    private AdVideoCallback adVideoCallback;//广告视频回调

    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    //单例模式, sdk使用
    public static SDKEntry getSdkInstance() {
        // The first null check avoids taking the lock once the instance exists; the second, inside
        // the lock, stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (SDKEntry.class) {
                if (instance == null) {
                    instance = new SDKEntry();
                }
            }
        }
        return instance;
    }

    /**
     * 取配置文件中的渠道号
     */
    public static String getPackageCode(Activity activity) {
        // Returns whatever Utils finds for PACKAGE_CODE in the elnorix_param.cnf configuration.
        return Utils.getParamCnfValuebyKey(activity, "elnorix_param.cnf", "PACKAGE_CODE");
    }
    public String getGameLogoPath(Context context) {
        // The getter and setter for the logo share one relative path, so a logo copied in by
        // setGameLogoPath is the file this method points to.
        return AssetPathUtil.getGameDwPath(context, "shansu/SSQuickPackLogo.png");
    }
    public boolean setGameLogoPath(Context context, String srcPath) {
        // Returns the copier's success flag; srcPath is handed to AssetCopier together with the
        // fixed logo path.
        return AssetCopier.copyAssetDirToFiles(context, "shansu/SSQuickPackLogo.png", srcPath);
    }

    public String getGameLoadingPath(Context context) {
        // Same scheme as the logo path, using the loading-image file name.
        return AssetPathUtil.getGameDwPath(context, "shansu/SSQuickPackLoading.png");
    }
    public boolean setGameLoadingPath(Context context, String srcPath) {
        // Returns AssetCopier's result for copying to the fixed loading-image path.
        return AssetCopier.copyAssetDirToFiles(context, "shansu/SSQuickPackLoading.png", srcPath);
    }

    /**
     * 登录回调
     */
    private SdkCallback sdkCallback = new SdkCallback() {
        /**
         * 第一步 初始化
         * @param    isSuccess     是否成功
         * @param    msg     描述信息
         */
        @Override
        public void onInitCallback(boolean isSuccess, String msg) {
            // Receives init results twice per full chain. A success carrying "thirdStartInit"
            // starts the third-party init, which reports back here again. Any other success
            // finishes setup: ads, the fa value, login info, a possible forced update, the game's
            // init callback, ad info, the remote service, hot fix and the notice dialog.
            SHLog.i("onInitCallback===success==" + isSuccess + "===msg==" + msg);
            // Recreated on every init callback, including failures, so adVideoManager is non-null
            // once any init result has arrived.
            adVideoManager= AdVideoManager.defaultManager(gameActivity);//实例化接广告对象
            // Ad initialisation runs only on the final success, so it does not repeat on the
            // intermediate "thirdStartInit" step.
            if (!msg.equals("thirdStartInit") && isSuccess) {
                adVideoManager.advertiseInit(gameActivity);
                Log.e("SHLog","ready to advertiseInit");
                advertiseManager.advertiseInit(gameActivity); //广告sdk调用init
                advertiseManager.active(gameActivity);
                Log.e("SHLog","finished advertiseInit");
                Log.e("SHLog","check fa");
                // When SDKSettings.fa is empty, a value is made with Utils.createFA and stored
                // with Utils.setFA, so later launches and callbacks reuse it instead of creating
                // another.
                if(SDKSettings.fa.isEmpty() || SDKSettings.fa.equals("")) {
                    SDKSettings.fa = Utils.createFA(gameActivity);
                    Utils.setFA(gameActivity,SDKSettings.fa);
                }
                Log.e("SHLog","fa:"+SDKSettings.fa);
            }
            if (isSuccess) {
                // Set before the branch, so login treats the SDK as initialised as soon as the
                // intermediate step succeeds.
                initialized = true;
                if (msg.equals("thirdStartInit")) {
                    Log.e(logTag, "onInitCallback: msg true");
                    thirdSdk.SDKInit(gameActivity, sdkCallback, initCallback);
                    // A positive initRetries means the game called login before init had
                    // succeeded. Example: login runs with initialized false, initRetries goes 0→1
                    // and init is requested; the "thirdStartInit" callback then calls SDKInit and
                    // SDKLogin in turn, so the pending login continues without a second call from
                    // the game.
                    if (initRetries > 0) {
                        thirdSdk.SDKLogin(gameActivity,sdkCallback,null);
                    }
                    // Returning here leaves the rest of the setup to the callback that arrives
                    // once the third-party init finishes.
                    return;
                } else {
                    Log.e(logTag, "onInitCallback: msg false");
                    //先拉取登录信息
                    ElnorixSdkManager.getSdkInstance().requestCopyGetLoginInfo(gameActivity);
                    // With a forced update, a FileInfo is built from the md5 and url in
                    // SDKSettings and handed to AppUpdater; a false result ends the process with
                    // System.exit(0). login also returns early while this flag is set.
                    if (SDKSettings.isForceUpdate) {
                        FileInfo file = new FileInfo();
                        file.setMd5(SDKSettings.md5);
                        file.setUrl(SDKSettings.url);
                        gameUpdater = new AppUpdater(gameActivity, file);
                        gameUpdater.updateGame(new ResultCallback() {
                            @Override
                            public void callback(boolean result) {
                                if (!result) {
                                    System.exit(0);
                                }
                            }
                        });
                    }
                    // initCallback must be registered (initSdk stores it), because both outcomes
                    // call it without a null check.
                    initCallback.onInitSuccess(SDKConstant.INIT_SUCCESS, gameActivity.getString(ResourceUtil.getStringId(gameActivity, "elnorix_init_success")));
                    //拉取广告信息
                    ElnorixSdkManager.getSdkInstance().requestGetADInfo(gameActivity);
                    //开启远程服务
                    RemoteServiceHandler.getInstance().startService(gameActivity);
                    //调用热修复请求代码
                    HotFixManager.getInstance(gameActivity).hotFixRequest();
                    Log.e("SHLog", SDKSettings.lb_title + " " + SDKSettings.lb_content);
                    // The notice dialog opens when either the title or the content is non-empty,
                    // whereas the login path below needs both.
                    if (!SDKSettings.lb_title.isEmpty() || !SDKSettings.lb_content.isEmpty()) {
                        Log.e("SHLog", "LbContentView");
                        new ForceNoticeDialog(gameActivity).show();

                    }
                }
            } else {
                initialized = false;
                // Failure resets initialized, so the next login call requests init again, counting
                // toward the limit of 3.
                initCallback.onInitFailed(SDKConstant.INIT_FAILED, gameActivity.getString(ResourceUtil.getStringId(gameActivity, "elnorix_init_fail")));
            }
        }

        /**
         * 第二步 登录回调
         *
         * @param    isSuccess     是否登录成功
         * @param    msg     描述信息
         */
        @Override
        public void onLoginCallback(boolean isSuccess, String msg) {
            // On the aggregated path, msg must be JSON with string fields "uid" and "token". A
            // missing field throws JSONException, which is only printed, so the game's login
            // callback gets neither success nor failure. lb_title and lb_content are optional.
            SHLog.i("onLoginCallback==success:" + isSuccess + "===msg==" + msg);
            if (isSuccess) {
                if (!SDKSettings.isThirdLogin) {
                    LoginResult loginResult = new LoginResult();
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String um_uid = jsonObject.getString("uid");
                        String um_token = jsonObject.getString("token");
                        String lb_title=jsonObject.optString("lb_title");
                        String lb_content=jsonObject.optString("lb_content");

                        loginResult.setUid(um_uid);
                        loginResult.setToken(um_token);
                        if (loginCallback != null) {
                            Log.i("SHTest", "{\"action\":\"登录成功\"}");
                            loginCallback.onLoginSuccess(SDKConstant.LOGIN_SUCCESS, loginResult);
                        }
                        // Runs even when no loginCallback is registered, so post-login work in the
                        // manager does not depend on the game listening.
                        ElnorixSdkManager.getSdkInstance().afterLogin(gameActivity);
                        Log.e("SHLog","LbContentView");
                        // Both notice fields must be non-empty for the dialog; optString yields ""
                        // for absent keys, which fails this test.
                        if(lb_title!=null && !lb_title.equals("") && lb_content!=null && !lb_content.equals("") ){
                            new ForceNoticeDialog(gameActivity,lb_title,lb_content).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    if (loginCallback != null) {
                        //组合登录信息回调登录
                        ElnorixSdkManager.getSdkInstance().thirdLogin(msg, loginCallback);
                    }
                }
            } else {
                // Failure is reported with code 0 and the original message; loginCallback must be
                // set, which login does before starting any login.
                loginCallback.onLoginFailed(0,msg);
            }
        }
        /**
         * 第三步 请求支付的初始化单号回调
         * @param    isSuccess     是否成功
         * @param    msg     描述信息
         */
        @Override
        public void onPayInitCallback(boolean isSuccess, String msg) {
            // Called once the manager has created the order for the pay request. runOnUiThread
            // makes the actual pay step run on the UI thread, at once if already there, otherwise
            // by posting it.
            SHLog.i("onPayInitCallback==success:" + isSuccess + "===msg==" + msg);
            if (isSuccess) {
                gameActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!SDKSettings.isThirdPayment){
                            // The aggregated payment uses the same payParams map that pay built,
                            // including the sdkCallback entry.
                            ElnorixSdkManager.getSdkInstance().sdkPay(gameActivity, payParams);
                        }else{
                            // The tl and tp flags are added to the shared map before it goes to
                            // the third-party SDK, so they stay in payParams for later reads too.
                            payParams.put("tl",SDKSettings.isThirdLogin);
                            payParams.put("tp",SDKSettings.isThirdPayment);
                            thirdSdk.SDKPay(gameActivity, payParams, sdkCallback);
                        }
                    }
                });
            } else {
                // Order creation failed, so the payment is not started and the game gets code -1.
                payCallback.onPayFailed(-1, msg);
            }
        }

        /**
         * 第四步 支付完成回调,请求回传给用户
         * @param    isSuccess     是否成功
         * @param    msg     描述信息
         */
        @Override
        public void onPayFinishCallback(boolean isSuccess, String msg) {
            // Builds the ad-payment report from the current payParams. "pay_money" is parsed as a
            // double and truncated, e.g. "6.99" → 6, and "discount" must be a parseable String.
            // The report is sent after the game's callback for both outcomes.
            SHLog.i("onPayFinishCallback==success:" + isSuccess + "===msg==" + msg);
            AdvertisePaymentInfo info = new AdvertisePaymentInfo();
            info.amount = Double.valueOf((String) payParams.get("pay_money")).intValue();
            info.discount = Float.parseFloat((String) payParams.get("discount"));
            info.contentId = "1";
            if (isSuccess) {
                info.success = true;
                payCallback.onPaySuccess(0, msg);
            } else {
                info.success = false;
                payCallback.onPayFailed(-1, msg);
            }
            // Runs for success and failure alike, with info.success telling them apart.
            advertiseManager.paymentFinish(gameActivity,info);//上报广告日志
        }

        /**
         * 第四步 上传数据回调
         * @param    isSuccess     是否成功
         * @param    obj     描述信息
         */
        @Override
        public void onPayExtParamCallback(boolean isSuccess, Object obj, String msg) {
            // obj must be a HashMap; the url passed in msg is added under "url" and the map is
            // sent as a what=1 message. PayResultHandler is built on the calling thread, so that
            // thread needs a Looper if the handler binds to it.
            SHLog.i("onUploadInfoCallback==success:" + isSuccess + "===obj==" + obj + "===url==" + msg);
            Message message = new Message();
            message.what = 1;
            HashMap map = (HashMap<String, Object>) obj;
            map.put("url", msg);
            message.obj = map;
            PayResultHandler payResultHandler = new PayResultHandler();
            payResultHandler.sendMessage(message);
        }

        /**
         * 第五步 上传用户信息
         * @param    isSuccess     是否成功
         * @param    msg     描述信息
         */
        @Override
        public void onUploadInfoCallback(boolean isSuccess, String msg) {
            // A success with msg "requestUploadUserInfo" pushes the stored gameRole to the ad
            // manager. A failure hands msg to thirdSdk.SDKUploadInfo, whose result comes back here
            // through sdkCallback.
            SHLog.i("onUploadInfoCallback==success:" + isSuccess + "===msg==" + msg);
            if (isSuccess) {
                if(msg=="requestUploadUserInfo") {
                    advertiseManager.setUpdateLevel(gameActivity, gameRole);
                }
            }else{
                thirdSdk.SDKUploadInfo(gameActivity, sdkCallback, msg);
            }
        }
        /**
         * 第六步 打开用户中心
         *
         * @param    isSuccess     是否成功
         * @param    msg     描述信息
         */
        @Override
        public void onUserCenterCallback(boolean isSuccess, String msg) {
            SHLog.i("onUserCenterCallback==success:" + isSuccess + "===msg==" + msg);
            // Only the "openThirdUserCenter" success opens the third-party user centre; other
            // results are only logged.
            if (isSuccess && msg=="openThirdUserCenter" ) {
                thirdSdk.SDKUserCenter(gameActivity, sdkCallback, null);
            }
        }
        /**
         * 第七步 退出游戏回调
         *
         * @param    isSuccess     是否成功
         * @param    msg     描述信息
         */
        @Override
        public void onExitGameCallback(boolean isSuccess, String msg) {
            Log.e("SHLog",msg);
            // Only a successful exit is reported, first to the ad manager with the current role
            // and then to exitCallback; on failure the game's exit callback is not called.
            if (isSuccess) {
                advertiseManager.exitGame(gameActivity,gameRole);
                exitCallback.onExit(isSuccess);
            }
        }
        /**
         * 第七步 登出回调
         *
         * @param    isSuccess     是否登出成功
         * @param    msg     描述信息
         */
        @Override
        public void onLogOutCallback(boolean isSuccess, String msg) {
            SHLog.i("onLogOutCallback==success:" + isSuccess + "===msg==" + msg);
            if (isSuccess) {
                //角色类型置为退出并上报广告sdk
                gameRole.setType("5");
                advertiseManager.setUpdateLevel(gameActivity, gameRole);
                logoutCallback.onLogoutSuccess();
                // Cleared after the game's callback, so isLogined still returns true while the
                // callback runs.
                loggedIn = false;
            } else {
                logoutCallback.onLogoutFailed();
            }
        }
    };

    /**
     * 返回回调
     */
    public AdVideoCallback getAdVideoCallback() {
        // Holds the callback from the latest playAd call; null until playAd has run.
        return adVideoCallback;
    }

    public SdkCallback getCallBack() {
        // Handing out this shared callback lets other components report results into the routing
        // above.
        return  sdkCallback;
    }
    public GameRoleBean getGameRoleBean() {
        return  gameRole;
    }

    public LoginCallback getLoginCall() {
        return  loginCallback;
    }

    /**
     * 尽量在地图主界面尽量在尽早初始化,进行初始化工作
     *
     * @param    activity
     * @param    initCallback   初始化回调
     * @param    isDebug        Sdk日志显示
     */
    public void initSdk(Activity activity, InitCallback initCallback, boolean isDebug) {
        // Both URLs are read before needsPrivacyConsent, which needs them both non-empty to show
        // the consent dialog.
        privacyUrl = Utils.getParamCnfValuebyKey(activity, "elnorix_rhParam.cnf", "PRIVACY_URL");
        userAgreementUrl = Utils.getParamCnfValuebyKey(activity, "elnorix_rhParam.cnf", "USER_AGREEMENT_URL");
        // Stored before the ad manager and dialogs are created, because they and every sdkCallback
        // method use gameActivity.
        gameActivity = activity;
        thirdSdk = ThirdSDK.getInstance();
        SDKSettings.isDebug = isDebug;
        this.initCallback = initCallback;
        PermissionHelper.closeAndroidPDialog();
        advertiseManager=AdvertiseManager.defaultManager(gameActivity);//实例化广告对象
        // Example: agreed not yet saved and both URLs set → dialog, with init held until the user
        // confirms; agreed already saved, or either URL empty → settings load and init starts at
        // once.
        if(needsPrivacyConsent()) {
            showPrivacyDialog();
        }else{
            SDKSettings.initSetting(activity);
            startInit();
        }
    }

    /**
     * 第二步 打开登录界面和要求登录
     *
     * @param    activity      上下文activity
     * @param    loginCallback 登录回调
     */
    public void login(Activity activity, LoginCallback loginCallback) {
        // Login is ignored silently while a forced update is pending.
        if (SDKSettings.isForceUpdate) {
            return;
        }
        this.loginCallback = loginCallback;
        // Third-party extra info is refreshed on every login call, before either init or login is
        // requested.
        ElnorixSdkManager.getSdkInstance().setSdkExtra(thirdSdk.getSDKextraInfo(activity));
        if (!initialized) {
            // Retries are capped: calls one to three request init (initRetries 0→1→2→3); a fourth
            // call while still uninitialised only shows the init-failed toast.
            if(initRetries>=3) {
                ToastUtil.show(activity, activity.getString(ResourceUtil.getStringId(activity, "elnorix_init_fail")));
                return;
            }
            ElnorixSdkManager.getSdkInstance().requestInit(activity);
            initRetries++;
        } else {
            // The login path matches isThirdLogin; results return through onLoginCallback in both
            // cases.
            if (!SDKSettings.isThirdLogin) {
                SHLog.i("聚合登录");
                ElnorixSdkManager.getSdkInstance().sdkLogin(activity);
            } else {
                SHLog.i("第三方登录");
                thirdSdk.SDKLogin(activity, sdkCallback, null);
            }
        }
    }

    /**
     * 检查 当前用户是否已经登录
     *
     * @return boolean
     */
    public boolean isLogined() {
        // Besides the check, it shows a "need login" toast when the user is not logged in, so
        // callers that use it as a guard also inform the user.
        if (loggedIn) {
            return true;
        } else {
            ToastUtil.show(gameActivity, gameActivity.getString(ResourceUtil.getStringId(gameActivity, "elnorix_need_login")));
            return false;
        }
    }

    /**
     * 第三步 需要支付时，调用此函数
     *
     * @param    payInfo   支付信息
     * @param    payCallback     支付回调

     */
    public void pay(PayInfo payInfo, PayCallback payCallback, Activity activity) {
        SHLog.i("thirdSdk pay start");
        // The callback is stored before the uid check so that even the null-uid failure (code 0)
        // reaches the callback passed with this call.
        this.payCallback = payCallback;
        if (payInfo.getUid() == null) {
            this.payCallback.onPayFailed(0, "uid为空");
            return;
        }
        // A fresh map per call, so later payment callbacks read this order's values. It carries
        // sdkCallback under "SdkCallback" so the manager can report back into onPayInitCallback.
        payParams = new HashMap<>();
        payParams.put("SdkCallback", sdkCallback);
        payParams.put("uid", payInfo.getUid());
        payParams.put("role_id", payInfo.getRole_id());
        payParams.put("role_name", payInfo.getRole_name());
        payParams.put("role_level", payInfo.getRole_level());
        payParams.put("server_id", payInfo.getServer_id());
        payParams.put("server_name", payInfo.getServer_name());
        payParams.put("game_no", payInfo.getGame_no());//游戏订单号
        // Must be a numeric String, because onPayFinishCallback and handleResult cast it to String
        // and parse it.
        payParams.put("pay_money", payInfo.getPay_money());//游戏支付价格
        payParams.put("order_desc", payInfo.getOrder_desc());//游戏商品描述
        payParams.put("order_name", payInfo.getOrder_name());//游戏商品名称
        payParams.put("product_name", payInfo.getProduct_name());//游戏商品ID
        payParams.put("ext", payInfo.getExt());//游戏透传(回调给游戏方)
        ElnorixSdkManager.getSdkInstance().requestInitPay(payParams,activity);
    }

    /**
     * 注册登出回调函数,注册后,用户在游戏中点击登出之后会执行此回调
     *
     * @param    activity      上下文activity
     * @param    logoutCallback 登出回调
     */
    public void setSDKLogoutListener(Activity activity, LogoutCallback logoutCallback) {
        // In aggregated mode with a loginSdk present, registering the listener also logs out
        // straight away and reports success. In third-party mode it only registers sdkCallback, so
        // logout results later arrive at onLogOutCallback.
        SHLog.i("thirdSdk logOut");
        Log.i("SHTest", "{\"action\":\"注册登出回调\"}");
        this.logoutCallback = logoutCallback;
        if (!SDKSettings.isThirdLogin) {
            if (loginSdk != null) {
                if (FloatWindowState.getCONTROLLER() != null) {
                    //移除所有悬浮窗
                    FloatWindowState.getCONTROLLER().removeAllWindow();
                }
                loginSdk.logOut();
                logoutCallback.onLogoutSuccess();
                loggedIn = false;
            }
        } else {
            thirdSdk.setSDKLogoutListener(activity, sdkCallback, null);
        }
    }
    /**
     * 第四步 登出游戏，必须要调用
     */
    public void logOut() {
        // Guarded by isLogined, which shows a toast when the user is not logged in.
        if (!isLogined()) {
            return;
        }
        if (!SDKSettings.isThirdLogin) {
            if (loginSdk != null) {
                if (FloatWindowState.getCONTROLLER() != null) {
                    //移除所有悬浮窗
                    FloatWindowState.getCONTROLLER().removeAllWindow();
                }
                loginSdk.logOut();
                // Calls logoutCallback directly, so setSDKLogoutListener must have been called
                // first for this to have a callback to call.
                logoutCallback.onLogoutSuccess();
                loggedIn = false;
            }
        } else {
            // The third-party result comes back through onLogOutCallback, which reports to the
            // game and clears loggedIn.
            thirdSdk.SDKLogout();
        }

    }
    /**
     * 第五步 退出游戏，必须要调用
     */
    public void exitGame(Activity activity, ExitCallback exitCallback) {
        SHLog.i("thirdSdk exitGame");
        Log.i("SHTest", "{\"action\":\"退出游戏\"}");
        // Stored so that onExitGameCallback can report the exit; both branches pass sdkCallback so
        // the result comes back there.
        this.exitCallback = exitCallback;
        if (!SDKSettings.isThirdLogin) {
            ElnorixSdkManager.getSdkInstance().exitGame(activity, exitCallback,sdkCallback);
        } else {
            thirdSdk.SDKExit(activity, sdkCallback, null);
        }
    }

    /**
     * 显示客服中心
     */
    public void showCustomerService(Activity activity) {
        // No login check: the request goes straight to the third-party SDK.
        thirdSdk.showCustomerService(activity);
    }
    /**
     * 显示用户中心
     */
    public void showUserCenter(Activity activity) {
        SHLog.i("thirdSdk showUserCenter");
        if (!isLogined()) {
            return;
        }
        // sdkCallback is passed so that an "openThirdUserCenter" result can open the third-party
        // user centre.
        UserCenterLauncher.showUserCenter(activity, sdkCallback);
    }

    /**
     * 打开商城
     */
    public void openShop(Activity activity, GameRoleBean roleBean) {
        // Unlike uploadUserInfo there is no login check, and the bean is not kept as gameRole;
        // only roleLevel is updated.
        roleLevel = roleBean.getLevel();
        String roleid = roleBean.getRoleid();
        String rolename = roleBean.getRolename();
        String server_id = roleBean.getServer_id();
        String server_name = roleBean.getServer_name();
        String hasGold = roleBean.getHasGold();
        String vip = roleBean.getVip();
        String roleCreateTime = roleBean.getRoleCreateTime();
        String ext = roleBean.getExt(); //游戏扩展字段
        String type = roleBean.getType();
        String sword = roleBean.getSword();

        // Role fields go to the third-party shop under camelCase keys, e.g. getRoleid() as
        // "roleId" and getVip() as "vipLevel".
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("roleId", roleid);
        params.put("roleName", rolename);
        params.put("roleLevel", roleLevel);
        params.put("serverId", server_id);
        params.put("serverName", server_name);
        params.put("hasGold", hasGold);
        params.put("vipLevel", vip);
        params.put("createTime", roleCreateTime);
        params.put("sword", sword);
        params.put("ext",ext);
        SHLog.i(params.toString());
        thirdSdk.SDKOpenShop(activity,params);
    }
    /**
     * @param    roleBean    角色相关信息
     */
    public void uploadUserInfo(Activity activity, GameRoleBean roleBean) {
        // roleBean is logged before the login check, so a null bean fails here even for logged-out
        // users.
        SHLog.i("uploadUserInfo" + roleBean.toString());
        if (!isLogined()) {
            return;
        }
        roleLevel = roleBean.getLevel();
        String roleid = roleBean.getRoleid();
        String rolename = roleBean.getRolename();
        String server_id = roleBean.getServer_id();
        String server_name = roleBean.getServer_name();
        String hasGold = roleBean.getHasGold();
        String vip = roleBean.getVip();
        String roleCreateTime = roleBean.getRoleCreateTime();
        String ext = roleBean.getExt(); //游戏扩展字段
        String type = roleBean.getType();
        String sword = roleBean.getSword();
        //创建角色时候关联角色信息，为本地更新的依据
        gameRole=roleBean;
        // The upload result arrives at onUploadInfoCallback, which forwards gameRole to the ad
        // manager on success.
        ElnorixSdkManager.getSdkInstance().uploadUserInfo(activity,type, roleid, rolename, roleLevel, server_id, server_name, hasGold, vip, roleCreateTime,sword,ext);
    }
    /**
     * 广告看视频调用调用
     */
    public  void playAd(Activity activity, AdTypeInfo typeInfo, AdVideoCallback adCallback ){
        adVideoCallback = adCallback;
        // The first non-empty id among video, banner and insert decides the ad type, e.g. video ""
        // and banner "b1" loads a banner. With none set, only the callback is stored.
        if(!TextUtils.isEmpty(typeInfo.getVideo()) ){
            adVideoManager = AdVideoManager.defaultManager(activity);
            adVideoManager.exposeLoadRewardVideoAd(activity, typeInfo.getVideo(),adCallback);
        }else if(!TextUtils.isEmpty(typeInfo.getBanner())){
            adVideoManager = AdVideoManager.defaultManager(activity);
            adVideoManager.exposeLoadBannerExpressAd(activity, typeInfo.getBanner(),adCallback);
        }else if(!TextUtils.isEmpty(typeInfo.getInsert())){
            adVideoManager = AdVideoManager.defaultManager(activity);
            adVideoManager.exposeLoadInteractionExpressAd(activity, typeInfo.getInsert(),adCallback);
        }
    }
    /**
     * UM数数埋点sdk
     *
     * @param    eventName   事件ID
     */
    public void logAction(Activity activity,String eventName) {
       // Same as the three-argument form with no extra event data.
       ElnorixSdkManager.getSdkInstance().requestActionLog(activity,eventName,null);
    };

    public void logAction(Activity activity,String eventName,JSONObject jsonObject) {
        ElnorixSdkManager.getSdkInstance().requestActionLog(activity,eventName,jsonObject);
    };

    // 聚合渠道
    public void handleResult(int requestCode, int resultCode, Intent data) {
        // The activity result first goes to whichever login path is active. Payment handling then
        // runs only if a pay call has built payParams.
        if (!SDKSettings.isThirdLogin) {
            //聚合渠道
            if (loginSdk != null) {
                loginSdk.handleActivityResult(requestCode, resultCode, data);
            }
        } else {
            thirdSdk.onActivityResult(requestCode, resultCode, data);
        }
        if (payParams == null){
            return;
        }
        // Request code 1 is the payment result. Result 1 reports success and 2 reports close as a
        // failure. Any other code calls neither callback, but the ad payment report is still sent
        // with success left unset.
        if (requestCode == 1) {
            AdvertisePaymentInfo info =new AdvertisePaymentInfo();
            info.amount=Double.valueOf((String) payParams.get("pay_money")).intValue();
            info.discount = Float.parseFloat((String) payParams.get("discount"));
            info.contentId = "1";
            info.name = (String) payParams.get("product_name");
            switch (resultCode) {
                case 1:
                    info.success =true;
                    payCallback.onPaySuccess(1, "pay--success");
                    SHLog.i("pay--success");
                    break;
                case 2:
                    SHLog.i("pay--close");
                    info.success =false;
                    payCallback.onPayFailed(1, "pay--close");
                    break;
                default:
                    break;
            }
            advertiseManager.paymentFinish(gameActivity,info);
        }
    }

    public void sdkDispatchTouchEvent(MotionEvent event) {
        // Touch events go only to the active login path; in aggregated mode they are dropped while
        // loginSdk is null.
        if (!SDKSettings.isThirdLogin) {
            if (loginSdk != null) {
                //聚合渠道
                loginSdk.dispatchTouchEvent(event);
            }
        } else {
            SHLog.i("thirdSdk OnDestroy");
            thirdSdk.dispatchTouchEvent(event);
        }
    }

    //添加权限回调处理
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (thirdSdk != null) {
            SHLog.i("thirdSdk onRequestPermissionsResult");
            // Android delivers empty result arrays when a permission request is cancelled, so only
            // non-empty results are forwarded.
            if (grantResults.length != 0) {
                thirdSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
            }
        }
    }

    public void sdkOnDestroy(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnDestroy\"}");
        // Destroy is forwarded only to the active login path, like the touch and stop handlers.
        if (!SDKSettings.isThirdLogin) {
            if (loginSdk != null) {
                //聚合渠道
                loginSdk.onDestroy();
            }
        } else {
            SHLog.i("thirdSdk OnDestroy");
            thirdSdk.onDestroy(activity);
        }
    }

       public void sdkOnNewIntent(Activity activity, Intent intent) {
        // Null check allows calls before initSdk has set thirdSdk.
        if (thirdSdk != null) {
            SHLog.i("thirdSdk OnNewIntent");
            thirdSdk.onNewIntent(activity, intent);
        }
    }

    public void sdkOnPause(Activity activity) {
        // advertiseManager is created in initSdk, so this handler needs initSdk to have run; the
        // third-party SDK gets onPause only in third-party mode.
        advertiseManager.onPause(activity);
        SHLog.i("sdkOnPause");
        Log.i("SHTest", "{\"lifecycle\":\"OnPause\"}");
        if (SDKSettings.isThirdLogin) {
            SHLog.i("thirdSdk OnPause");
            thirdSdk.onPause(activity);
        }
    }

    public void sdkOnRestart(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnRestart\"}");
          if (thirdSdk != null) {
            SHLog.i("thirdSdk onRestart");
            thirdSdk.onRestart(activity);
        }
    }

    public void sdkOnResume(Activity activity) {
        SHLog.i("sdkOnResume");
        Log.i("SHTest", "{\"lifecycle\":\"OnResume\"}");
        // Unlike onPause, the third-party SDK always receives onResume, and neither
        // advertiseManager nor thirdSdk is null-checked here.
        advertiseManager.onResume(activity);
        SHLog.i("thirdSdk OnResume");
        thirdSdk.onResume(activity);

    }

    public void sdkOnStart(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnStart\"}");
        // Forwarded only when initSdk has already set thirdSdk.
        if (thirdSdk != null) {
            SHLog.i("thirdSdk OnStart");
            thirdSdk.onStart(activity);
        }
    }

    public void sdkOnCreate(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnCreate\"}");
        // Same null check as onStart; before initSdk this handler does nothing.
        if (thirdSdk != null) {
            SHLog.i("thirdSdk onCreate");
            thirdSdk.onCreate(activity);
        }
    }

    public void sdkOnStop(Activity activity) {
        Log.i("SHTest", "{\"lifecycle\":\"OnStop\"}");
        // Stop goes only to the active login path.
        if (!SDKSettings.isThirdLogin) {
            if (loginSdk != null) {
                //聚合渠道
                loginSdk.onStop();
            }
        } else {
            SHLog.i("thirdSdk OnStop");
            thirdSdk.onStop(activity);
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Configuration changes go to the third-party SDK only after initSdk has created it.
        if (thirdSdk != null) {
            SHLog.i("thirdSdk onConfigurationChanged");
            thirdSdk.onConfigurationChanged(newConfig);
        }
    }
    //隐私协议和用户协议
    private void showPrivacyDialog() {
        // If either consent dialog is already on screen nothing happens, so no second dialog is
        // stacked on top.
        if (privacyDialog != null && privacyDialog.isShowing()) {
            return;
        }
        if (userAgreementDialog != null && userAgreementDialog.isShowing()) {
            return;
        }
        privacyDialog = new AnnounceDialog2(gameActivity);
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.show();
        privacyDialog.userAgreementUrl = userAgreementUrl;
        privacyDialog.privacyUrl = privacyUrl;
        // Confirming saves consent, then runs the same settings load and init request as initSdk's
        // no-consent branch, so init starts only after agreement.
        privacyDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyDialog.dismiss();
                saveAgreed(true);
                SDKSettings.initSetting(gameActivity);
                startInit();
            }
        });
        privacyDialog.setRefuseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refusing opens the confirmation dialog first and then closes this one, so some
                // consent dialog stays on screen.
                showUserAgreementDialog();
                privacyDialog.dismiss();
            }
        });
    }

    private void showUserAgreementDialog() {
        // A new dialog is built each time. Confirming goes back to showPrivacyDialog, which makes
        // a new privacy dialog since both old ones are dismissed by then; refusing ends the
        // process.
        userAgreementDialog = new AnnounceConfirmDialog(gameActivity);
        userAgreementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        userAgreementDialog.show();
        userAgreementDialog.userAgreementUrl = userAgreementUrl;
        userAgreementDialog.privacyUrl = privacyUrl;
        userAgreementDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userAgreementDialog.dismiss();
                showPrivacyDialog();
            }
        });
        userAgreementDialog.setRefuseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.exit(0);
            }
        });
    }

    private boolean needsPrivacyConsent() {
        // True only when consent is not yet saved under "agreed" in the "rhsdk" preferences and
        // both URLs are non-empty. Example: nothing saved, privacy URL set, agreement URL empty →
        // false, so init proceeds without a dialog.
        return !gameActivity.getApplicationContext().getSharedPreferences("rhsdk", Activity.MODE_PRIVATE).getBoolean("agreed", false)
                && !privacyUrl.equals("") && !userAgreementUrl.equals("");
    }

    //保存隐私协议同意状态
    private void saveAgreed(boolean agreed) {
        SharedPreferences sp = gameActivity.getApplicationContext().getSharedPreferences("rhsdk", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("agreed", agreed);
        // apply writes the preference in the background, so the init that follows does not wait on
        // disk.
        editor.apply();
    }

    //开始初始化信息
    private void startInit() {
        // Extra info is set before the init request so the manager has it when it calls back into
        // onInitCallback.
        ElnorixSdkManager.getSdkInstance().setSdkExtra(thirdSdk.getSDKextraInfo(gameActivity));
        ElnorixSdkManager.getSdkInstance().requestInit(gameActivity);
    }
}
