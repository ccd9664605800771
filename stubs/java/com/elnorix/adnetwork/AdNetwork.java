/*
 * Each loadAndShow call is answered at once by checking the slot against a static refused set,
 * which refuseSlot only ever adds to; type and context are never read.
 */
package com.elnorix.adnetwork;

import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 广告网络的替身（stand-in for the ad network）：真正的广告服务不在本仓库中重建。
 * 它逐个回答请求：为广告位加载并播放广告后回答成功；
 * 广告位为空，或者被要求拒绝的广告位（refuseSlot），回答失败。
 * 回答是同步的，在发起请求的线程上回调。
 */
public class AdNetwork {

    /** 广告位为空 */
    public static final int ERROR_EMPTY_SLOT = 1001;
    /** 广告位被拒绝（没有广告可放） */
    public static final int ERROR_REFUSED = 1002;

    /** 一次广告请求的回答 */
    public interface AdListener {
        void onAdShown(String slotId);

        void onAdFailed(String slotId, int code, String reason);
    }

    private static final Set<String> refusedSlots = Collections.synchronizedSet(new HashSet<String>());

    private AdNetwork() {
    }

    /** 初始化广告网络（替身没有要准备的） */
    public static void init(Context context) {
    }

    /** 让广告网络拒绝这个广告位的请求（测试用） */
    public static void refuseSlot(String slotId) {
        refusedSlots.add(slotId);
    }

    /**
     * 为广告位加载并播放一条广告
     *
     * @param type   广告类型（video / banner / screen）
     * @param slotId 广告位id
     */
    public static void loadAndShow(Context context, String type, String slotId, AdListener listener) {
        if (slotId == null || slotId.trim().length() == 0) {
            listener.onAdFailed(slotId, ERROR_EMPTY_SLOT, "empty slot");
        } else if (refusedSlots.contains(slotId)) {
            listener.onAdFailed(slotId, ERROR_REFUSED, "no ad for slot");
        } else {
            listener.onAdShown(slotId);
        }
    }
}
