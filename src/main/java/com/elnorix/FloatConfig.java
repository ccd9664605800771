/*
 * Holds process-wide floating-window settings in static fields: a RedPacketFloatManager, an int
 * flag, a boolean flag and a URL list, all set and read through static accessors. It also turns a
 * JSON string into a small title/id/url map.
 */
package com.elnorix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.elnorix.redPacket.RedPacketFloatManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatConfig {
    private static RedPacketFloatManager CONTROLLER;
    private static int isOnFloat;
    private static boolean isOpenFloat;
    private static List<String> URLLIST;

    public FloatConfig() {
        super();
    }

    public static RedPacketFloatManager getCONTROLLER() {
        return CONTROLLER;
    }

    public static int getIsOnFloat() {
        return isOnFloat;
    }

    public static boolean getIsOpenFloat() {
        return isOpenFloat;
    }

    /**
     * Returns either all three keys, with "" for any missing field since optString is used, or an
     * empty map when the text is not valid JSON. For {"title":"t"} the map is title=t, id="",
     * url="".
     */
    public static Map<String, String> getJsonData(String jsonStr) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String title = jsonObject.optString("title");
            String id = jsonObject.optString("id");
            String url = jsonObject.optString("url");
            map.put("title", title);
            map.put("id", id);
            map.put("url", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }

    public static List<String> getURLLIST() {
        return URLLIST;
    }

    public static void setCONTROLLER(RedPacketFloatManager controller) {
        CONTROLLER = controller;
    }

    public static void setIsOnFloat(int onFloat) {
        isOnFloat = onFloat;
    }

    public static void setIsOpenFloat(boolean openFloat) {
        isOpenFloat = openFloat;
    }

    public static void setURLLIST(List<String> urlList) {
        URLLIST = urlList;
    }
}
