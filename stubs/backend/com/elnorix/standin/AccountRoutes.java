package com.elnorix.standin;

import static com.elnorix.standin.Backend.accounts;
import static com.elnorix.standin.Backend.codes;
import static com.elnorix.standin.Backend.fail;
import static com.elnorix.standin.Backend.ok;

import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** The stand-in backend's answers for registration, passwords and mobile binding. */
class AccountRoutes {
    /** Tokens user/verify_pin hands out, by token: the phone it checked. */
    static final Map<String, String> phoneTokens = new ConcurrentHashMap<>();
    private static final Random random = new Random();

    static void install() {
        Backend.route("user/register", AccountRoutes::register);
        Backend.route("user/get_pin2", AccountRoutes::registerPin);
        Backend.route("user/verify_pin", AccountRoutes::verifyPin);
        Backend.route("user/phone_register", AccountRoutes::phoneRegister);
        Backend.route("user/pwd_getback2", AccountRoutes::findPassword);
        Backend.route("user/pwd_change", AccountRoutes::changePassword);
        Backend.route("user/phone_bind2", AccountRoutes::bindPin);
        Backend.route("user/phone_bind_verify", AccountRoutes::bindVerify);
    }

    /** Makes up a six-digit code, keeps it for the phone (or mail) and returns it. */
    static String send(String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(to, code);
        return code;
    }

    static Backend.Account byPhone(String phone) {
        for (Backend.Account a : accounts.values()) {
            if (a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    static boolean goodPassword(String pwd) {
        return pwd.matches("[A-Za-z0-9]{6,15}");
    }

    // user/register: account (RSA, empty: the backend names it), password (RSA), game id, channel id, imei, os, version, sign
    static String register(Backend.Request r) {
        String name = r.field(0);
        if (!name.isEmpty() && accounts.containsKey(name)) {
            return fail(-4, "USER_EXISTS");
        }
        if (!goodPassword(r.field(1))) {
            return fail(-4, "密码须为6-15位字母或数字");
        }
        for (int n = accounts.size() + 1; name.isEmpty() || accounts.containsKey(name); n++) {
            name = "ks" + (100000 + n);
        }
        return Backend.loginAnswer(Backend.addAccount(name, r.field(1)), true);
    }

    // user/get_pin2: game id, channel id, phone (RSA), "register"
    static String registerPin(Backend.Request r) {
        String phone = r.field(2);
        if (byPhone(phone) != null) {
            return fail(-4, "该手机号已注册");
        }
        send(phone);
        return ok("{}");
    }

    // user/verify_pin: phone (RSA), "register", code
    static String verifyPin(Backend.Request r) {
        String phone = r.field(0);
        if (!r.field(2).equals(codes.get(phone))) {
            return fail(-4, "验证码错误");
        }
        codes.remove(phone);
        String token = UUID.randomUUID().toString().replace("-", "");
        phoneTokens.put(token, phone);
        return ok(Backend.json("token", token));
    }

    // user/phone_register: phone (RSA), password (RSA), game id, channel id, imei, os, version, token of verify_pin
    static String phoneRegister(Backend.Request r) {
        String phone = r.field(0);
        if (!phone.equals(phoneTokens.remove(r.field(7)))) {
            return fail(-4, "手机验证已失效，请重新获取验证码");
        }
        if (accounts.containsKey(phone) || byPhone(phone) != null) {
            return fail(-4, "该手机号已注册");
        }
        if (!goodPassword(r.field(1))) {
            return fail(-4, "密码须为6-15位字母或数字");
        }
        Backend.Account a = Backend.addAccount(phone, r.field(1));
        a.phone = phone;
        return Backend.loginAnswer(a, true);
    }

    // user/pwd_getback2: game id, channel id, account (RSA), mail or phone (RSA), "mail" | "phone"
    static String findPassword(Backend.Request r) {
        Backend.Account a = accounts.get(r.field(2));
        String contact = r.field(3);
        if (a == null) {
            return fail(-1, "帐号不存在");
        }
        if (r.field(4).equals("mail") ? !a.mail.equals(contact) : !a.phone.equals(contact)) {
            return fail(r.field(4).equals("mail") ? -10 : -11, "联系方式与帐号绑定的不符");
        }
        a.pwd = send(contact);
        return ok("{}");
    }

    // user/pwd_change: account, old password, new password (all RSA), sign
    static String changePassword(Backend.Request r) {
        Backend.Account a = accounts.get(r.field(0));
        if (a == null) {
            return fail(-1, "帐号不存在");
        }
        if (!a.pwd.equals(r.field(1))) {
            return fail(-9, "原密码错误");
        }
        if (!goodPassword(r.field(2))) {
            return fail(-2, "新密码格式错误");
        }
        a.pwd = r.field(2);
        return ok("{}");
    }

    // user/phone_bind2: game id, channel id, account, password, phone (RSA), sign
    static String bindPin(Backend.Request r) {
        Backend.Account a = accounts.get(r.field(2));
        String phone = r.field(4);
        if (a == null) {
            return fail(-1, "帐号不存在");
        }
        if (!a.pwd.equals(r.field(3))) {
            return fail(-9, "密码错误");
        }
        if (!a.phone.isEmpty()) {
            return fail(-8, "帐号已绑定手机");
        }
        if (byPhone(phone) != null) {
            return fail(-7, "手机已绑定其他帐号");
        }
        send(phone);
        return ok("{}");
    }

    // user/phone_bind_verify: account, phone, code (RSA), sign
    static String bindVerify(Backend.Request r) {
        Backend.Account a = accounts.get(r.field(0));
        String phone = r.field(1);
        if (a == null || !a.phone.isEmpty() || byPhone(phone) != null || !r.field(2).equals(codes.get(phone))) {
            return fail(-1, "验证码错误");
        }
        codes.remove(phone);
        a.phone = phone;
        return ok("{}");
    }
}
