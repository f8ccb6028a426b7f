// Stand-in for the app's REST backend (not available): the one in-memory store, member views and charm.
package backend;

import com.avos.avoscloud.im.v2.AVIMStore;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static backend.Server.map;
import static backend.Server.now;

class Store {

    static final String[] PROFILE_KEYS = {"nickname", "gender", "avatar", "school", "education", "job", "slogan",
            "love_state", "star_sign", "birthday", "age", "hometown", "hometown_adcode"};
    /** Charm needed for the levels "1".."5" (shown K1, K2, K3, K4, DK). */
    static final int[] LEVELS = {0, 100, 300, 600, 1000};
    static final String[] LEVEL_NAMES = {"K1", "K2", "K3", "K4", "DK"};
    static final Random RANDOM = new Random();

    static class Member {
        String code, mobile, password, sharing = "enable";
        long registered = now();
        boolean identified;
        Double latitude, longitude;
        int charm;
        final Map<String, String> profile = new HashMap<>();
        final List<String> tags = new ArrayList<>();
        final Set<String> follows = new LinkedHashSet<>();
        final Map<String, Long> blocked = new LinkedHashMap<>();
        /** Item stocks by "slug:is_bind", e.g. "draw:1", "love:0". */
        final Map<String, Integer> stocks = new HashMap<>();
        final List<Map<String, Object>> charmLogs = new ArrayList<>(), rankLogs = new ArrayList<>();
        /** Times of the counted actions by task slug; awarded units by task and period. */
        final Map<String, List<Long>> events = new HashMap<>();
        final Map<String, Integer> awarded = new HashMap<>();

        String profileValue(String key) {
            String v = profile.get(key);
            return v == null ? "" : v;
        }
    }

    static class Party {
        String id, owner, status = "start", conversation;
        final Map<String, String> fields = new HashMap<>();
        final List<Map<String, String>> images = new ArrayList<>();
        final List<String> members = new ArrayList<>();
        final Set<String> collectors = new LinkedHashSet<>();

        int total() {
            return Integer.parseInt(fields.get("total_count"));
        }
    }

    static class Moment {
        String id, author, content;
        long created = now();
        final List<Map<String, String>> photos = new ArrayList<>();
        final Map<String, Long> likes = new LinkedHashMap<>();
        final List<Map<String, String>> comments = new ArrayList<>();
    }

    static class Note {
        String id, to, from, type, targetId, state = "", partyId, partyTitle, content;
        long created = now();
    }

    static class DrawLog {
        String id, owner, related;
        List<Map<String, Object>> items;
        long time = now();
    }

    static final Map<String, Member> members = new LinkedHashMap<>();
    static final Map<String, String> tokens = new HashMap<>();
    /** SMS codes by mobile + " " + context. */
    static final Map<String, String> sms = new HashMap<>();
    /** Certification page ids by member. */
    static final Map<String, String> certify = new HashMap<>();
    static final Map<String, Party> parties = new LinkedHashMap<>();
    static final Map<String, Moment> moments = new LinkedHashMap<>();
    static final Map<String, Note> notes = new LinkedHashMap<>();
    static final List<DrawLog> drawLogs = new ArrayList<>();
    static final List<Map<String, Object>> vouchers = new ArrayList<>();
    static final List<Map<String, Object>> feedback = new ArrayList<>();
    static int seq;

    static synchronized void clear() {
        members.clear();
        tokens.clear();
        sms.clear();
        certify.clear();
        parties.clear();
        moments.clear();
        notes.clear();
        drawLogs.clear();
        vouchers.clear();
        feedback.clear();
        seq = 0;
        AVIMStore.clear();
    }

    static String id() {
        return String.valueOf(++seq);
    }

    static String random(String alphabet, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(alphabet.charAt(RANDOM.nextInt(alphabet.length())));
        }
        return s.toString();
    }

    static Member member(String code) {
        Member m = members.get(code);
        if (m == null) {
            throw Server.fail(404, "detail", "用户不存在");
        }
        return m;
    }

    static Member byMobile(String mobile) {
        for (Member m : members.values()) {
            if (m.mobile.equals(mobile)) {
                return m;
            }
        }
        return null;
    }

    /** A new member starts with 5 draws and 3 loves (the mall's welcome stock) and level K1. */
    static Member register(String mobile, String password) {
        Member m = new Member();
        do {
            m.code = random("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (members.containsKey(m.code));
        m.mobile = mobile;
        m.password = password;
        members.put(m.code, m);
        m.stocks.put("draw:1", 5);
        m.stocks.put("love:0", 3);
        vouchers.add(map("id", id(), "owner", m.code, "slug", "love", "amount", "3", "created_time", String.valueOf(now()),
                "title", "新人礼包", "direction", "1", "note", "注册赠送", "is_bind", false, "sort", "misc", "charm", "0"));
        rank(m, 1);
        return m;
    }

    static String token(Member m) {
        String token = random("0123456789abcdef", 40);
        tokens.put(token, m.code);
        return token;
    }

    static void event(Member m, String slug) {
        if (!m.events.containsKey(slug)) {
            m.events.put(slug, new ArrayList<Long>());
        }
        m.events.get(slug).add(now());
        MallApi.award(m);
    }

    static int level(int charm) {
        int level = 1;
        while (level < LEVELS.length && charm >= LEVELS[level]) {
            level++;
        }
        return level;
    }

    /** A charm log entry, and a rank log for each level the new total reaches. */
    static void addCharm(Member m, int delta, String note, String source) {
        int before = level(m.charm);
        m.charm += delta;
        m.charmLogs.add(map("delta", String.valueOf(delta), "created_time", String.valueOf(now()), "note", note,
                "total", String.valueOf(m.charm), "source", source));
        for (int l = before + 1; l <= level(m.charm); l++) {
            rank(m, l);
        }
    }

    /** The rank log entry for reaching the level (1..5). */
    private static void rank(Member m, int level) {
        m.rankLogs.add(map("title", "达到" + LEVEL_NAMES[level - 1], "created_time", String.valueOf(now()),
                "detail", map("name", LEVEL_NAMES[level - 1], "threshold", String.valueOf(LEVELS[level - 1]))));
    }

    static void notify(Member to, Member from, String type, String targetId, Party party, String content) {
        if (to == from) {
            return;
        }
        Note n = new Note();
        n.id = id();
        n.to = to.code;
        n.from = from.code;
        n.type = type;
        n.targetId = targetId;
        n.content = content;
        if (party != null) {
            n.partyId = party.id;
            n.partyTitle = party.fields.get("title");
            n.state = "pending";
        }
        notes.put(n.id, n);
    }

    static boolean blocks(Member a, Member b) {
        return a.blocked.containsKey(b.code) || b.blocked.containsKey(a.code);
    }

    static String relationship(Member viewer, Member m) {
        if (viewer == m) {
            return "self";
        }
        if (viewer.blocked.containsKey(m.code)) {
            return "block";
        }
        boolean followee = viewer.follows.contains(m.code), follower = m.follows.contains(viewer.code);
        return followee && follower ? "friend" : followee ? "followee" : follower ? "follower" : "unrelated";
    }

    static List<Member> followers(Member m) {
        List<Member> out = new ArrayList<>();
        for (Member other : members.values()) {
            if (other.follows.contains(m.code)) {
                out.add(other);
            }
        }
        return out;
    }

    static double km(Member a, Member b) {
        double la1 = Math.toRadians(a.latitude), la2 = Math.toRadians(b.latitude);
        double dLa = la2 - la1, dLo = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    static String distance(Member viewer, Member m) {
        if (viewer.latitude == null || m.latitude == null) {
            return "";
        }
        return String.format("%.1fkm", km(viewer, m));
    }

    static Map<String, Object> profile(Member m) {
        Map<String, Object> p = new LinkedHashMap<>();
        for (String key : PROFILE_KEYS) {
            p.put(key, m.profileValue(key));
        }
        p.put("hometown_detail", map("province", m.profileValue("province"), "city", m.profileValue("city")));
        int level = level(m.charm);
        p.put("charm", String.valueOf(m.charm));
        p.put("charm_level", String.valueOf(level));
        int from = LEVELS[level - 1], to = level < LEVELS.length ? LEVELS[level] : from;
        p.put("charm_level_next", map("difference", String.valueOf(Math.max(0, to - m.charm)),
                "progress", to == from ? 1f : (float) (m.charm - from) / (to - from),
                "next_level", String.valueOf(Math.min(level + 1, LEVELS.length))));
        return p;
    }

    /** The MemberBean shape, used wherever another member is embedded. */
    static Map<String, Object> brief(Member m) {
        return map("is_identified", m.identified, "invite_code", m.code, "profile", profile(m));
    }

    /** The ProfileBean shape, relative to the viewer. */
    static Map<String, Object> full(Member m, Member viewer) {
        Map<String, Object> out = brief(m);
        int friends = 0;
        for (String code : m.follows) {
            if (members.get(code).follows.contains(m.code)) {
                friends++;
            }
        }
        List<Object> tags = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (String pk : m.tags) {
            tags.add(map("name", tagName(pk), "pk", pk));
            names.add(tagName(pk));
        }
        out.put("register_time", String.valueOf(m.registered));
        out.put("mobile", m == viewer ? m.mobile : "");
        out.put("followers_count", String.valueOf(followers(m).size()));
        out.put("followees_count", String.valueOf(m.follows.size()));
        out.put("friends_count", String.valueOf(friends));
        out.put("relationship", relationship(viewer, m));
        out.put("can_send_message", m != viewer && !blocks(m, viewer));
        out.put("tags", tags);
        out.put("tags_list", names);
        out.put("location", m.latitude == null ? null : map("latitude", m.latitude, "longitude", m.longitude));
        out.put("distance", distance(viewer, m));
        out.put("invite_link", Server.url + "/share/member/" + m.code);
        return out;
    }

    static String tagName(String pk) {
        for (JsonElement group : Server.data("tags.json").getAsJsonArray()) {
            for (JsonElement tag : group.getAsJsonObject().getAsJsonArray("tags")) {
                if (tag.getAsJsonObject().get("pk").getAsString().equals(pk)) {
                    return tag.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return null;
    }
}
