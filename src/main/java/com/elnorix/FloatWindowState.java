/*
 * Process-wide static holder for floating-window state: an open flag, an integer mode, the current
 * FloatingWindow and a URL list. Each field has a plain getter and setter with no synchronization.
 * getJsonData separately parses a JSON string into a map with title, id and url keys.
 */
package com.elnorix;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.elnorix.floatingView.FloatingWindow;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatWindowState {
    private static boolean openFloat;
    private static FloatingWindow CONTROLLER; //记录当前悬浮窗
    private static int onFloat;
    private static List<String> URLLIST;

    public static FloatingWindow getCONTROLLER() {
        return CONTROLLER;
    }

    public static int getIsOnFloat() {
        return onFloat;
    }

    public static boolean getIsOpenFloat() {
        return openFloat;
    }


    /**
     * Missing keys become empty strings through optString, e.g. {"id":5} gives id "5", title ""
     * and url "". Invalid JSON is logged and an empty map is returned.
     */
    public static Map<String,String> getJsonData(String jsonData) {
        Map<String,String> jsonBean = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            jsonBean.put("title",jsonObject.optString("title"));
            jsonBean.put("id",jsonObject.optString("id"));
            jsonBean.put("url",jsonObject.optString("url"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBean;
    }

    public static List<String> getURLLIST() {
        return URLLIST;
    }

    public static void setCONTROLLER(FloatingWindow controller) {
        FloatWindowState.CONTROLLER = controller;
    }

    public static void setIsOnFloat(int onFloat) {
        FloatWindowState.onFloat = onFloat;
    }

    public static void setIsOpenFloat(boolean openFloat) {
        FloatWindowState.openFloat = openFloat;
    }

    public static void setURLLIST(List<String> URLLIST) {
        FloatWindowState.URLLIST = URLLIST;
    }
}
