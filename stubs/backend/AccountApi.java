// Stand-in for the app's REST backend (not available): accounts, SMS codes, login and passwords.
package backend;

import static backend.Server.fail;
import static backend.Server.map;

class AccountApi {

    static Object route(Server.Req q) {
        if (q.at("POST", "auth/is-user-registered")) {
            String username = q.str("username");
            if (!username.matches("1\\d{10}")) {
                throw fail(400, "username", "手机号格式错误");
            }
            return map("is_user_registered", Store.byMobile(username) != null);
        }
        if (q.at("POST", "auth/send-sms-code")) {
            return sendCode(q);
        }
        if (q.at("POST", "member/members/register")) {
            String mobile = q.str("mobile");
            if (Store.byMobile(mobile) != null) {
                throw fail(400, "mobile", "手机号已注册");
            }
            checkCode(mobile, "register", q.str("code"));
            Store.register(mobile, q.str("password"));
            return map();
        }
        if (q.at("POST", "auth/login")) {
            Store.Member m = Store.byMobile(q.str("username"));
            if (m == null || !m.password.equals(q.str("password"))) {
                throw fail(400, "detail", "手机号或密码错误");
            }
            return map("token", Store.token(m));
        }
        if (q.at("POST", "auth/forget-password")) {
            String mobile = q.str("mobile");
            Store.Member m = Store.byMobile(mobile);
            if (m == null) {
                throw fail(400, "mobile", "手机号未注册");
            }
            checkCode(mobile, "forget", q.str("code"));
            m.password = q.str("new_password");
            return map();
        }
        if (q.at("POST", "auth/change-password")) {
            Store.Member m = q.me();
            String password = q.str("new_password");
            if (!m.password.equals(q.str("old_password"))) {
                throw fail(400, "old_password", "原密码错误");
            }
            if (password.length() < 6) {
                throw fail(400, "new_password", "密码至少6位");
            }
            m.password = password;
            return map();
        }
        if (q.at("POST", "member/members/change-mobile")) {
            Store.Member m = q.me();
            String mobile = q.str("new_mobile");
            if (Store.byMobile(mobile) != null) {
                throw fail(400, "new_mobile", "手机号已注册");
            }
            checkCode(mobile, "transfer", q.str("code"));
            m.mobile = mobile;
            return map();
        }
        return null;
    }

    /** Stands in for the SMS gateway: the code goes to the server's log. */
    private static Object sendCode(Server.Req q) {
        String mobile = q.str("mobile"), context = q.str("context");
        if (!mobile.matches("1\\d{10}")) {
            throw fail(400, "mobile", "手机号格式错误");
        }
        boolean registered = Store.byMobile(mobile) != null;
        if (context.equals("forget")) {
            if (!registered) {
                throw fail(400, "mobile", "手机号未注册");
            }
        } else {
            if (context.equals("transfer")) {
                q.me();
            }
            if (registered) {
                throw fail(400, "mobile", "手机号已注册");
            }
        }
        String code = Store.random("0123456789", 6);
        Store.sms.put(mobile + " " + context, code);
        System.out.println("[sms] " + mobile + " " + context + " " + code);
        return map();
    }

    /** A code is good for one use. */
    private static void checkCode(String mobile, String context, String code) {
        if (!code.equals(Store.sms.get(mobile + " " + context))) {
            throw fail(400, "code", "验证码错误");
        }
        Store.sms.remove(mobile + " " + context);
    }
}
