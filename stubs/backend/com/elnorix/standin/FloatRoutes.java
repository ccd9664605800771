package com.elnorix.standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in backend's answers for the floating menu and the red packet. */
class FloatRoutes {
    /** The red packet handed to each role, by role id. */
    static final Map<String, Integer> packets = new ConcurrentHashMap<>();
    static final String[][] MENU = {{"用户中心", "float/usercenter.html"}, {"礼包", "float/gift.html"},
            {"游戏", "float/game.html"}, {"客服", "float/service.html"}, {"论坛", "float/bbs.html"}};

    static void install() {
        Backend.route("nav/lists", FloatRoutes::navLists);
        Backend.route("xyx/show_red_packet", FloatRoutes::showRedPacket);
    }

    // nav/lists: game id, channel id, token, sign -> the menu items {title, id, url}, served as pages here
    static String navLists(Backend.Request r) {
        if (Backend.byToken(r.field(2)) == null) {
            return Backend.fail(1, "未登录");
        }
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < MENU.length; i++) {
            Backend.pages.putIfAbsent(MENU[i][1], "<html><body><h1>" + MENU[i][0] + "</h1></body></html>");
            b.append(i > 0 ? "," : "").append(Backend.json("title", MENU[i][0], "id", i,
                    "url", "http://127.0.0.1:" + Backend.PORT + "/" + MENU[i][1]));
        }
        return Backend.ok(b.append(']').toString());
    }

    // xyx/show_red_packet: package code, token, role id, server id, sign -> a red packet for a role it was told about
    static String showRedPacket(Backend.Request r) {
        if (Backend.byToken(r.field(1)) == null) {
            return Backend.fail(1, "未登录");
        }
        if (!PayRoutes.roles.contains(r.field(2))) {
            return Backend.ok(Backend.json("show", false));
        }
        Backend.pages.putIfAbsent("xyx/h5_red_packet", "<html><body><h1>红包</h1></body></html>");
        int id = packets.computeIfAbsent(r.field(2), k -> packets.size() + 1);
        return Backend.ok(Backend.json("show", true, "red_package_id", id));
    }
}
