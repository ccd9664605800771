/*
 * Sends a form-encoded POST on a shared cached thread pool and hands the outcome to a
 * ResponseCallback on the main thread. doPostAsync resolves the address against
 * SDKSettings.baseUrl, writes the body built by form, and reads the reply through read only when
 * the status is 200. It closes the connection before posting the result. The callback gets three
 * values: the body (empty unless 200), the status code (0 when the request failed before a status
 * was read) and the status or exception message.
 */
package com.elnorix.util;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单的表单 POST 请求: 后台线程发送, 主线程回调
 */
public class HttpRequester {
    /**
     * Used for both the connect and the read phase, so a stalled server can hold a worker thread
     * for about 15 s in each phase.
     */
    private static final int TIMEOUT_MS = 15000;
    /**
     * A cached pool gives each concurrent request its own thread and reuses idle ones, so requests
     * never queue behind each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper so callbacks run where views can be touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface ResponseCallback {
        void respond(String data, int httpCode, String msg);
    }

    /**
     * @param kind       请求类型(1 sdk 接口, 2 防沉迷接口), 都发往 SDKSettings.baseUrl
     * @param pathOrUrl  接口路径, 或以 http 开头的完整地址
     */
    public static void doPostAsync(final int kind, final String pathOrUrl, final Map<String, String> params, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Anything starting with "http" (which also covers "https") is used as is.
                // Otherwise the path is appended to baseUrl with no separator added, so the base
                // or the path must carry the slash.
                String url = pathOrUrl.startsWith("http") ? pathOrUrl : SDKSettings.baseUrl + pathOrUrl;
                String data = "";
                String msg = "";
                // Stays 0 when opening, writing or reading the status throws, which callers see as
                // a failed request.
                int code = 0;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // try-with-resources closes the body stream before getResponseCode, which is
                    // the call that completes the request and reads the status.
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(form(params).getBytes(StandardCharsets.UTF_8));
                    }
                    code = conn.getResponseCode();
                    msg = conn.getResponseMessage();
                    // Non-200 replies leave data empty; their body is not read.
                    if (code == 200) {
                        data = read(conn.getInputStream());
                    }
                } catch (Exception e) {
                    // Overwrites any status message. A read failure after a 200 therefore reports
                    // code 200, empty data and the exception message.
                    msg = e.getMessage();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                SHLog.i("HttpRequester " + kind + " " + url + " code=" + code + " data=" + data);
                // Copied into final locals because the anonymous Runnable can only capture
                // effectively final values.
                final String rData = data;
                final int rCode = code;
                final String rMsg = msg;
                // The callback runs on the main thread after this worker has already disconnected.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.respond(rData, rCode, rMsg);
                    }
                });
            }
        });
    }

    /**
     * Builds "k1=v1&k2=v2" in the map's iteration order; a null or empty map gives an empty body.
     * Null keys or values become empty strings through Utils.toURLEncoded, so {a=null} yields
     * "a=".
     */
    private static String form(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // The separator goes only between pairs, never at the start.
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(Utils.toURLEncoded(e.getKey())).append('=').append(Utils.toURLEncoded(e.getValue()));
            }
        }
        return body.toString();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Loops until end of stream. The bytes are decoded as UTF-8 only after all are collected,
        // so a multi-byte character split across two 4096-byte chunks is not broken.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
