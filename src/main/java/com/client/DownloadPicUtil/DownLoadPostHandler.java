/*
 * Moves a bitmap downloaded on a worker thread onto the main thread: NetServiceTask sends a
 * DOWNLOAD_SUCCESS message whose obj is the bitmap, and handleMessage passes it to the subclass's
 * PostHandler.
 */
package com.client.DownloadPicUtil;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程 Handler：NetServiceTask 下载好图片后在主线程回调 PostHandler
 */
public abstract class DownLoadPostHandler extends Handler {

    public static final int DOWNLOAD_SUCCESS = 1;

    public DownLoadPostHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == DOWNLOAD_SUCCESS) {
            PostHandler((Bitmap) msg.obj);
        }
    }

    // 图片下载完成（主线程）
    public abstract void PostHandler(Bitmap bitmap);
}
