package com.elnorix.standin;

/** The stand-in backend's answers for the floating menu and the red packet. */
class FloatRoutes {
    static final String[][] MENU = {{"用户中心", "float/usercenter.html"}, {"礼包", "float/gift.html"},
            {"游戏", "float/game.html"}, {"客服", "float/service.html"}, {"论坛", "float/bbs.html"}};

    static void install() {
        Backend.route("nav/lists", FloatRoutes::navLists);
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
}
