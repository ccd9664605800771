package com.elnorix.standin;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The stand-in backend's answers for role upload, pay, cashier, action log and the channel's login. */
public class PayRoutes {
    /** An order pay/ini made; no payment is taken here, so it stays unpaid. */
    public static class Order {
        public String number;
        public String uid;
        public int money;
        public boolean paid;
    }

    /** The role ids the SDK uploaded. */
    public static final Set<String> roles = ConcurrentHashMap.newKeySet();
    public static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Action log events, as "event json". */
    public static final List<String> actions = new CopyOnWriteArrayList<>();
    private static final AtomicInteger orderSeq = new AtomicInteger();

    static void install() {
        Backend.route("package/query/package_code/ks123_921/interfaceId/upload_role", PayRoutes::uploadRole);
        Backend.route("game/createrole", PayRoutes::roleEvent);
        Backend.route("game/entergame", PayRoutes::roleEvent);
        Backend.route("game/roleuplevel", PayRoutes::roleEvent);
        Backend.route("pay/ini", PayRoutes::payIni);
        Backend.route("pay/cashier", PayRoutes::cashier);
        Backend.route("pay/order_state", PayRoutes::orderState);
        Backend.route("action/log", PayRoutes::actionLog);
        Backend.route("package/login", PayRoutes::channelLogin);
    }

    static boolean signedIn(Backend.Request r) {
        Backend.Account a = Backend.byToken(r.field(1));
        return a != null && a.uid.equals(r.field(0));
    }

    // upload_role: uid, token, game id, channel id, type, role id, role name, level, server id, server name, gold, vip, create time, power, ext, sign
    static String uploadRole(Backend.Request r) {
        if (!signedIn(r)) {
            return Backend.fail(1, "请先登录");
        }
        if (r.field(5).isEmpty()) {
            return Backend.fail(2, "角色ID为空");
        }
        roles.add(r.field(5));
        return Backend.ok("{}");
    }

    // game/createrole, entergame, roleuplevel: the same fields, raw param
    static String roleEvent(Backend.Request r) {
        return signedIn(r) ? Backend.ok("{}") : Backend.fail(1, "请先登录");
    }

    // pay/ini: uid, token, game id, channel id, role id, role name, level, server id, server name, game order, money (fen), desc, name, product, ext, sign
    static String payIni(Backend.Request r) {
        Backend.Account a = Backend.byToken(r.field(1));
        if (a == null || !a.uid.equals(r.field(0))) {
            return Backend.fail(1, "请先登录");
        }
        int money;
        try {
            money = Integer.parseInt(r.field(10));
        } catch (NumberFormatException e) {
            money = 0;
        }
        if (money <= 0) {
            return Backend.fail(2, "支付金额错误");
        }
        Order o = new Order();
        o.number = "P" + System.currentTimeMillis() + orderSeq.incrementAndGet();
        o.uid = a.uid;
        o.money = money;
        orders.put(o.number, o);
        return Backend.ok(Backend.json("order_num", o.number, "discount", "1", "uname", a.name,
                "pay_url", "http://127.0.0.1:" + Backend.PORT + "/pay/cashier?order_num=" + o.number));
    }

    // the cashier page of an order
    static String cashier(Backend.Request r) {
        Order o = orders.get(r.form.getOrDefault("order_num", ""));
        if (o == null) {
            return "<html><body><h1>订单不存在</h1></body></html>";
        }
        return "<html><body><h1>收银台</h1><p>订单 " + o.number + "</p><p>金额 " + o.money / 100.0 + " 元</p><p>"
                + (o.paid ? "已支付 <a href=\"/pay/result?order_num=" + o.number + "\">返回游戏</a>" : "未支付")
                + "</p></body></html>";
    }

    // pay/order_state: order_num (form)
    static String orderState(Backend.Request r) {
        Order o = orders.get(r.form.getOrDefault("order_num", ""));
        if (o == null) {
            return Backend.fail(1, "订单不存在");
        }
        return Backend.ok("{\"paid\":" + o.paid + "}");
    }

    // action/log: game id, channel id, uid, event, json, sign
    static String actionLog(Backend.Request r) {
        if (r.field(3).isEmpty()) {
            return Backend.fail(1, "事件为空");
        }
        actions.add(r.field(3) + " " + r.field(4));
        return Backend.ok("{}");
    }

    // package/login: the channel's token, game id, channel id, imei, channel extra, sign
    static String channelLogin(Backend.Request r) {
        String token = r.field(0);
        if (!token.startsWith("lfw-")) {
            return Backend.fail(1, "渠道登录校验失败");
        }
        String name = "lfw_" + token.substring(4, Math.min(token.length(), 12));
        Backend.Account a = Backend.accounts.get(name);
        if (a == null) {
            a = Backend.addAccount(name, "");
        }
        return Backend.loginAnswer(a, false);
    }
}
