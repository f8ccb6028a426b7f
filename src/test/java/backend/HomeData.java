package backend;

/**
 * Test data for the home map and the shake game: members' locations, profile values and draws,
 * read and set directly in the replacement server's store.
 */
public class HomeData {

    public static void locate(String token, double latitude, double longitude) {
        Members.member(token).latitude = latitude;
        Members.member(token).longitude = longitude;
    }

    public static Double latitude(String token) {
        return Members.member(token).latitude;
    }

    /** A profile value: age, province, star_sign, job, slogan... */
    public static void set(String token, String key, String value) {
        Members.member(token).profile.put(key, value);
    }

    public static void sharing(String token, String sharing) {
        Members.member(token).sharing = sharing;
    }

    public static void identify(String token) {
        Members.member(token).identified = true;
    }

    public static void draws(String token, int count) {
        Members.member(token).stocks.put("draw:1", count);
    }

    public static int draws(String token) {
        // Unboxes the stored count, so call draws(token, count) first. A member whose count was
        // never set makes this throw.
        return Members.member(token).stocks.get("draw:1");
    }

    public static boolean follows(String token, String other) {
        // The follows set holds invite codes, so the other member's token is first mapped to its
        // code.
        return Members.member(token).follows.contains(Store.tokens.get(other));
    }

    /** The ids of the member's draw logs, oldest first. */
    public static java.util.List<String> logs(String token) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (Store.DrawLog log : Store.drawLogs) {
            // Logs are matched by the owner's invite code, not by token.
            if (log.owner.equals(Store.tokens.get(token))) {
                ids.add(log.id);
            }
        }
        return ids;
    }

    /** A draw made by the member through the server, as the game's shake sends it. */
    public static void draw(String token, String gender) {
        Server.Req q = new Server.Req();
        q.method = "POST";
        q.path = "member/members/lonely-planet-draw";
        q.member = Members.member(token);
        q.body.addProperty("gender", gender);
        // The route runs in this thread rather than over HTTP. It holds the Store.class lock that
        // the other data helpers take around store changes.
        synchronized (Store.class) {
            MallApi.route(q);
        }
    }
}
