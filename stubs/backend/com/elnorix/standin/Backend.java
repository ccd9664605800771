/*
 * Stand-in for the SDK's backend (a game's server, not rebuilt here). A small HTTP program on loopback
 * that answers the paths the SDK sends, in its envelope {"ret": int, "msg": ..., "extra": ...}, from what
 * the request carries and what it has been told before (kept in memory). It also serves the game page and
 * the agreement pages. Tests start it in-process.
 */
package com.elnorix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import javax.crypto.Cipher;

public class Backend {
    public static final int PORT = 18921;
    /** Private half of the key pair whose public half com.elnorix.util.RsaUtils holds. */
    private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAKXmonDRHchXm+AlOJXL1I3oFXCF0KI7j4TUMLcJjcbu5C1CtiMNdGc2MQ+iOYqtYnxfgGDfzvhY4yGvI/OIOSS1YuKZ5kUEg5yb728KkHL2yrW8HJtERKD0vgR+lhHDEGuQvzH+GP+Z9wd6ipBby2SxbAPXGX1JyN3MXd+ivDDXAgMBAAECgYApoQbv4jlj9T/i7dQWGpCajzsaAioJG4L25LvYoigWXAmbpdrITu7/mySSdLWVq85DwT8Yj/CCduN/p1ARIwSbXuxiA6PI2W/Ucg0rrXVlg4s5Ed1ph//clEF3UOsFMbYFyFvXiArPbCB0jsTJ94BI56pO2v5i6pHT0FVDxkmjqQJBANj9vSZg6PsSGS8nG+TQ+hk+ZJKqAye8kdpSYom3Ew7SEwwXBGvCesVQtFXacl4Vf9U6aeLLUZDOlvGVuEy86PUCQQDDuaUptIUhY/jNYcn1/LKevTwVL/oFkGDcBuupFeHwu9LycQqQKzg95n89wtU161BR+H5NdDvN025YgAOpycMbAkEAq+OckalVBYZZstONMh4k8BhPvSq2IyUqeMKoUiVXEHdzJTGai+5cKK/8msHXtRXc1MFYHZMoAsjUI32RqCBBfQJAEQ8NJiVltRNRjBUJ1TbBGrTDl9UmpXV/+61evM37c0/rgtX3ZblenYaJcIiarKhlx78wwu9uhvH2nCAMMbA0IQJAG5RFgJ/vnSVnON/hzuA42X9xJxWv7KI0B/hd3AeVyj5ViSn/UlbpKW5ri6tIVF6sF+bTPq+/EIrNqAKoQtFUuQ==";

    /** A player account. */
    public static class Account {
        public String name;
        public String pwd;
        public String uid;
        public String phone = "";
        public String mail = "";
        public boolean minor;
        public boolean realNamed;
        public boolean closed;
    }

    /** One request as the backend saw it: its path, its form fields and the decoded fields of "param". */
    public static class Request {
        public String path;
        public String method;
        public Map<String, String> form = new HashMap<>();
        public List<String> fields = new ArrayList<>();

        public String field(int i) {
            return i < fields.size() ? fields.get(i) : "";
        }
    }

    public static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    public static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** SMS codes sent, by phone number (there is no SMS here: tests read them). */
    public static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Login codes the user centre page hands out, by code: the account name. */
    public static final Map<String, String> copyCodes = new ConcurrentHashMap<>();
    public static final List<Request> requests = new CopyOnWriteArrayList<>();
    public static final Set<String> games = new HashSet<>();
    /** What index/activate answers beside the defaults (isThirdLogin, isForceUpdate, kf_qq …). */
    public static final Map<String, Object> initConfig = new ConcurrentHashMap<>();
    /** The notice every login answer carries (lb_title, lb_content), none by default. */
    public static final Map<String, String> loginNotice = new ConcurrentHashMap<>();

    private static HttpServer server;
    private static final Map<String, Function<Request, String>> routes = new LinkedHashMap<>();

    static final Map<String, String> pages = new HashMap<>();

    static {
        pages.put("game/index.html", "<html><head><title>ks123</title></head><body><h1>ks123</h1>"
                + "<script>function initCallback(i){document.title='init:'+i}"
                + "function loginCallback(i){document.title='login:'+JSON.stringify(i)}"
                + "function logoutCallback(i){document.title='logout:'+i}</script></body></html>");
        pages.put("agreement.html", "<html><body><h1>用户协议</h1><p>使用本游戏即表示同意本协议。</p></body></html>");
        pages.put("privacy.html", "<html><body><h1>隐私政策</h1><p>我们只收集登录与支付所需的信息。</p></body></html>");
    }

    static {
        games.add("1001");
        routes.put("index/activate", Backend::activate);
        routes.put("user/login", Backend::login);
        routes.put("user/float_icon_login", Backend::copyLogin);
        routes.put("user_health/refresh_limit", Backend::refreshLimit);
        routes.put("user_health/finish_alive", r -> ok("{}"));
        routes.put("user_health/alive", r -> ok("{}"));
        routes.put("userExt/act_realname", Backend::realName);
        AccountRoutes.install();
        UserCenterRoutes.install();
        PayRoutes.install();
        FloatRoutes.install();
        ExtrasRoutes.install();
        UpdateRoutes.install();
    }

    /** Adds the answer to a path. */
    static void route(String path, Function<Request, String> answer) {
        routes.put(path, answer);
    }

    public static synchronized void start() throws IOException {
        start(PORT);
    }

    public static synchronized void start(int port) throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", Backend::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
    }

    /** Forgets everything it has been told, as a fresh start. */
    public static void reset() {
        accounts.clear();
        tokens.clear();
        codes.clear();
        copyCodes.clear();
        requests.clear();
        initConfig.clear();
        loginNotice.clear();
        games.clear();
        games.add("1001");
        PayRoutes.roles.clear();
        PayRoutes.orders.clear();
        PayRoutes.actions.clear();
        FloatRoutes.packets.clear();
        AccountRoutes.phoneTokens.clear();
        UpdateRoutes.reset();
        ExtrasRoutes.reset();
    }

    public static Account addAccount(String name, String pwd) {
        Account a = new Account();
        a.name = name;
        a.pwd = pwd;
        a.uid = String.valueOf(100000 + accounts.size() + 1);
        accounts.put(name, a);
        return a;
    }

    /** The last request to a path, or null. */
    public static Request last(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).path.equals(path)) {
                return requests.get(i);
            }
        }
        return null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Request r = new Request();
        r.path = path;
        r.method = ex.getRequestMethod();
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String query = ex.getRequestURI().getRawQuery();
        parseForm(body, r.form);
        if (query != null) {
            parseForm(query, r.form);
        }
        if (r.form.containsKey("param")) {
            r.fields = decodeFields(r.form.get("param"));
        }
        requests.add(r);
        Function<Request, String> route = routes.get(path);
        String answer;
        String type = "application/json; charset=utf-8";
        if (route != null) {
            answer = route.apply(r);
            if (answer.startsWith("<html>")) {
                type = "text/html; charset=utf-8";
            }
        } else if (pages.containsKey(path)) {
            answer = pages.get(path);
            type = "text/html; charset=utf-8";
        } else {
            byte[] b = "not found".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, b.length);
            ex.getResponseBody().write(b);
            ex.close();
            return;
        }
        byte[] b = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    // ---------------------------------------------------------------- answers

    static String ok(String data) {
        return "{\"ret\":0,\"msg\":" + data + ",\"extra\":\"\"}";
    }

    static String fail(int ret, String msg) {
        return "{\"ret\":" + ret + ",\"msg\":" + quote(msg) + ",\"extra\":\"\"}";
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.append('"').toString();
    }

    static String json(Object... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) {
            if (i > 0) {
                b.append(',');
            }
            b.append(quote((String) kv[i])).append(':');
            Object v = kv[i + 1];
            b.append(v instanceof String ? quote((String) v) : String.valueOf(v));
        }
        return b.append('}').toString();
    }

    static Account byToken(String token) {
        String name = token == null ? null : tokens.get(token);
        return name == null ? null : accounts.get(name);
    }

    static Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    static String loginAnswer(Account a, boolean registered) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a.name);
        return ok(json("uid", a.uid, "tokenid", token, "uname", a.name, "is_register", registered,
                "lb_title", loginNotice.getOrDefault("lb_title", ""), "lb_content", loginNotice.getOrDefault("lb_content", "")));
    }

    // index/activate: game id, channel id, imei, model, version, version code, fa, channel extra, sign
    static String activate(Request r) {
        if (!games.contains(r.field(0))) {
            return fail(1, "游戏不存在: " + r.field(0));
        }
        StringBuilder b = new StringBuilder("{\"isThirdLogin\":false,\"isThirdPayment\":false,\"isForceUpdate\":false");
        for (Map.Entry<String, Object> e : initConfig.entrySet()) {
            Object v = e.getValue();
            b.append(',').append(quote(e.getKey())).append(':').append(v instanceof String ? quote((String) v) : String.valueOf(v));
        }
        return ok(b.append('}').toString());
    }

    // user/login: account, password (RSA), game id, channel id, imei, os, version, sign
    static String login(Request r) {
        Account a = accounts.get(r.field(0));
        if (a == null || a.closed) {
            return fail(2, "帐号不存在");
        }
        if (!a.pwd.equals(r.field(1))) {
            return fail(3, "密码错误");
        }
        return loginAnswer(a, false);
    }

    // user/float_icon_login: the login code the user centre page copied to the clipboard
    static String copyLogin(Request r) {
        Account a = accounts.get(copyCodes.getOrDefault(r.field(0), ""));
        if (a == null) {
            return fail(1, "no account");
        }
        return ok(json("uname", a.name, "pwd", a.pwd));
    }

    // user_health/refresh_limit: uid (form)
    static String refreshLimit(Request r) {
        Account a = byUid(r.form.get("uid"));
        boolean limited = a != null && a.minor && !a.realNamed;
        return ok("{\"limit\":" + limited + ",\"alive\":\"true\",\"online_time_limit\":" + (a != null && a.minor ? 5400 : 0)
                + ",\"today_alive\":0,\"message\":" + quote(limited ? "根据防沉迷规定，请先完成实名认证" : "")
                + ",\"bind_idcard\":{\"is_bind\":" + (a != null && a.realNamed) + "}}");
    }

    // userExt/act_realname: real name, id card (RSA), token …; a GET (?param=game id, channel id, token) is the page of the state
    static String realName(Request r) {
        Account a = null;
        for (String f : r.fields) {
            if (byToken(f) != null) {
                a = byToken(f);
            }
        }
        if (r.method.equals("GET")) {
            return "<html><body><h1>实名认证</h1><p>" + (a == null ? "未登录" : a.name + (a.realNamed ? " 已实名" : " 未实名"))
                    + "</p></body></html>";
        }
        if (a == null) {
            return fail(1, "未登录");
        }
        String idCard = "";
        for (String f : r.fields) {
            if (f.matches("\\d{17}[\\dXx]")) {
                idCard = f;
            }
        }
        if (idCard.isEmpty()) {
            return fail(2, "身份证号错误");
        }
        a.realNamed = true;
        a.minor = Integer.parseInt(idCard.substring(6, 10)) > java.time.Year.now().getValue() - 18;
        return ok("{}");
    }

    // ---------------------------------------------------------------- decoding

    static void parseForm(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** "param" is Base64 of fields joined by ","; each field is URL-encoded, secret ones RSA-encrypted first. */
    static List<String> decodeFields(String param) {
        List<String> out = new ArrayList<>();
        String content;
        try {
            // a page's address carries param as it is, so its "+" arrives as " "
            content = new String(Base64.getDecoder().decode(param.trim().replace(' ', '+')), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            content = param;
        }
        for (String f : content.split(",", -1)) {
            String v = URLDecoder.decode(f, StandardCharsets.UTF_8);
            out.add(decrypt(v));
        }
        return out;
    }

    static String decrypt(String v) {
        if (v.length() < 160 || PRIVATE_KEY.isEmpty()) {
            return v;
        }
        try {
            PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, key);
            return new String(c.doFinal(Base64.getDecoder().decode(v)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return v;
        }
    }

    static String md5(byte[] data) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
