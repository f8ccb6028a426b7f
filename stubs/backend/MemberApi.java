// Stand-in for the app's REST backend (not available): members, profiles, follows, blacklist, location, charm and notifications.
package backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static backend.Server.fail;
import static backend.Server.map;

class MemberApi {

    static Object route(Server.Req q) {
        if (q.at("GET", "member/members/me")) {
            return Store.full(q.me(), q.me());
        }
        if (q.at("GET", "member/members/*/public")) {
            return Store.full(Store.member(q.id), q.me());
        }
        if (q.at("POST", "member/members/profile")) {
            return updateProfile(q, q.me());
        }
        if (q.at("GET", "member/tags/group-by-category")) {
            q.me();
            return Server.data("tags.json");
        }
        if (q.at("POST", "member/members/tags")) {
            Store.Member m = q.me();
            m.tags.clear();
            m.tags.addAll(q.list("tags"));
            return Store.full(m, m);
        }
        if (q.at("GET", "member/cities")) {
            q.me();
            return Server.data("cities.json");
        }
        if (q.at("GET", "member/jobs")) {
            q.me();
            return Server.data("jobs.json");
        }
        if (q.at("POST", "member/members/bulk-profiles")) {
            q.me();
            List<Object> out = new ArrayList<>();
            for (String code : q.list("members")) {
                out.add(Store.brief(Store.members.get(code)));
            }
            return out;
        }
        if (q.at("GET", "member/members/zhima-certify")) {
            String id = Store.random("abcdefghijklmnopqrstuvwxyz0123456789", 24);
            Store.certify.put(id, q.me().code);
            return map("url", Server.url + "/certify/" + id);
        }
        if (q.at("POST", "member/members/location")) {
            Store.Member m = q.me();
            m.latitude = Double.valueOf(q.str("latitude"));
            m.longitude = Double.valueOf(q.str("longitude"));
            return map();
        }
        if (q.at("GET", "member/members/nearest")) {
            return nearest(q, q.me());
        }
        if (q.at("GET", "member/members/location-sharing")) {
            return map("sharing", q.me().sharing);
        }
        if (q.at("POST", "member/members/location-sharing")) {
            String sharing = q.str("sharing");
            q.me().sharing = sharing;
            return map("sharing", sharing);
        }
        if (q.at("POST", "member/members/feedback")) {
            Store.feedback.add(map("member", q.me().code, "content", q.str("content")));
            return map();
        }
        if (q.at("GET", "member/members/friends") || q.at("GET", "member/members/followees") || q.at("GET", "member/members/followers")) {
            Store.Member me = q.me();
            List<Object> out = new ArrayList<>();
            for (Store.Member m : Store.members.values()) {
                boolean followee = me.follows.contains(m.code), follower = m.follows.contains(me.code);
                if (q.path.endsWith("friends") ? followee && follower : q.path.endsWith("followees") ? followee : follower) {
                    Map<String, Object> row = Store.brief(m);
                    row.put("relationship", Store.relationship(me, m));
                    out.add(row);
                }
            }
            return q.page(out);
        }
        if (q.at("POST", "member/members/*/follow") || q.at("POST", "member/members/*/unfollow")) {
            Store.Member me = q.me(), target = Store.member(q.id);
            if (q.path.endsWith("/follow")) {
                if (me.follows.add(target.code)) {
                    Store.notify(target, me, "member_follow", me.code, null, "关注了你");
                }
            } else {
                me.follows.remove(target.code);
            }
            Map<String, Object> out = Store.full(me, me);
            out.put("relationship", Store.relationship(me, target));
            return out;
        }
        if (q.at("POST", "member/members/*/block")) {
            Store.Member me = q.me(), target = Store.member(q.id);
            if (me.blocked.containsKey(target.code)) {
                throw fail(403, "detail", "已存在黑名单中");
            }
            me.blocked.put(target.code, Server.now());
            me.follows.remove(target.code);
            target.follows.remove(me.code);
            return map();
        }
        if (q.at("POST", "member/members/*/unblock")) {
            q.me().blocked.remove(q.id);
            return map();
        }
        if (q.at("GET", "member/members/blacklist")) {
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Long> e : q.me().blocked.entrySet()) {
                out.add(0, map("last_modified_time", String.valueOf(e.getValue()), "forbidden", Store.brief(Store.members.get(e.getKey()))));
            }
            return q.page(out);
        }
        if (q.at("GET", "member/members/charm-stars")) {
            q.me();
            List<Store.Member> all = new ArrayList<>(Store.members.values());
            Collections.sort(all, new Comparator<Store.Member>() {
                @Override
                public int compare(Store.Member a, Store.Member b) {
                    return b.charm - a.charm;
                }
            });
            List<Object> out = new ArrayList<>();
            for (Store.Member m : all) {
                out.add(Store.brief(m));
            }
            return q.page(out);
        }
        if (q.at("GET", "member/members/charm-rank-logs")) {
            return q.page(reversed(q.me().rankLogs));
        }
        if (q.at("GET", "member/members/charm-logs")) {
            return q.page(reversed(q.me().charmLogs));
        }
        if (q.at("GET", "member/notifications")) {
            Store.Member me = q.me();
            List<Object> out = new ArrayList<>();
            for (Store.Note n : Store.notes.values()) {
                if (n.to.equals(me.code)) {
                    out.add(0, map("id", n.id, "content", n.content, "created_time", String.valueOf(n.created),
                            "target_type", n.type, "target_id", n.targetId, "state", n.state,
                            "detail", map("activity_id", n.partyId, "activity_title", n.partyTitle),
                            "related_member", Store.brief(Store.members.get(n.from))));
                }
            }
            return q.page(out);
        }
        if (q.at("POST", "member/notifications/*/delete")) {
            Store.Note n = Store.notes.get(q.id);
            if (n == null || !n.to.equals(q.me().code)) {
                throw fail(404, "detail", "通知不存在");
            }
            Store.notes.remove(n.id);
            return new Server.Reply(204, "");
        }
        return null;
    }

    /** Any subset of the profile keys; hometown_adcode sets the hometown from the city list. */
    private static Object updateProfile(Server.Req q, Store.Member m) {
        for (String key : Store.PROFILE_KEYS) {
            String value = q.str(key);
            if (value == null) {
                continue;
            }
            if (key.equals("hometown_adcode")) {
                String[] city = city(value);
                m.profile.put("province", city[0]);
                m.profile.put("city", city[1]);
                m.profile.put("hometown", city[0] + city[1]);
            }
            m.profile.put(key, value);
        }
        MallApi.award(m);
        return Store.full(m, m);
    }

    private static String[] city(String adcode) {
        for (JsonElement province : Server.data("cities.json").getAsJsonArray()) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("child")) {
                if (city.getAsJsonObject().get("code").getAsString().equals(adcode)) {
                    return new String[]{province.getAsJsonObject().get("name").getAsString(), city.getAsJsonObject().get("name").getAsString()};
                }
            }
        }
        return null;
    }

    /** Members of the gender with a shared location, nearest first. */
    private static Object nearest(Server.Req q, final Store.Member me) {
        List<Store.Member> found = new ArrayList<>();
        for (Store.Member m : Store.members.values()) {
            if (m != me && m.latitude != null && m.sharing.equals("enable") && !Store.blocks(me, m)
                    && (q.q("gender").isEmpty() || q.q("gender").equals(m.profileValue("gender")))) {
                found.add(m);
            }
        }
        if (me.latitude != null) {
            Collections.sort(found, new Comparator<Store.Member>() {
                @Override
                public int compare(Store.Member a, Store.Member b) {
                    return Double.compare(Store.km(me, a), Store.km(me, b));
                }
            });
        }
        List<Object> out = new ArrayList<>();
        for (Store.Member m : found) {
            out.add(Store.full(m, me));
        }
        return q.page(out);
    }

    static List<Object> reversed(List<?> list) {
        List<Object> out = new ArrayList<Object>(list);
        Collections.reverse(out);
        return out;
    }
}
