// Stand-in for the app's REST backend (not available): parties ("activities"), their members, invitations and group chats.
package backend;

import com.avos.avoscloud.im.v2.AVIMStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Server.fail;
import static backend.Server.map;

class PartyApi {

    static final String[] FIELDS = {"title", "type", "fee", "line_way", "way", "tel", "tel_status", "location",
            "longitude", "latitude", "start_time", "end_time", "info", "cover", "total_count"};

    static Object route(Server.Req q) {
        if (q.at("POST", "activity/activity-main")) {
            return create(q, q.me());
        }
        if (q.at("GET", "activity/activity-main/detail-list")) {
            return list(q, q.me());
        }
        if (q.at("GET", "activity/activity-participate/my-participate") || q.at("GET", "activity/activity-participate/someone")) {
            Store.Member me = q.me();
            String code = q.path.endsWith("someone") ? q.q("invite_code") : me.code;
            List<Object> out = new ArrayList<>();
            for (Store.Party p : Store.parties.values()) {
                boolean owner = p.owner.equals(code);
                if (p.members.contains(code) && (q.q("status").equals("1") ? owner : !q.q("status").equals("2") || !owner)) {
                    out.add(0, view(p, me));
                }
            }
            return q.page(out);
        }
        if (!q.path.startsWith("activity/activity-main/")) {
            return null;
        }
        Store.Member me = q.me();
        if (q.at("GET", "activity/activity-main/*/detail")) {
            return view(party(q.id), me);
        }
        if (q.at("GET", "activity/activity-main/*/recommend")) {
            List<Object> out = new ArrayList<>();
            for (Store.Party p : Store.parties.values()) {
                if (!p.id.equals(q.id) && status(p).equals("start")) {
                    out.add(0, view(p, me));
                }
            }
            return out.subList(0, Math.min(4, out.size()));
        }
        if (q.at("POST", "activity/activity-main/*/add-collection") || q.at("POST", "activity/activity-main/*/delete-collection")) {
            Store.Party p = party(q.id);
            if (q.path.endsWith("add-collection")) {
                p.collectors.add(me.code);
            } else {
                p.collectors.remove(me.code);
            }
            return map();
        }
        if (q.at("POST", "activity/activity-main/*/join")) {
            Store.Party p = party(q.id);
            if (p.members.contains(me.code)) {
                throw fail(400, "detail", "你已加入该活动");
            }
            if (!status(p).equals("start")) {
                throw fail(400, "detail", "活动不在招募中");
            }
            if (p.fields.get("way").equals("needed")) {
                Store.notify(Store.members.get(p.owner), me, "activity_join", p.id, p, "申请加入活动");
                return map("status", "2");
            }
            add(p, me.code);
            AVIMStore.addMembers(p.conversation, Collections.singletonList(me.code));
            return map("status", "1");
        }
        if (q.at("POST", "activity/activity-main/*/quit-activity")) {
            Store.Party p = party(q.id);
            if (p.owner.equals(me.code)) {
                throw fail(400, "detail", "发起人不能退出活动");
            }
            if (!p.members.remove(me.code)) {
                throw fail(400, "detail", "你未加入该活动");
            }
            AVIMStore.removeMembers(p.conversation, Collections.singletonList(me.code));
            return map();
        }
        if (q.at("POST", "activity/activity-main/*/delete-activity")) {
            Store.parties.remove(owned(q.id, me).id);
            return new Server.Reply(204, "");
        }
        if (q.at("POST", "activity/activity-main/*/reset-info")) {
            Store.Party p = owned(q.id, me);
            String status = q.str("status");
            if (status != null) {
                if (!(status.equals("ready") && status(p).equals("start")
                        || status.equals("start") && status(p).equals("ready") && p.members.size() < p.total())) {
                    throw fail(400, "status", "不能设为该状态");
                }
                p.status = status;
            }
            for (String key : new String[]{"cover", "info"}) {
                if (q.str(key) != null) {
                    p.fields.put(key, q.str(key));
                }
            }
            return view(p, me);
        }
        if (q.at("POST", "activity/activity-main/*/modify-image")) {
            Store.Party p = owned(q.id, me);
            List<String> removed = q.list("del_images");
            for (int i = p.images.size() - 1; i >= 0; i--) {
                if (removed.contains(p.images.get(i).get("image"))) {
                    p.images.remove(i);
                }
            }
            addImages(p, q.list("add_images"));
            return map();
        }
        if (q.at("GET", "activity/activity-main/*/members")) {
            List<Object> out = new ArrayList<>();
            for (String code : party(q.id).members) {
                if (!(q.q("exclude_me").equals("1") && code.equals(me.code))) {
                    out.add(Store.brief(Store.members.get(code)));
                }
            }
            return q.page(out);
        }
        if (q.at("POST", "activity/activity-main/*/kick")) {
            Store.Party p = party(q.id);
            String code = String.valueOf(q.str("invite_code"));
            if (!p.owner.equals(me.code)) {
                throw fail(403, "detail", "只有发起人可以踢人");
            }
            if (code.equals(me.code) || !p.members.remove(code)) {
                throw fail(403, "detail", "该成员不在活动中");
            }
            AVIMStore.removeMembers(p.conversation, Collections.singletonList(code));
            return map();
        }
        if (q.at("POST", "activity/activity-main/*/invite")) {
            Store.Party p = party(q.id);
            if (!p.members.contains(me.code)) {
                throw fail(403, "detail", "只有活动成员可以邀请");
            }
            for (String code : q.list("invite_codes")) {
                if (!p.members.contains(code)) {
                    Store.notify(Store.member(code), me, "activity_invite", p.id, p, "邀请你参加活动");
                    Store.event(me, "activity_invite");
                }
            }
            return map();
        }
        if (q.at("POST", "activity/activity-main/*/agree-join") || q.at("POST", "activity/activity-main/*/agree-invite")) {
            Store.Party p = party(q.id);
            boolean join = q.path.endsWith("agree-join");
            Store.Note n = Store.notes.get(String.valueOf(q.str("notification_id")));
            if (n == null || !n.to.equals(me.code) || !n.type.equals(join ? "activity_join" : "activity_invite")
                    || !p.id.equals(n.partyId) || !n.state.equals("pending")) {
                throw fail(403, "detail", "无效的通知");
            }
            if (!status(p).equals("start")) {
                throw fail(403, "detail", "活动不在招募中");
            }
            n.state = "success";
            add(p, join ? n.from : me.code);
            return view(p, me);
        }
        return null;
    }

    private static Object create(Server.Req q, Store.Member me) {
        Store.Party p = new Store.Party();
        for (String key : FIELDS) {
            p.fields.put(key, q.str(key) == null ? "" : q.str(key));
        }
        if (p.fields.get("title").trim().isEmpty()) {
            throw fail(400, "title", "请填写活动标题");
        }
        if (p.fields.get("location").trim().isEmpty()) {
            throw fail(400, "location", "请填写活动地点");
        }
        if (!p.fields.get("start_time").matches("\\d+")) {
            throw fail(400, "start_time", "开始时间无效");
        }
        if (!p.fields.get("end_time").matches("\\d+") || Long.parseLong(p.fields.get("end_time")) <= Long.parseLong(p.fields.get("start_time"))) {
            throw fail(400, "end_time", "结束时间须晚于开始时间");
        }
        if (!p.fields.get("total_count").matches("\\d{1,4}") || p.total() < 2) {
            throw fail(400, "total_count", "人数至少为2人");
        }
        p.fields.put("create_time", String.valueOf(Server.now()));
        addImages(p, q.list("image"));
        p.id = Store.id();
        p.owner = me.code;
        p.members.add(me.code);
        p.conversation = AVIMStore.createConversation(me.code, new ArrayList<>(Collections.singletonList(me.code)),
                p.fields.get("title"), Collections.<String, Object>singletonMap("group", p.id));
        Store.parties.put(p.id, p);
        Store.event(me, "activity_create");
        return new Server.Reply(201, view(p, me));
    }

    /** status "1" nearby, "2" by the organiser's charm, "3" organised by members the caller follows; gender is the organiser's. */
    private static Object list(Server.Req q, final Store.Member me) {
        List<Store.Party> found = new ArrayList<>();
        for (Store.Party p : Store.parties.values()) {
            Store.Member owner = Store.members.get(p.owner);
            if ((q.q("gender").isEmpty() || q.q("gender").equals(owner.profileValue("gender")))
                    && (!q.q("status").equals("3") || me.follows.contains(p.owner))
                    && (!q.q("status").equals("1") || !p.fields.get("latitude").isEmpty())) {
                found.add(0, p);
            }
        }
        if (q.q("status").equals("2")) {
            Collections.sort(found, new Comparator<Store.Party>() {
                @Override
                public int compare(Store.Party a, Store.Party b) {
                    return Store.members.get(b.owner).charm - Store.members.get(a.owner).charm;
                }
            });
        } else if (q.q("status").equals("1") && me.latitude != null) {
            Collections.sort(found, new Comparator<Store.Party>() {
                @Override
                public int compare(Store.Party a, Store.Party b) {
                    return Double.compare(km(me, a), km(me, b));
                }
            });
        }
        List<Object> out = new ArrayList<>();
        for (Store.Party p : found) {
            out.add(view(p, me));
        }
        return q.page(out);
    }

    private static double km(Store.Member me, Store.Party p) {
        Store.Member at = new Store.Member();
        at.latitude = Double.valueOf(p.fields.get("latitude"));
        at.longitude = Double.valueOf(p.fields.get("longitude"));
        return Store.km(me, at);
    }

    private static Store.Party party(String id) {
        Store.Party p = Store.parties.get(id);
        if (p == null) {
            throw fail(404, "detail", "活动不存在");
        }
        return p;
    }

    private static Store.Party owned(String id, Store.Member me) {
        Store.Party p = party(id);
        if (!p.owner.equals(me.code)) {
            throw fail(403, "detail", "只有发起人可以操作");
        }
        return p;
    }

    private static void addImages(Store.Party p, List<String> urls) {
        for (String url : urls) {
            p.images.add(Server.strings("id", Store.id(), "image", url));
        }
    }

    /** A member joins; the party is full ("ready") once everyone has joined. */
    private static void add(Store.Party p, String code) {
        if (!p.members.contains(code)) {
            p.members.add(code);
        }
        if (p.members.size() >= p.total()) {
            p.status = "ready";
        }
    }

    /** A recruiting or full party whose end time has passed is over. */
    static String status(Store.Party p) {
        boolean ended = Long.parseLong(p.fields.get("end_time")) < Server.now();
        return ended && p.status.matches("start|ready") ? "over" : p.status;
    }

    private static Map<String, Object> view(Store.Party p, Store.Member viewer) {
        Map<String, Object> out = new LinkedHashMap<String, Object>(p.fields);
        List<Object> members = new ArrayList<>();
        for (String code : p.members) {
            members.add(Store.brief(Store.members.get(code)));
        }
        out.put("id", p.id);
        out.put("status", status(p));
        out.put("joined_count", String.valueOf(p.members.size()));
        out.put("member", Store.brief(Store.members.get(p.owner)));
        out.put("members", members);
        out.put("image", p.images);
        out.put("conversation", p.conversation);
        out.put("share_url", Server.url + "/share/party/" + p.id);
        out.put("is_join", p.members.contains(viewer.code));
        out.put("is_authority", p.owner.equals(viewer.code));
        out.put("is_collection", p.collectors.contains(viewer.code));
        return out;
    }
}
