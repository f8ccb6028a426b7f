// Stand-in for the app's REST backend (not available): accounts, SMS codes, login and passwords.
package backend;

import static backend.Server.fail;
import static backend.Server.map;

class AccountApi {

    static Object route(Server.Req q) {
        if (q.at("POST", "auth/is-user-registered")) {
            String username = q.str("username");
            if (username == null || !username.matches("1\\d{10}")) {
                throw fail(400, "username", "手机号格式错误");
            }
            return map("is_user_registered", Store.byMobile(username) != null);
        }
        if (q.at("POST", "auth/send-sms-code")) {
            return sendCode(q);
        }
        if (q.at("POST", "member/members/register")) {
            String mobile = q.str("mobile"), password = q.str("password");
            if (mobile == null || !mobile.matches("1\\d{10}")) {
                throw fail(400, "mobile", "手机号格式错误");
            }
            if (Store.byMobile(mobile) != null) {
                throw fail(400, "mobile", "手机号已注册");
            }
            checkCode(mobile, "register", q.str("code"), "code");
            if (password == null || password.length() < 6) {
                throw fail(400, "password", "密码至少6位");
            }
            Store.sms.remove(mobile + " register");
            return map("token", Store.token(Store.register(mobile, password)));
        }
        if (q.at("POST", "auth/login")) {
            Store.Member m = Store.byMobile(String.valueOf(q.str("username")));
            if (m == null || !m.password.equals(q.str("password"))) {
                throw fail(400, "detail", "手机号或密码错误");
            }
            return map("token", Store.token(m));
        }
        if (q.at("POST", "auth/forget-password")) {
            String mobile = q.str("mobile"), password = q.str("new_password");
            Store.Member m = Store.byMobile(String.valueOf(mobile));
            if (m == null) {
                throw fail(400, "mobile", "手机号未注册");
            }
            checkCode(mobile, "forget", q.str("code"), "code");
            if (password == null || password.length() < 6) {
                throw fail(400, "new_password", "密码至少6位");
            }
            Store.sms.remove(mobile + " forget");
            m.password = password;
            return map("detail", "密码已重置");
        }
        if (q.at("POST", "auth/change-password")) {
            Store.Member m = q.me();
            String password = q.str("new_password");
            if (!m.password.equals(q.str("old_password"))) {
                throw fail(400, "old_password", "原密码错误");
            }
            if (password == null || password.length() < 6) {
                throw fail(400, "new_password", "密码至少6位");
            }
            m.password = password;
            return map("detail", "密码已修改");
        }
        if (q.at("POST", "member/members/change-mobile")) {
            Store.Member m = q.me();
            String mobile = q.str("new_mobile");
            if (mobile == null || !mobile.matches("1\\d{10}") || Store.byMobile(mobile) != null) {
                throw fail(400, "new_mobile", "手机号不可用");
            }
            checkCode(mobile, "transfer", q.str("code"), "code");
            Store.sms.remove(mobile + " transfer");
            m.mobile = mobile;
            return Store.full(m, m);
        }
        return null;
    }

    /** Stands in for the SMS gateway: the code goes to the server's log. */
    private static Object sendCode(Server.Req q) {
        String mobile = q.str("mobile"), context = String.valueOf(q.str("context"));
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw fail(400, "mobile", "手机号格式错误");
        }
        boolean registered = Store.byMobile(mobile) != null;
        if (context.equals("register") || context.equals("transfer")) {
            if (context.equals("transfer")) {
                q.me();
            }
            if (registered) {
                throw fail(400, "mobile", "手机号已注册");
            }
        } else if (context.equals("forget")) {
            if (!registered) {
                throw fail(400, "mobile", "手机号未注册");
            }
        } else {
            throw fail(400, "context", "未知的验证码用途");
        }
        String code = Store.random("0123456789", 6);
        Store.sms.put(mobile + " " + context, code);
        System.out.println("[sms] " + mobile + " " + context + " " + code);
        return map("detail", "短信已发送");
    }

    private static void checkCode(String mobile, String context, String code, String field) {
        if (code == null || !code.equals(Store.sms.get(mobile + " " + context))) {
            throw fail(400, field, "验证码错误");
        }
    }
}
