/*
 * Routes requests for rewarded video, banner and interstitial ads to AdNetwork.loadAndShow and
 * reports each result to an AdVideoCallback as a small JSON string. One lazily created instance
 * holds a map from page positions to network slot ids. setSlots fills that map, and loadAd looks
 * each requested slot id up in it first. advertiseInit only hands the activity to AdNetwork.init.
 */
package com.elnorix.videoadvertise;

import android.app.Activity;
import android.content.Context;

import com.elnorix.adnetwork.AdNetwork;
import com.elnorix.util.SHLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告视频管理：把激励视频、banner、插屏的请求交给广告网络，结果交给 AdVideoCallback
 */
public class AdVideoManager {

    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_SCREEN = "screen";

    /**
     * volatile, together with the double check in defaultManager, makes other threads see a fully
     * built instance.
     */
    private static volatile AdVideoManager manager;
    /** 后台 ad/get_all_ad 的广告位：页面的 pos -> 广告网络的广告位id */
    private JSONObject slots = new JSONObject();

    private AdVideoManager(Context context) {
    }

    /**
     * The context matters only on the first call and is not kept.
     */
    public static AdVideoManager defaultManager(Context context) {
        if (manager == null) {
            synchronized (AdVideoManager.class) {
                if (manager == null) {
                    manager = new AdVideoManager(context);
                }
            }
        }
        return manager;
    }

    /**
     * Replaces the whole map. It must not be null, since loadAd calls optString on it.
     */
    public void setSlots(JSONObject slots) {
        this.slots = slots;
    }

    /**
     * 初始化广告网络
     */
    public void advertiseInit(Activity activity) {
        SHLog.i("AdVideoManager advertiseInit");
        AdNetwork.init(activity);
    }

    /**
     * 激励视频
     */
    public void exposeLoadRewardVideoAd(Activity activity, String slotId, AdVideoCallback callback) {
        loadAd(activity, TYPE_VIDEO, slotId, callback);
    }

    /**
     * banner广告
     */
    public void exposeLoadBannerExpressAd(Activity activity, String slotId, AdVideoCallback callback) {
        loadAd(activity, TYPE_BANNER, slotId, callback);
    }

    /**
     * 插屏广告
     */
    public void exposeLoadInteractionExpressAd(Activity activity, String slotId, AdVideoCallback callback) {
        loadAd(activity, TYPE_SCREEN, slotId, callback);
    }

    private void loadAd(Activity activity, final String type, String slotId, final AdVideoCallback callback) {
        // An id found as a key is replaced by its mapped value; any other id is used as given.
        // e.g. with {"main":"9001"}, "main" becomes "9001" and "9002" stays "9002".
        slotId = slots.optString(slotId, slotId);
        SHLog.i("AdVideoManager load type=" + type + " slot=" + slotId);
        // The listener captures type and callback, so each result reports the ad kind it was
        // requested as.
        AdNetwork.loadAndShow(activity, type, slotId, new AdNetwork.AdListener() {
            @Override
            public void onAdShown(String slot) {
                // Success sends code 0, and because reason is null the JSON carries only type and
                // slot.
                callback.onPlaySuccess(0, info(type, slot, 0, null));
            }

            @Override
            public void onAdFailed(String slot, int code, String reason) {
                callback.onPlayFail(code, info(type, slot, code, reason));
            }
        });
    }

    /**
     * 回调给页面的信息：{"type":"video","slot":"xxx"}，失败时再带上 code 和 msg
     */
    private static String info(String type, String slot, int code, String reason) {
        // e.g. info("video", "s1", 3, "no fill") gives an object with type "video", slot "s1",
        // code 3 and msg "no fill". A null slot is written as "".
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
            json.put("slot", slot == null ? "" : slot);
            if (reason != null) {
                json.put("code", code);
                json.put("msg", reason);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
