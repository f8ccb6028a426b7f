package backend;

/**
 * Test data: members made directly in the replacement server's store, and the SMS codes it has
 * logged.
 */
public class Members {

    /** A registered member (password "secret1") with a nickname and gender; returns its token. */
    public static String create(String mobile, String nickname, String gender) {
        Store.Member member = Store.register(mobile, "secret1");
        member.profile.put("nickname", nickname);
        member.profile.put("gender", gender);
        return Store.token(member);
    }

    /** The member's invite_code, its id everywhere. */
    public static String code(String token) {
        return Store.tokens.get(token);
    }

    public static String smsCode(String mobile, String context) {
        return Store.sms.get(mobile + " " + context);
    }
}
