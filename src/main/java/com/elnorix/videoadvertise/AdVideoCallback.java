package com.elnorix.videoadvertise;

/**
 * 广告播放结果回调，msg 为 JSON 对象字符串，例如 {"type":"video","slot":"xxx"}
 */
public interface AdVideoCallback {

    void onPlaySuccess(int code, String msg);

    void onPlayFail(int code, String msg);
}
