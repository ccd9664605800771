/*
 * Singleton that turns the game's SDK calls into server requests and applies the answers. Each
 * public method builds a parameter string from SDKSettings and its arguments, then sends one or
 * more SdkApi requests through the inherited sendRequestWithContext. onRequestResult later routes
 * each result by request id to a handler that updates SDKSettings, shared preferences, floating
 * windows or the SdkCallback from SDKEntry. The activity, payParams and thirdLoginCallback fields
 * are kept between a request and its result, so a second call of the same kind before the first
 * answer replaces state the first one needed.
 */
package com.elnorix.sdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elnorix.base.BasePresenter;
import com.elnorix.base.BaseView;
import com.elnorix.login.LoginController;
import com.elnorix.login.LoginDialog;
import com.elnorix.login.LoginResult;
import com.elnorix.login.QuickLoginDialog;
import com.elnorix.ConfirmDialog;
import com.elnorix.DialogViewManager;
import com.elnorix.FloatConfig;
import com.elnorix.FloatWindowState;
import com.elnorix.PayWebActivity;
import com.elnorix.RegisterDialog;
import com.elnorix.RegisterPhoneDialog;
import com.elnorix.sdk.callback.ExitCallback;
import com.elnorix.sdk.callback.LoginCallback;
import com.elnorix.floatingView.FloatingWindow;
import com.elnorix.redPacket.RedPacketFloatManager;
import com.elnorix.third.base.SdkCallback;
import com.elnorix.util.ResourceUtil;
import com.elnorix.util.RsaUtils;
import com.elnorix.util.SDKConstant;
import com.elnorix.util.SDKSettings;
import com.elnorix.util.SHLog;
import com.elnorix.videoadvertise.AdVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sdk 业务管理: 通过 BasePresenter 发送 SdkApi 的请求
 */
public class ElnorixSdkManager extends BasePresenter<BaseView> {
    /**
     * volatile together with the second null check inside the lock makes other threads see a fully
     * built instance; it is created on the first call.
     */
    private volatile static ElnorixSdkManager instance = null;
    private SdkApi sdkApi = new SdkApiImpl();
    /**
     * Sent with the init, third-party login and related requests; it stays "" until setSdkExtra
     * runs, so it must be set before requestInit for init to carry it.
     */
    private String sdkExtra = "";
    /**
     * Activity from the most recent call that set it; the result handlers use it for preferences,
     * floating windows and the ad manager, and it is null until such a call has run.
     */
    private Activity activity;
    /**
     * Kept from thirdLogin until the package/login result; a later thirdLogin replaces it.
     */
    private LoginCallback thirdLoginCallback;

    public static ElnorixSdkManager getSdkInstance() {
        if (instance == null) {
            synchronized (ElnorixSdkManager.class) {
                if (instance == null) {
                    instance = new ElnorixSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looked up on every use, so a callback set on SDKEntry after this object exists is still
     * reached.
     */
    private SdkCallback callback() {
        return SDKEntry.getSdkInstance().getCallBack();
    }

    /**
     * 渠道的扩展参数, 随请求发送
     */
    public void setSdkExtra(String extra) {
        // null is stored as "" so the parameter lists never carry null for this field.
        sdkExtra = extra == null ? "" : extra;
    }

    /**
     * 初始化: index/activate
     */
    public void requestInit(Activity activity) {
        this.activity = activity;
        String content = RsaUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId,
                SDKSettings.imei, SDKSettings.model, SDKSettings.version, SDKSettings.versionCode, SDKSettings.fa, sdkExtra}, null, null, true);
        sendRequestWithContext(sdkApi.sdkInit(content), activity, "");
    }

    /**
     * 登录: 创建登录控制器, 有保存的帐号密码时快速登录, 否则登录或注册
     */
    public void sdkLogin(Activity activity) {
        this.activity = activity;
        // Each login start replaces any earlier LoginController with a new one.
        SDKEntry.getSdkInstance().loginSdk = new LoginController(activity);
        SharedPreferences sp = activity.getSharedPreferences("elnorix", Context.MODE_PRIVATE);
        String account = sp.getString("username", "");
        String password = sp.getString("password", "");
        // Saved username and password open QuickLoginDialog, a username alone opens LoginDialog,
        // and no username opens RegisterPhoneDialog when isPhoneRegister was set by init,
        // otherwise RegisterDialog; for example, username "a" with password "" opens LoginDialog.
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
            DialogViewManager.getInstance().startDialogView(activity, QuickLoginDialog.class);
        } else if (!TextUtils.isEmpty(account)) {
            DialogViewManager.getInstance().startDialogView(activity, LoginDialog.class);
        } else if (SDKSettings.isPhoneRegister) {
            DialogViewManager.getInstance().startDialogView(activity, RegisterPhoneDialog.class);
        } else {
            DialogViewManager.getInstance().startDialogView(activity, RegisterDialog.class);
        }
    }

    public void thirdLogin(String msg, LoginCallback loginCallback) {
        this.thirdLoginCallback = loginCallback;
        String token = "";
        try {
            // msg is expected to be JSON with a token field; anything else is logged and an empty
            // token is sent.
            token = new JSONObject(msg).optString("token", "");
        } catch (JSONException e) {
            SHLog.e(e.getLocalizedMessage());
        }
        String content = RsaUtils.getRegisterAndLoginParams(new String[]{token, SDKSettings.gameId, SDKSettings.channelId,
                SDKSettings.imei, sdkExtra}, null, null, true);
        // thirdLogin does not set activity, so the request uses the one stored by an earlier call.
        sendRequestWithContext(sdkApi.requestThirdLogin(content), activity, "");
    }

    /**
     * 用户中心复制到剪贴板的登录信息: user/float_icon_login, 有帐号时保存以便登录框直接登录
     */
    public void requestCopyGetLoginInfo(Activity activity) {
        this.activity = activity;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard == null ? null : clipboard.getPrimaryClip();
        // Nothing is sent when the clipboard service is missing, it holds no clip, or the first
        // item has no text.
        if (clip == null || clip.getItemCount() == 0 || TextUtils.isEmpty(clip.getItemAt(0).getText())) {
            return;
        }
        // The clipboard text is sent as it is, without the parameter building the other requests
        // use; onRequestResult saves the returned account only on success.
        sendRequestWithContext(sdkApi.requestCopyLogin(clip.getItemAt(0).getText().toString()), null, "");
    }

    public void requestGetADInfo(Activity activity) {
        this.activity = activity;
        String content = RsaUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId}, null, null, true);
        // Both ad requests share one parameter string; onADResult tells their results apart by
        // request id.
        sendRequestWithContext(sdkApi.requestGetAllAd(content), null, "");
        sendRequestWithContext(sdkApi.requestGetADParams(content), null, "");
    }

    /**
     * Set by requestInitPay and filled by onPayInitResult; it is the caller's own map, so after a
     * successful init the caller's map also holds order_num, discount, pay_url and uname.
     */
    private HashMap<String, Object> payParams;

    /**
     * 支付下单: pay/ini, 应答里的订单号等放入支付参数
     */
    public void requestInitPay(HashMap<String, Object> payParams, Activity activity) {
        this.activity = activity;
        this.payParams = payParams;
        // The 15 values are cast to String: a missing key gives null in the list, and a non-String
        // value throws ClassCastException before anything is sent.
        String content = RsaUtils.getRegisterAndLoginParams(new String[]{(String) payParams.get("uid"), SDKSettings.token,
                SDKSettings.gameId, SDKSettings.channelId, (String) payParams.get("role_id"), (String) payParams.get("role_name"),
                (String) payParams.get("role_level"), (String) payParams.get("server_id"), (String) payParams.get("server_name"),
                (String) payParams.get("game_no"), (String) payParams.get("pay_money"), (String) payParams.get("order_desc"),
                (String) payParams.get("order_name"), (String) payParams.get("product_name"), (String) payParams.get("ext")}, null, null, true);
        sendRequestWithContext(sdkApi.requestInitPay(content), activity, "");
    }

    /**
     * 打开收银台, 结果由 onActivityResult(requestCode 1) 返回
     */
    public void sdkPay(Activity activity, HashMap<String, Object> payParams) {
        Intent intent = new Intent(activity, PayWebActivity.class);
        // pay_url and order_num are put into the map by a successful requestInitPay; a map without
        // them starts the page with null extras.
        intent.putExtra("url", (String) payParams.get("pay_url"));
        intent.putExtra("order_num", (String) payParams.get("order_num"));
        activity.startActivityForResult(intent, 1);
    }

    public void exitGame(Activity activity, ExitCallback exitCallback, final SdkCallback sdkCallback) {
        final String exitTip = activity.getString(ResourceUtil.getStringId(activity, "elnorix_exit_tip"));
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(activity);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Only the confirm button reports the exit, with true and the tip text; the cancel
                // button just closes the dialog and reports nothing.
                sdkCallback.onExitGameCallback(true, exitTip);
            }
        });
        builder.setnegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.Create().show();
    }

    /**
     * 上传角色: upload_role, 再按类型 game/createrole(1), game/roleuplevel(2), game/entergame(3)
     */
    public void uploadUserInfo(Activity activity, String type, String roleId, String roleName, String roleLevel, String serverId,
                               String serverName, String hasGold, String vip, String roleCreateTime, String sword, String ext) {
        this.activity = activity;
        // Kept in SDKSettings because the red packet check sent after a successful package/query
        // result reads roleId and serverId from there.
        SDKSettings.roleId = roleId;
        SDKSettings.serverId = serverId;
        // uid and token come from SDKSettings; they are null before a login and after logOut.
        String[] fields = new String[]{SDKSettings.uid, SDKSettings.token, SDKSettings.gameId, SDKSettings.channelId, type, roleId, roleName, roleLevel,
                serverId, serverName, hasGold, vip, roleCreateTime, sword, ext};
        String content = RsaUtils.getRegisterAndLoginParams(fields, null, null, true);
        sendRequestWithContext(sdkApi.requestUploadInfo(content, SDKEntry.getPackageCode(activity)), activity, "");
        // "1" sends createrole and "2" roleuplevel; any other value, null included, sends
        // entergame.
        if ("1".equals(type)) {
            sendRequestWithContext(sdkApi.requestCreateRole(content), activity, "");
        } else if ("2".equals(type)) {
            sendRequestWithContext(sdkApi.requestRoleUpgrade(content), activity, "");
        } else {
            sendRequestWithContext(sdkApi.requestEnterGame(content), activity, "");
        }
        if (SDKSettings.isThirdLogin) {
            JSONObject role = new JSONObject();
            try {
                // If a put fails, the error is logged and the partly filled object is still
                // forwarded, with false as the flag.
                role.put("type", type).put("roleId", roleId).put("roleName", roleName).put("roleLevel", roleLevel)
                        .put("serverId", serverId).put("serverName", serverName).put("hasGold", hasGold).put("vipLevel", vip)
                        .put("createTime", roleCreateTime).put("sword", sword).put("ext", ext);
            } catch (JSONException e) {
                SHLog.e(e.getLocalizedMessage());
            }
            callback().onUploadInfoCallback(false, role.toString());
        }
    }

    /**
     * 行为日志: action/log
     */
    public void requestActionLog(Activity activity, String eventName, JSONObject jsonObject) {
        String content = RsaUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.uid,
                eventName, jsonObject == null ? "" : jsonObject.toString()}, null, null, true);
        sendRequestWithContext(sdkApi.requestSetActionLog(content), null, "");
    }

    @Override
    protected void onRequestResult(String requestId, int retCode, String msg, String extra) {
        SHLog.i("ElnorixSdkManager " + requestId + " ret=" + retCode);
        // Results whose id matches none of these branches are ignored.
        if (requestId.equals("index/activate")) {
            onInitResult(retCode, msg);
        } else if (requestId.equals("user/float_icon_login") && retCode == 0) {
            try {
                JSONObject account = new JSONObject(msg);
                // uname and pwd must both be present, or JSONException skips the save; once both
                // are saved, the next sdkLogin opens QuickLoginDialog.
                activity.getSharedPreferences("elnorix", Context.MODE_PRIVATE).edit()
                        .putString("username", account.getString("uname"))
                        .putString("password", account.getString("pwd"))
                        .putBoolean("pasteLoginToken", true)
                        .apply();
            } catch (JSONException e) {
                SHLog.e(e.getLocalizedMessage());
            }
        } else if (requestId.equals("userExt/info")) {
            onUserInfoResult(retCode, msg);
        } else if (requestId.equals("nav/lists")) {
            onFloatViewResult(retCode, msg);
        } else if (requestId.equals("xyx/show_red_packet")) {
            onRedPacketResult(retCode, msg);
        } else if (requestId.startsWith("package/query/") || requestId.startsWith("game/")) {
            onUploadResult(requestId, retCode, msg);
        } else if (requestId.equals("pay/ini")) {
            onPayInitResult(retCode, msg);
        } else if (requestId.equals("package/login")) {
            onThirdLoginResult(retCode, msg);
        } else if (requestId.equals("ad/get_all_ad") || requestId.equals("index/package_tg_params")) {
            onADResult(requestId, retCode, msg);
        }
    }

    /**
     * 登录成功后: 用户信息和悬浮窗菜单
     */
    public void afterLogin(Activity activity) {
        this.activity = activity;
        requestUserInfo(activity);
        requestFloatView(activity);
    }

    private void requestUserInfo(Activity activity) {
        String content = RsaUtils.getRegisterAndLoginParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token}, null, null, true);
        sendRequestWithContext(sdkApi.requestCheckUserInfo(content), null, "");
    }

    private void onUserInfoResult(int retCode, String msg) {
        if (retCode != 0) {
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            // Missing fields become "" or false and overwrite earlier values.
            SDKSettings.uname = data.optString("uname", "");
            SDKSettings.mail = data.optString("mail", "");
            SDKSettings.phone = data.optString("phone", "");
            SDKSettings.bMailBind = data.optBoolean("bMailBind", false);
            SDKSettings.bPhoneBind = data.optBoolean("bPhoneBind", false);
        } catch (JSONException e) {
            SHLog.e(e.getLocalizedMessage());
        }
    }

    private void requestFloatView(Activity activity) {
        this.activity = activity;
        String content = RsaUtils.getDecodeParams(new String[]{SDKSettings.gameId, SDKSettings.channelId, SDKSettings.token});
        sendRequestWithContext(sdkApi.requestShowFloatView(content), null, "");
    }

    /**
     * 悬浮窗菜单: {title, id, url} 的列表交给 FloatWindowState, 显示悬浮图标
     */
    private void onFloatViewResult(int retCode, String msg) {
        if (retCode != 0) {
            return;
        }
        try {
            JSONArray items = new JSONArray(msg);
            List<String> urlList = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                // Each menu entry is stored as its JSON text; [{"title":"a","id":1,"url":"u"}]
                // gives a one-element list holding that object's text.
                urlList.add(items.getJSONObject(i).toString());
            }
            FloatWindowState.setURLLIST(urlList);
        } catch (JSONException e) {
            SHLog.e(e.getLocalizedMessage());
            // A parse error returns before the floating window is created; an empty array still
            // creates it.
            return;
        }
        FloatingWindow floatingWindow = FloatingWindow.getSdkInstance(activity);
        floatingWindow.init();
        FloatWindowState.setCONTROLLER(floatingWindow);
    }

    private void requestRedPackageCheck(Activity activity) {
        this.activity = activity;
        // roleId and serverId are the values uploadUserInfo last stored.
        String content = RsaUtils.getDecodeParams(new String[]{SDKSettings.package_code, SDKSettings.token, SDKSettings.roleId, SDKSettings.serverId});
        sendRequestWithContext(sdkApi.requestRedPackageCheck(content), null, "");
    }

    /**
     * 红包: 后端说显示时加红包悬浮图标, 登出时由 FloatConfig 移除
     */
    private void onRedPacketResult(int retCode, String msg) {
        if (retCode != 0) {
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            // A missing or false show flag adds no icon and leaves redPackageId unchanged.
            if (!data.optBoolean("show", false)) {
                return;
            }
            // Defaults to 0 when the id is missing.
            SDKSettings.redPackageId = data.optInt("red_package_id", 0);
        } catch (JSONException e) {
            SHLog.e(e.getLocalizedMessage());
            return;
        }
        RedPacketFloatManager redPacket = RedPacketFloatManager.getSdkInstance(activity);
        redPacket.init();
        FloatConfig.setCONTROLLER(redPacket);
    }

    private void onUploadResult(String requestId, int retCode, String msg) {
        if (requestId.startsWith("package/query/") && retCode == 0) {
            // The success callback carries the fixed text "requestUploadUserInfo", and only then
            // is the red packet check sent.
            callback().onUploadInfoCallback(true, "requestUploadUserInfo");
            requestRedPackageCheck(activity);
        }
    }

    private void onPayInitResult(int retCode, String msg) {
        if (retCode != 0) {
            // A non-zero code reports failure with the server's message.
            callback().onPayInitCallback(false, msg);
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            // order_num and pay_url are required and discount defaults to "1"; if pay_url is
            // missing, order_num and discount already put stay in the map while failure is
            // reported.
            payParams.put("order_num", data.getString("order_num"));
            payParams.put("discount", data.optString("discount", "1"));
            payParams.put("pay_url", data.getString("pay_url"));
            payParams.put("uname", data.optString("uname", ""));
        } catch (JSONException e) {
            callback().onPayInitCallback(false, msg);
            return;
        }
        // On success the callback's message is the order number.
        callback().onPayInitCallback(true, (String) payParams.get("order_num"));
    }

    private void onThirdLoginResult(int retCode, String msg) {
        if (retCode != 0) {
            // A non-zero code is passed on to the failure callback as it is.
            thirdLoginCallback.onLoginFailed(retCode, msg);
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            SDKSettings.uid = data.getString("uid");
            SDKSettings.token = data.getString("tokenid");
            SDKSettings.uname = data.optString("uname", "");
        } catch (JSONException e) {
            // This branch runs only when retCode is 0, so the failure callback then gets code 0
            // and the raw message.
            thirdLoginCallback.onLoginFailed(retCode, msg);
            return;
        }
        // loggedIn is set only after both uid and tokenid were read.
        SDKEntry.getSdkInstance().loggedIn = true;
        LoginResult loginResult = new LoginResult();
        loginResult.setUid(SDKSettings.uid);
        loginResult.setToken(SDKSettings.token);
        thirdLoginCallback.onLoginSuccess(SDKConstant.LOGIN_SUCCESS, loginResult);
    }

    private void onADResult(String requestId, int retCode, String msg) {
        if (retCode != 0) {
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            if (requestId.equals("ad/get_all_ad")) {
                // The whole object goes to the ad manager as slots; the other id,
                // index/package_tg_params, only sets the two limit values.
                AdVideoManager.defaultManager(activity).setSlots(data);
            } else {
                SDKSettings.ad_limit_money = data.optString("ad_limit_money", "");
                SDKSettings.ad_limit_rolelevel = data.optString("ad_limit_rolelevel", "");
            }
        } catch (JSONException e) {
            SHLog.e(e.getLocalizedMessage());
        }
    }

    private void onInitResult(int retCode, String msg) {
        if (retCode != 0) {
            callback().onInitCallback(false, msg);
            return;
        }
        try {
            JSONObject data = new JSONObject(msg);
            // Absent flags become false and absent strings "", so a repeated init resets earlier
            // values; only the two colors keep their current values when absent.
            SDKSettings.isThirdLogin = data.optBoolean("isThirdLogin", false);
            SDKSettings.isThirdPayment = data.optBoolean("isThirdPayment", false);
            SDKSettings.isForceUpdate = data.optBoolean("isForceUpdate", false);
            SDKSettings.url = data.optString("url", "");
            SDKSettings.md5 = data.optString("md5", "");
            SDKSettings.lb_title = data.optString("lb_title", "");
            SDKSettings.lb_content = data.optString("lb_content", "");
            SDKSettings.isShowLogo = data.optBoolean("isShowLogo", false);
            SDKSettings.isShowUserPro = data.optBoolean("isShowUserPro", false);
            SDKSettings.isPhoneRegister = data.optBoolean("isPhoneRegister", false);
            SDKSettings.isShowEmail = data.optBoolean("isShowEmail", false);
            SDKSettings.isShowKF = data.optBoolean("isShowKF", false);
            SDKSettings.kf_time = data.optString("kf_time", "");
            SDKSettings.kf_qqun = data.optString("kf_qqun", "");
            SDKSettings.kf_qq = data.optString("kf_qq", "");
            SDKSettings.kf_phone = data.optString("kf_phone", "");
            SDKSettings.kf_weixin = data.optString("kf_weixin", "");
            SDKSettings.fristColor = data.optString("fristColor", SDKSettings.fristColor);
            SDKSettings.secondColor = data.optString("secondColor", SDKSettings.secondColor);
        } catch (JSONException e) {
            callback().onInitCallback(false, msg);
            return;
        }
        // Success reports the fixed text "thirdStartInit" rather than the server message.
        callback().onInitCallback(true, "thirdStartInit");
    }
}
