package com.elnorix.standin;

import static com.elnorix.standin.Backend.byToken;
import static com.elnorix.standin.Backend.fail;
import static com.elnorix.standin.Backend.json;
import static com.elnorix.standin.Backend.ok;

import java.util.Random;

/** The stand-in backend's answers for the user centre's paths. */
class UserCenterRoutes {
    private static final Random random = new Random();

    static void install() {
        // game id, channel id, token, sign
        Backend.route("userExt/info", r -> {
            Backend.Account a = byToken(r.field(2));
            return a == null ? fail(1, "未登录") : ok(json("uname", a.name, "mail", a.mail, "phone", a.phone,
                    "bMailBind", !a.mail.isEmpty(), "bPhoneBind", !a.phone.isEmpty()));
        });
        // account, password (RSA), mail (RSA)
        Backend.route("user/mail_bind", r -> {
            Backend.Account a = Backend.accounts.get(r.field(0));
            if (a == null || !a.pwd.equals(r.field(1))) {
                return fail(-9, "密码错误");
            }
            if (!r.field(2).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail(1, "邮箱格式不正确");
            }
            if (!a.mail.isEmpty()) {
                return fail(-8, "该账号已绑定邮箱");
            }
            if (Backend.accounts.values().stream().anyMatch(o -> o.mail.equals(r.field(2)))) {
                return fail(-7, "该邮箱已被绑定");
            }
            a.mail = r.field(2);
            return ok("{}");
        });
        // game id, channel id, token, account (RSA), password (RSA), sign
        Backend.route("user/close", r -> {
            Backend.Account a = byToken(r.field(2));
            if (a == null || !a.name.equals(r.field(3))) {
                return fail(-2, "只能注销当前登录的帐号");
            }
            if (!a.pwd.equals(r.field(4))) {
                return fail(-9, "密码错误");
            }
            a.closed = true;
            Backend.tokens.values().removeIf(a.name::equals);
            return ok("{}");
        });
        // game id, channel id, token, sign
        Backend.route("userExt/unMail", r -> {
            Backend.Account a = byToken(r.field(2));
            if (a == null || a.mail.isEmpty()) {
                return fail(1, a == null ? "未登录" : "未绑定邮箱");
            }
            a.mail = "";
            return ok("{}");
        });
        // game id, channel id, token, sign: the code goes to the bound phone
        Backend.route("userExt/unPhone2", r -> {
            Backend.Account a = byToken(r.field(2));
            if (a == null || a.phone.isEmpty()) {
                return fail(-11, a == null ? "未登录" : "未绑定手机");
            }
            return send(a.phone);
        });
        // game id, channel id, token, code
        Backend.route("userExt/unPhoneVerify", r -> {
            Backend.Account a = byToken(r.field(2));
            if (a == null || a.phone.isEmpty() || !r.field(3).equals(Backend.codes.get(a.phone))) {
                return fail(-11, "验证码错误");
            }
            Backend.codes.remove(a.phone);
            a.phone = "";
            return ok("{}");
        });
        // game id, channel id, token, phone (RSA), sign
        Backend.route("userExt/bind_phone_pin", r -> byToken(r.field(2)) == null ? fail(1, "未登录") : send(r.field(3)));
        // game id, channel id, token, phone (RSA), code
        Backend.route("userExt/act_bind_phone", r -> {
            Backend.Account a = byToken(r.field(2));
            if (a == null || !r.field(4).equals(Backend.codes.get(r.field(3)))) {
                return fail(2, "验证码错误");
            }
            Backend.codes.remove(r.field(3));
            a.phone = r.field(3);
            return ok("{}");
        });
    }

    /** "Sends" a code to a phone: tests read it from Backend.codes. */
    static String send(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return fail(-2, "手机号错误");
        }
        Backend.codes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        return ok("{}");
    }
}
