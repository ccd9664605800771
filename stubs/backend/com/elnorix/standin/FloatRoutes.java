package com.elnorix.standin;

import java.util.Map;
import java.util.UUID;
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
        Backend.route(MENU[0][1], FloatRoutes::userCenterPage);
    }

    static final String[] DIALOGS = {"usercenter.ModifyPwdDialog", "usercenter.BindPhoneDialog", "usercenter.BandEmailDialog",
            "usercenter.CancellationVerifyDialog", "certification.RealNameDialog"};

    // the user centre page (?tokenid=): links to the SDK's dialogs through its bridge, and a login code for the account
    static String userCenterPage(Backend.Request r) {
        Backend.Account a = Backend.byToken(r.form.get("tokenid"));
        if (a == null) {
            return "<html><body><h1>未登录</h1></body></html>";
        }
        StringBuilder b = new StringBuilder("<html><body><h1>用户中心</h1>");
        for (String d : DIALOGS) {
            b.append("<p><a href=\"javascript:shFloatViewJSFunction.switchSHAnyView('com.elnorix.").append(d)
                    .append("')\">").append(d.substring(d.indexOf('.') + 1)).append("</a></p>");
        }
        String code = "LOGIN-" + UUID.randomUUID().toString().substring(0, 6).toUpperCase();
        Backend.copyCodes.put(code, a.name);
        return b.append("<p>登录码 <span id=\"code\">").append(code).append("</span> <a href=\"javascript:shFloatViewJSFunction.copyTextToClipboard('")
                .append(code).append("')\">复制</a></p></body></html>").toString();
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
                    "url", "http://127.0.0.1:" + Backend.PORT + "/" + MENU[i][1] + "?gameid=" + r.field(0)));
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
