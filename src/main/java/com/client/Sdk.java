/*
 * Wraps the SDKEntry singleton so the game can drive login, role reporting, payment, ads, sharing,
 * the shop and exit by passing JSON strings. init must run first: it stores the Activity and
 * SdkCallback and obtains sdkEntry, which every later method dereferences. Each entry point parses
 * its JSON argument into the SDK's bean type, calls SDKEntry, and sends results back through the
 * stored SdkCallback as a success flag plus a message. The Activity lifecycle methods forward
 * straight to SDKEntry, and getInstance hands out one shared instance.
 */
package com.client;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.client.DownloadPicUtil.DownLoadPostHandler;
import com.client.DownloadPicUtil.NetServiceTask;
import com.client.DownloadPicUtil.PicUtil;
import com.client.sdk.Constants;
import com.client.util.ISharePicCallback;
import com.client.util.QrCodeShareUtil;
import com.goodgame.mark.gameactivity.GameLoginDialog;
import com.elnorix.bean.AdTypeInfo;
import com.elnorix.bean.GameRoleBean;
import com.elnorix.bean.PayInfo;
import com.elnorix.login.LoginResult;
import com.elnorix.sdk.SDKEntry;
import com.elnorix.sdk.callback.ExitCallback;
import com.elnorix.sdk.callback.InitCallback;
import com.elnorix.sdk.callback.LoginCallback;
import com.elnorix.sdk.callback.LogoutCallback;
import com.elnorix.sdk.callback.PayCallback;
import com.elnorix.util.SDKConstant;
import com.elnorix.videoadvertise.AdVideoCallback;

import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdk {
	private static String TAG = "SHLog";
	/**
	 * Activity given to init; used as the context for SDK calls and for reading share assets.
	 */
	private Activity act;
	/**
	 * Set from the last successful login.
	 */
	private String uid;
	private GameLoginDialog loginDialog;
	private SDKEntry sdkEntry;
	/**
	 * Game-side receiver for login, logout, payment and ad results; set once by init.
	 */
	private SdkCallback callback;
	private static Sdk sdk = null;
	/**
	 * Created lazily by playAD and kept across calls, so a position set for one ad type stays set
	 * when a later call sets another type.
	 */
	private AdTypeInfo adTypeInfo;

	/**
	 * Private so instances come only from getInstance.
	 */
	private Sdk() {
	}

	/**
	 * Obtains the SDK, then runs initSdk, then sdkOnCreate, then registers the logout listener.
	 * Logout results reach the game through onSdkLogoutCallback with an empty message.
	 */
	public void init(Activity activity, final SdkCallback callback, InitCallback initCallback) {
		Log.d(TAG, "sdk init");
		this.callback = callback;
		this.act = activity;

		sdkEntry = SDKEntry.getSdkInstance();
		sdkEntry.initSdk(act, initCallback, true);
		sdkEntry.sdkOnCreate(activity);
		sdkEntry.setSDKLogoutListener(activity, new LogoutCallback() {
			@Override
			public void onLogoutSuccess() {
				callback.onSdkLogoutCallback(true, "");
			}

			@Override
			public void onLogoutFailed() {
				callback.onSdkLogoutCallback(false, "");
			}
		});

	}

	/**
	 * Requires init to have set sdkEntry and act. Only a success whose code equals
	 * SDKConstant.LOGIN_SUCCESS is relayed, as JSON holding uid, token and ext. A failure shows a
	 * Toast, and neither a failure nor an error invokes the game callback.
	 */
	public void login() {
		Log.d(TAG, "sdk login");
		sdkEntry.login(act, new LoginCallback() {

			@Override
			public void onLoginSuccess(int code, LoginResult loginResult) {
				if (code == SDKConstant.LOGIN_SUCCESS) {
					String tokenid = loginResult.getToken();
					String login_msg="";
					// Kept in the field as well as sent to the game.
					uid = loginResult.getUid();
					JSONObject responseObj = new JSONObject();
					try {
						responseObj.put("uid", uid);
						responseObj.put("token", tokenid);
						JSONObject exts = new JSONObject(login_msg);
						responseObj.put("ext", exts);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					// Set and reported even when building the JSON threw, because the catch above
					// only logs.
					Constants.isLoginedGame = true;
					callback.onSdkLoginCallback(true, responseObj.toString());
				}
			}
			@Override
			public void onLoginFailed(int code, String msg) {
				Toast.makeText(act,"LoginFailed:"+"msg="+msg,Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoginError(String msg) {

			}

		});
	}

	public void logout() {
		Log.d(TAG, "sdk logout");  sdkEntry.logOut();
	}

	/**
	 * Expects JSON with serverId as an int and serverName, roleName, roleId, roleLevel, hasGold,
	 * vipLevel and type as required keys. A missing key or a non-int serverId makes the parser
	 * throw, and the method returns without uploading. createTime and rolePower are optional, with
	 * rolePower defaulting to 100.
	 */
	public void uploadInfo(String data) {
		String serverId = "",
				serverName = "",
				roleName = "",
				roleId = "",
				str_role_level= "",
				create_time = "",
				hasGold = "",
				vipLevel = "",
				sword = "",
				ext = "";
		GameRoleBean roleBean = new GameRoleBean();
		try {
			JSONObject jsonObject = new JSONObject(data);

			serverId=jsonObject.getInt("serverId")+"";
			serverName = jsonObject.getString("serverName");
			roleName = jsonObject.getString("roleName");
			roleId = jsonObject.getString("roleId");
			str_role_level= jsonObject.getString("roleLevel");
			create_time = jsonObject.optString("createTime");
			hasGold = jsonObject.getString("hasGold");
			vipLevel = jsonObject.getString("vipLevel");
			sword = jsonObject.optString("rolePower","100");

			// An empty roleLevel is reported as level 1.
			if(str_role_level == null || str_role_level.equals("")){
				str_role_level ="1";
			}
			if(ext.equals("")){
				ext = "1";
			}

			if(jsonObject.getString("type").equals("SetRoleInfo")){

			}else if(jsonObject.getString("type").equals("CreateRoleInfo")){

			}else if(jsonObject.getString("type").equals("RoleUpdateLevel")){

			}
			roleBean.setRolename(roleName);
			roleBean.setLevel(str_role_level);
			roleBean.setServer_id(serverId);
			roleBean.setServer_name(serverName);
			roleBean.setHasGold(hasGold);
			roleBean.setVip(vipLevel);
			roleBean.setRoleCreateTime(create_time);
			roleBean.setSword(sword);
			roleBean.setExt(ext);
			roleBean.setRoleid(roleId);

			// Maps the event name to the bean's type code: CreateRoleInfo gives 1, RoleUpdateLevel
			// gives 2, SetRoleInfo gives 3, and any other name leaves the type unset.
			if (jsonObject.getString("type").equals("SetRoleInfo")){
				roleBean.setType("3");
			}else if(jsonObject.getString("type").equals("CreateRoleInfo")){
				roleBean.setType("1");
			}else if(jsonObject.getString("type").equals("RoleUpdateLevel")){
				roleBean.setType("2");
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		// Reached only when every required key was parsed.
		sdkEntry.uploadUserInfo(act, roleBean);
	}

	/**
	 * Each field is read with optString, so an absent key becomes an empty string. Only malformed
	 * JSON leaves the fields null, and the payment request is still made in that case.
	 */
	public void pay(String payInfo) {
		Log.d(TAG, "sdk pay" + payInfo);
		String uid =null;
		String role_id =null;
		String role_name =null;
		String role_level =null;
		String server_id =null;
		String server_name =null;
		String game_no =null;
		String pay_money =null;
		String order_desc =null;
		String order_name =null;
		String product_name =null;
		String ext =null;
		try {
			JSONObject responseObj = new JSONObject(payInfo);

			uid = responseObj.optString("uid");
			role_id = responseObj.optString("role_id");
			role_name =responseObj.optString("role_name");
			role_level= responseObj.optString("role_level");
			server_id = responseObj.optString("server_id");
			server_name = responseObj.optString("server_name");
			game_no = responseObj.optString("game_no");
			order_desc = responseObj.optString("order_desc");
			order_name = responseObj.optString("order_name");
			product_name = responseObj.optString("product_name");
			pay_money = responseObj.optString("pay_money");
			ext = responseObj.optString("ext");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PayInfo info = new PayInfo();
		info.setUid(uid);
		info.setRole_id(role_id);
		info.setRole_name(role_name);
		info.setRole_level(role_level);
		info.setServer_id(server_id);
		info.setServer_name(server_name);
		info.setGame_no(game_no);
		info.setPay_money(pay_money);
		info.setOrder_desc(order_desc);
		info.setOrder_name(order_name);
		info.setProduct_name(product_name);
		info.setExt(ext);

		// All three outcomes reach the game through onSdkPaymentCallback, with failure and error
		// both reported as false along with the SDK message.
		sdkEntry.pay(info, new PayCallback() {
			@Override
			public void onPaySuccess(int code, String msg) {
				Log.d(TAG, "onPaySuccess :" + "code:" + code + "msg:" + msg);
				callback.onSdkPaymentCallback(true, msg);
			}

			@Override
			public void onPayFailed(int code, String msg) {
				Log.d(TAG, "onPayFailed :" + msg);
				callback.onSdkPaymentCallback(false, msg);
			}

			@Override
			public void onPayError(String msg) {
				Log.d(TAG, "onPayError :" + msg);
				callback.onSdkPaymentCallback(false, msg);
			}

		}, act);
	}

	/**
	 * Ends the process only when the SDK reports true; false leaves the game running.
	 */
	public void exit() {
		Log.d(TAG, "sdk exit");
		sdkEntry.exitGame(act, new ExitCallback() {
			@Override
			public void onExit(boolean callbackCode) {
				if (callbackCode)
					System.exit(0);
			}
		});
	}

	/**
	 * Chooses a path by link. A link containing both http and yqm_code is turned into a QR image
	 * and shared from the gallery. Any other link, for example one with http but without yqm_code,
	 * downloads imgUrl and shares that image instead.
	 */
	public void share(String shareInfo) {
		Log.d(TAG, "sdk share" + shareInfo);
		String title="";
		String desc="";
		String link=null;
		String imgUrl = null;
		try {
			JSONObject responseObj = new JSONObject(shareInfo);
			title = responseObj.optString("title");
			desc = responseObj.optString("desc");
			link =responseObj.optString("link");
			imgUrl = responseObj.optString("imgUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(link.contains("http") && link.contains("yqm_code")){//邀请有奖分享

				Bitmap logo=null;
				Bitmap shareBg=null;
				// If opening either asset throws, the exception is swallowed before anything is
				// decoded, so both bitmaps stay null.
				try (InputStream logoIn = act.getAssets().open("elnorix_share_logo.png");
					 InputStream bgIn = act.getAssets().open("elnorix_share_bg.jpg")) {
					logo=BitmapFactory.decodeStream(logoIn)	;
					shareBg=BitmapFactory.decodeStream(bgIn);
				}catch(Exception e){
				}
			// Encodes the link as a 250-pixel QR code with the logo, then merges it onto the
			// background image.
			Bitmap  image = QrCodeShareUtil.createQRCodeWithLogo(link, 250, logo);
			final Bitmap shareImage = QrCodeShareUtil.mergeBitmap(shareBg, image);
			Log.i(TAG, "图片写好了2");
			// The gallery save runs on a new thread, and the share is launched from the callback
			// once the file has been written.
			new Thread(new Runnable() {
				@Override
				public void run() {
					QrCodeShareUtil.saveImageToGallery(act, shareImage, new ISharePicCallback() {

						@Override
						public void getPicFile(File file) {
							Log.i(TAG, "图片写好了3");
							QrCodeShareUtil.originalShareImage(act, file);
						}
					});
				}
			}).start();
		}else{//原生分享
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			// Downloads imgUrl on a background thread; the handler saves the bitmap to the gallery
			// and shares the saved file.
			NetServiceTask netServerTask = new NetServiceTask(imgUrl, new DownLoadPostHandler() {
				@Override
				public void PostHandler(Bitmap bitmap) {
					PicUtil.originalShareImage(act, PicUtil.saveImageToGallery(act, bitmap));
				}
			});
			Thread postThread = new Thread(netServerTask);
			postThread.start();
		}
	}

	public void showCustomerService() {
		sdkEntry.showCustomerService(act);
	}

	/**
	 * The type field picks which AdTypeInfo slot receives pos: video, banner, or screen, which is
	 * stored with setInsert. An unknown type changes no slot, but the ad is still requested with
	 * whatever earlier calls set. Malformed JSON is logged, and no ad is requested.
	 */
	public void playAD(String adInfo) {
		try {
			JSONObject responseObj = new JSONObject(adInfo);
			String type = responseObj.optString("type");
			String pos = responseObj.optString("pos");

			if(adTypeInfo==null){
				adTypeInfo = new AdTypeInfo();
			}
			if (type.equals("video")){
				adTypeInfo.setVideo(pos);
			}else if(type.equals("banner")){
				adTypeInfo.setBanner(pos);
			}else if(type.equals("screen")){
				adTypeInfo.setInsert(pos);
			}

			// Both outcomes reach the game through onSdkAdCallback along with the SDK message.
			sdkEntry.playAd(act, adTypeInfo, new AdVideoCallback() {
				@Override
				public void onPlaySuccess(int code, String msg) {
					Log.i(TAG, "ad+onPlaySuccess");
					callback.onSdkAdCallback(true, msg);
				}

				@Override
				public void onPlayFail(int code, String msg) {
					Log.i(TAG, "ad+onPlayFail");
					callback.onSdkAdCallback(false, msg);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses the same role JSON as uploadInfo, with the same required keys and defaults, but sets
	 * no type code. It opens the shop only when parsing succeeds.
	 */
	public void openShop(String data) {
		String serverId = "",
				serverName = "",
				roleName = "",
				roleId = "",
				str_role_level= "",
				create_time = "",
				hasGold = "",
				vipLevel = "",
				sword = "",
				ext = "";
		GameRoleBean roleBean = new GameRoleBean();
		try {
			JSONObject jsonObject = new JSONObject(data);

			serverId=jsonObject.getInt("serverId")+"";
			serverName = jsonObject.getString("serverName");
			roleName = jsonObject.getString("roleName");
			roleId = jsonObject.getString("roleId");
			str_role_level= jsonObject.getString("roleLevel");
			create_time = jsonObject.optString("createTime");
			hasGold = jsonObject.getString("hasGold");
			vipLevel = jsonObject.getString("vipLevel");
			sword = jsonObject.optString("rolePower","100");

			if(str_role_level == null || str_role_level.equals("")){
				str_role_level ="1";
			}
			if(ext.equals("")){
				ext = "1";
			}

			roleBean.setRolename(roleName);
			roleBean.setLevel(str_role_level);
			roleBean.setServer_id(serverId);
			roleBean.setServer_name(serverName);
			roleBean.setHasGold(hasGold);
			roleBean.setVip(vipLevel);
			roleBean.setRoleCreateTime(create_time);
			roleBean.setSword(sword);
			roleBean.setExt(ext);
			roleBean.setRoleid(roleId);

		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		sdkEntry.openShop(act, roleBean);
	}

	/**
	 * The lifecycle hooks from here on forward to SDKEntry unchanged. The host Activity must call
	 * each one from its matching callback, and only after init, because sdkEntry is null until
	 * then.
	 */
	public void onResume(Activity ac) {
		sdkEntry.sdkOnResume(ac);
	}

	public void onStop(Activity ac) {
		sdkEntry.sdkOnStop(ac);
	}

	public void onStart(Activity ac) {
		sdkEntry.sdkOnStart(ac);
	}

	public void onPause(Activity ac) {
		sdkEntry.sdkOnPause(ac);
	}

	public void onRestart(Activity ac) {
		sdkEntry.sdkOnRestart(ac);
	}

	public void onDestroy(Activity ac) {
		sdkEntry.sdkOnDestroy(ac);
	}

	public void onNewIntent(Activity ac, Intent intent) {
		sdkEntry.sdkOnNewIntent(ac, intent);
	}

	public void onConfigurationChanged(Configuration newConfig) {
		sdkEntry.onConfigurationChanged(newConfig);
	}

	/**
	 * Every activity result is passed to the SDK, whatever its request code.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		sdkEntry.handleResult(requestCode, resultCode, data);
	}

	public void onRequestPermissionsResult(Activity ac, int requestCode, String[] permissions, int[] grantResults) {
		sdkEntry.onRequestPermissionsResult(ac, requestCode, permissions, grantResults);
	}

	/**
	 * Creation is guarded by the class lock, so concurrent first calls yield a single instance.
	 * The lock is taken on every call.
	 */
	public static Sdk getInstance() {
		synchronized (Sdk.class) {
			if (sdk == null)
				sdk = new Sdk();
			return sdk;
		}
	}


}
