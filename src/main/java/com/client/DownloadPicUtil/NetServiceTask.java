/*
 * Downloads one image over HTTP and decodes it on whatever thread runs the task. Only a decoded
 * bitmap is passed on, as a DOWNLOAD_SUCCESS message to the DownLoadPostHandler, so the subclass
 * callback runs on the main thread. Non-200 replies, bodies that are not images and exceptions are
 * only logged, and the handler gets no message at all.
 */
package com.client.DownloadPicUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.elnorix.util.SHLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 在子线程中下载图片，下载成功后交给 DownLoadPostHandler 在主线程处理
 */
public class NetServiceTask implements Runnable {

    /**
     * Applied to both the connect and the read timeout, in milliseconds (10 s each).
     */
    private static final int TIMEOUT_MILLIS = 10000;

    private final String url;
    private final DownLoadPostHandler handler;

    public NetServiceTask(String url, DownLoadPostHandler handler) {
        this.url = url;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setDoInput(true);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                SHLog.e("download picture failed, code=" + code + " url=" + url);
                return;
            }
            InputStream in = conn.getInputStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            // decodeStream gives null when the body cannot be decoded as an image; this check
            // keeps a null bitmap from reaching PostHandler.
            if (bitmap == null) {
                SHLog.e("download picture failed, not an image: " + url);
                return;
            }
            handler.sendMessage(handler.obtainMessage(DownLoadPostHandler.DOWNLOAD_SUCCESS, bitmap));
        } catch (Exception e) {
            SHLog.e("download picture failed: " + url, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
