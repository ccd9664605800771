/*
 * Downloads a URL on a new background thread into path/name, writing with a RandomAccessFile from
 * the already completed length so a download can resume. The DownloadInfo is read and updated as
 * bytes arrive, and the listener gets throttled progress and, on success or IOException, a final
 * result.
 */
package com.elnorix;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private int startOffset;
	private boolean stopped;

	public FileDownloader() {
		super();
		startOffset = 0;
	}

	public void downLoad(final DownloadInfo info, final boolean isBreakPointDownload,
						 final DownloadListener2 listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[8192];
				RandomAccessFile raf = null;
				HttpURLConnection connection = null;
				BufferedInputStream bis = null;
				try {
					File file = new File(info.getPath());
					if (!file.exists()) {
						file.mkdirs();
					}
					File saveFile = new File(info.getPath() + "/" + info.getName());

					// Truncates the file to the completed length, so any bytes past the resume
					// point are discarded before writing.
					raf = new RandomAccessFile(saveFile, "rwd");
					raf.setLength(info.getCompletedLen());


					URL url = new URL(info.getUrl());
					connection = (HttpURLConnection) url.openConnection();
					connection.setConnectTimeout(60000);
					connection.setReadTimeout(60000);
					connection.setRequestMethod("GET");
					//设置下载的起始位置，每次访问网络，这里都需要服务器定位，注意
					if (info.getContentLen() == 0) {
						long contentLen = connection.getContentLengthLong();  // 没有 content-length（如分块传输）时为 -1
						info.setContentLen(contentLen);
					} else {
						connection.setRequestProperty("Range", "bytes=" + info.getCompletedLen() + "-");
					}

					raf.seek(info.getCompletedLen());//随机写文件，从这里定位，一次写多少文件在缓冲中获取
					connection.connect();
					bis = new BufferedInputStream(connection.getInputStream());
					long prev = System.currentTimeMillis();
					startOffset = (int) info.getCompletedLen();
					int len = 0;
					while (!stopped && (-1 != (len = bis.read(buf)))) {
						raf.write(buf, 0, len);
						info.setCompletedLen(info.getCompletedLen() + len);
						int cur = (int) info.getCompletedLen();  //getCompletedLen ==》以写的（下载）长度
						long now = System.currentTimeMillis();
						int percent = 0;
						// Progress is sent at most every 200 ms. Resumed downloads divide by
						// startOffset plus the remaining length: with 1000 bytes done before and
						// 3000 remaining, 2500 written gives 2500*100/4000 = 62.
						if (now - prev > 200 && connection.getContentLengthLong() > 0) {//用于计算进度条的进度，这里做一个粗略的计算,200 ms调用一次；不知道长度时不报进度
							if (isBreakPointDownload) {
								percent = (int) (cur * 100.0f / (startOffset + connection.getContentLengthLong()));
							} else {
								percent = (int) (cur * 100.0f / connection.getContentLengthLong());
							}
							if (listener != null) {
								listener.onProgress(percent);
							}
							prev = now;
						}
					}
					// Success is reported only when the stream reaches its end. Stopping early
					// leaves len at the last read count, so no result is sent.
					if (len == -1 && listener != null) {
						listener.onDownloadResult(true);
					}
				} catch (IOException e) {
					if (listener != null) {
						listener.onDownloadResult(false);
					}
					e.printStackTrace();
					Log.i("SHLog", e.toString());
				} finally {
					DexDownloader.closeQuietly(bis);
					DexDownloader.closeQuietly(raf);
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}
}
