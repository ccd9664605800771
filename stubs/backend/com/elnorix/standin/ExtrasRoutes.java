package com.elnorix.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in backend's answers for ads, share images. */
public class ExtrasRoutes {
    /** A game's ad slots, by game id: the page's position -> the ad network's slot id. */
    public static final Map<String, Map<String, String>> adSlots = new ConcurrentHashMap<>();
    /** A package's ad report limits, by package code: {money, role level}. */
    public static final Map<String, String[]> adLimits = new ConcurrentHashMap<>();

    static void install() {
        Backend.route("ad/get_all_ad", ExtrasRoutes::allAd);
        Backend.route("index/package_tg_params", ExtrasRoutes::tgParams);
        Backend.route("share/picture.bmp", ExtrasRoutes::picture);
    }

    public static void reset() {
        adSlots.clear();
        adLimits.clear();
    }

    // ad/get_all_ad: game id, channel id, sign
    static String allAd(Backend.Request r) {
        if (!Backend.games.contains(r.field(0))) {
            return Backend.fail(1, "游戏不存在: " + r.field(0));
        }
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : adSlots.getOrDefault(r.field(0), Map.of()).entrySet()) {
            b.append(b.length() > 1 ? "," : "").append(Backend.quote(e.getKey())).append(':').append(Backend.quote(e.getValue()));
        }
        return Backend.ok(b.append('}').toString());
    }

    // index/package_tg_params: game id, channel id, sign; package_code (form)
    static String tgParams(Backend.Request r) {
        String[] limits = adLimits.get(String.valueOf(r.form.get("package_code")));
        if (!Backend.games.contains(r.field(0)) || limits == null) {
            return Backend.fail(1, "没有推广参数");
        }
        return Backend.ok(Backend.json("ad_limit_money", limits[0], "ad_limit_rolelevel", limits[1]));
    }

    /**
     * share/picture.bmp?size=32: a 16 x 16 (or 32 x 32) picture it draws, a 24-bit BMP whose bytes all stay
     * below 0x80, as the backend answers text.
     */
    static String picture(Backend.Request r) {
        int n = "32".equals(r.form.get("size")) ? 32 : 16;
        int data = n * n * 3;
        StringBuilder b = new StringBuilder("BM");
        int[] header = {54 + data, 0, 54, 40, n, n, 1 | 24 << 16, 0, data, 0, 0, 0, 0};
        for (int v : header) {
            for (int i = 0; i < 4; i++) {
                b.append((char) (v >> (8 * i) & 0xff));
            }
        }
        for (int y = 0; y < n; y++) {
            for (int x = 0; x < n; x++) {
                boolean dark = (x / 4 + y / 4) % 2 == 0;
                b.append((char) (dark ? 0x60 : 0x10)).append((char) 0x30).append((char) (dark ? 0x10 : 0x70));
            }
        }
        return b.toString();
    }
}
