/*
 * Called once per downLoad call, with false on any HTTP or I/O failure.
 */
package com.elnorix;

/**
 * 热修复包下载结果回调（在主线程回调）
 */
public interface HotFixListener {

    void onDownloadResult(boolean success);
}
