/*
 * Two small helpers: a KEY=VALUE lookup in an asset file, and a decoder from Base64 to a UTF-8
 * string.
 */
package com.client.util;

import android.content.Context;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class Utils {

    /**
     * 读取 assets 下的配置文件（每行 KEY=VALUE），返回 key 对应的值，没有时返回 ""
     */
    public static String getParamCnfValuebyKey(Context context, String assetFile, String key) {
        InputStream in = null;
        try {
            in = context.getAssets().open(assetFile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf('=');
                // Lines with no '=' or with '=' first, which gives an empty key, are skipped. Only
                // the first '=' splits a line, so "a=b=c" yields key "a" and value "b=c".
                if (index <= 0) {
                    continue;
                }
                // The first matching line wins. Key and value are both trimmed, so " url = x "
                // matches "url" and returns "x".
                if (line.substring(0, index).trim().equals(key)) {
                    return line.substring(index + 1).trim();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // An empty string covers both a missing key and an asset that cannot be read.
        return "";
    }

    /**
     * Base64 解码为 UTF-8 字符串
     */
    public static String decoBase64(String encoded) {
        // Base64.decode throws IllegalArgumentException on malformed input, and that exception
        // reaches the caller.
        return new String(Base64.decode(encoded, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
