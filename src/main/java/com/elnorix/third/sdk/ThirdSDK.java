/*
 * Adapts LefengwanSDK to the BaseSDK entry points, used as a singleton through getInstance.
 * SDKInit must run first: it stores the activity and callback in the base class and creates the
 * sdk object that SDKLogin and SDKPay call. Events from the LefengwanSDK listener become
 * SdkCallback calls: a login token as JSON, an account switch as a logout and a pay event as a
 * finished payment. SDKPay turns the order map into a pay request with a reduced amount. Two
 * dialogs bounce the user between an announcement and a privacy prompt until agreement is stored
 * in shared preferences or refusal ends the process.
 */
package com.elnorix.third.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.lefengwan.sdk.ISDKCallback;
import com.lefengwan.sdk.LefengwanSDK;
import com.elnorix.com.elnorix.third.sdk.privacy.AnnounceDialog;
import com.elnorix.com.elnorix.third.sdk.privacy.PrivacyDialog;
import com.elnorix.third.base.BaseSDK;
import com.elnorix.third.base.SdkCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdSDK extends BaseSDK {

	private static ThirdSDK instance = null;

	private String isU3dGame;

	private boolean isInit = false;
	
	private boolean calledLogin = false;

    private PrivacyDialog privacyDialog;
    private AnnounceDialog announceDialog;

    
	/**
	 * Private so instances come only from getInstance.
	 */
	private ThirdSDK() {

	}

	@Override
	public void SDKInit(Activity activity, final SdkCallback callback, Object params) {
		super.SDKInit(activity, callback, params);
        // Static activity used by the dialogs and preference helpers; set only here, so they need
        // SDKInit first.
        act = activity;
        // The listener calls getSdkCallback, which works only because super.SDKInit stored the
        // callback on the line above.
        sdk = LefengwanSDK.Init(activity, new ISDKCallback() {
            @Override
            public void onLogin(String token) {
                // The token is inserted as-is into a JSON string, so "abc" is delivered as
                // {"token":"abc"}.
                getSdkCallback().onLoginCallback(true, String.format("{\"token\":\"%s\"}", token));
            }

            @Override
            public void onSwitchAccount(String s) {
                // An account switch is reported as a successful logout; its argument is ignored.
                getSdkCallback().onLogOutCallback(true,"");
            }

            @Override
            public void onPay(String s) {
                // Every pay event is reported as a finished, successful payment; its argument is
                // ignored.
                getSdkCallback().onPayFinishCallback(true,"");
            }
        });
        // Init success is reported as soon as Init returns, without waiting for any LefengwanSDK
        // event.
        getSdkCallback().onInitCallback(true, "");
    }


    /**
     * Assigned in SDKInit; null before, so SDKLogin and SDKPay throw NullPointerException if
     * called earlier.
     */
    LefengwanSDK sdk; //乐蜂玩登录API
    private String key;
    private static Activity act;

    private String agreementUrl = "";
    private String privacyUrl = "";
    private String code;

    /**
     * Second prompt after the announcement is refused: confirming reopens the announcement,
     * refusing ends the process with System.exit(0).
     */
    private void showConfirmAgain() {
        // 这里写用户确认再次查看协议的弹层
        privacyDialog = new PrivacyDialog(act);
        privacyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        privacyDialog.show();
        privacyDialog.agreementUrl = agreementUrl;
        privacyDialog.privacyUrl = privacyUrl;
        privacyDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must dismiss first, because showAgreement returns early while privacyDialog is
                // still showing.
                privacyDialog.dismiss();
                showAgreement();
            }
        });
        privacyDialog.setRefuseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.exit(0);
            }
        });
    }

    /**
     * Returns without stacking dialogs when either one is already on screen.
     */
    private void showAgreement(){
        if(announceDialog != null && announceDialog.isShowing()){
            return;
        }
        if(privacyDialog != null && privacyDialog.isShowing()){
            return;
        }
        announceDialog = new AnnounceDialog(act);
        announceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        announceDialog.show();
        announceDialog.agreementUrl = agreementUrl;
        announceDialog.privacyUrl = privacyUrl;
        announceDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                announceDialog.dismiss();
                // Acceptance is stored under "agreed" in "sh_quick", the flag that agreed() reads.
                setAgree(true);
            }
        });
        announceDialog.setRefuseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Order is safe because showConfirmAgain has no showing guard, unlike
                // showAgreement.
                showConfirmAgain();
                announceDialog.dismiss();
            }
        });
    }

    /**
     * Returns false until setAgree(true) has been stored.
     */
    private boolean agreed (){
        return act.getApplicationContext().getSharedPreferences("sh_quick",Context.MODE_PRIVATE).getBoolean("agreed",false);
    }

    private void setAgree(boolean agreeState){
        SharedPreferences.Editor editor = act.getApplicationContext().getSharedPreferences("sh_quick",Context.MODE_PRIVATE).edit();
        editor.putBoolean("agreed",agreeState);
        // apply writes to disk in the background, but the new value is visible to later reads in
        // this process at once.
        editor.apply();
    }

	@Override
    public void SDKLogin(Activity activity, final SdkCallback callback, String extraparams) {
        super.SDKLogin(activity, callback, extraparams);
        calledLogin = true;
		// The login result arrives through onLogin of the listener registered in SDKInit, not
		// through the callback passed here.
		sdk.login();
	}

	@Override
	public void SDKLogout() {
		super.SDKLogout();
	}

	@Override
	public void SDKPay(final Activity activity, HashMap<String, Object> orderInfo, final SdkCallback callback) {
		super.SDKPay(activity, orderInfo, callback);
		
		// Each value is cast to String: a missing key gives null, a non-String value throws
		// ClassCastException.
		String uname = (String) orderInfo.get("uname");
		String uid = (String) orderInfo.get("uid");
		String role_id = (String) orderInfo.get("role_id");
		String role_name = (String) orderInfo.get("role_name");
		String roleLevel = (String) orderInfo.get("role_level");
		String server_id = (String) orderInfo.get("server_id");
		String serverName = (String) orderInfo.get("server_name");
		String gameNo = (String) orderInfo.get("game_no");
		String pay_money = (String) orderInfo.get("pay_money");
		String productName = (String) orderInfo.get("product_name");
		String order_no = (String) orderInfo.get("order_num");
		String orderDesc = (String) orderInfo.get("order_desc");
		// Throws NumberFormatException when pay_money is null or not an integer string.
		int money = Integer.valueOf(pay_money);
		// Integer division truncates, so "650" becomes 6 and "99" becomes 0.
		money = money / 100;
		// Any pay_money below 100 leaves 0, so a toast is shown and no payment is started.
		if(money == 0){
			Toast.makeText(activity,"请输入正确金额",Toast.LENGTH_LONG).show();
			return;
		}
		// Only role id, role name, server id, the divided amount as text and the order number
		// reach the pay call.
		sdk.pay(role_id,role_name,server_id,money+"",order_no);
	}
	
	/**
	 * Overrides the base confirmation dialog with nothing, so no exit dialog or onExitGameCallback
	 * comes from here.
	 */
	@Override
	public void SDKExit(Activity activity, SdkCallback callback, String extraParams) {
	}

	@Override
	public void SDKUploadInfo(Activity activity, SdkCallback callback, String extraParams) {
		super.SDKUploadInfo(activity, callback, extraParams);
		
		try {
			// getString throws JSONException when a key is missing; the catch below then skips
			// everything after it.
			JSONObject mJsonObj = new JSONObject(extraParams);
				String serverName = mJsonObj.getString("serverName");
				String roleId= mJsonObj.getString("roleId");
				String roleName= mJsonObj.getString("roleName");
				String roleLevel= mJsonObj.getString("roleLevel");
				String serverNo= mJsonObj.getString("serverName");
				String serverId= mJsonObj.getString("serverId");
				String vipLevel= mJsonObj.getString("vipLevel");
				String createTime = mJsonObj.getString("createTime"); 
				// optString supplies "1" when the key is absent, so hasGold, sword and type never
				// throw.
				String hasGold = mJsonObj.optString("hasGold", "1"); 
				String sword = mJsonObj.optString("sword", "1"); 
				String type = mJsonObj.optString("type", "1");
				if(Integer.valueOf(type) == 1 || Integer.valueOf(type) == 3){
				}else if(Integer.valueOf(type) == 2){

				}
		} catch (JSONException e) {
			e.printStackTrace();
		}  
		
	}

	/**
	 * These lifecycle overrides only delegate to the empty base hooks.
	 */
	@Override
	public void onStart(Activity activity) {
		super.onStart(activity);
	}

	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
    }

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
	}

	@Override
	public void onStop(Activity activity) {
		super.onStop(activity);
	}

	@Override
	public void onRestart(Activity activity) {
		super.onRestart(activity);
	}

	@Override
	public void onDestroy(Activity activity) {
		super.onDestroy(activity);
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
		super.onNewIntent(activity, intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(Activity activity, int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
	}

	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);
	}

	/**
	 * Double-checked creation: the lock is taken only while no instance exists yet.
	 */
	public static ThirdSDK getInstance() {
		if (instance == null) {
			synchronized (ThirdSDK.class) {
				if (instance == null) {
					instance = new ThirdSDK();
				}
			}
		}
		return instance;
	}

    /**
     * Writes "agreed" to the "ds_mi_sdk" file, separate from "sh_quick", so this flag and the one
     * read by agreed() do not affect each other.
     */
    private void setAgreedState(Context con, Boolean agreedState) {
        SharedPreferences sp = con.getSharedPreferences("ds_mi_sdk", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("agreed", agreedState);
        editor.apply();
    }

    /**
     * Returns false until setAgreedState has stored true for this file.
     */
    private Boolean hasReadAgreement(Context con) {
        SharedPreferences sp = con.getSharedPreferences("ds_mi_sdk", Context.MODE_PRIVATE);
        return sp.getBoolean("agreed", false);
    }
}
