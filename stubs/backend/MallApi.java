// Stand-in for the app's REST backend (not available): mall stocks and goods, tasks, the shake draw and app updates.
package backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Server.fail;
import static backend.Server.map;

class MallApi {

    /** id, sort, slug, title, award, top_limit ("0" = no cap), target_type. */
    static final String[][] TASKS = {
            {"1", "daily", "moment_create", "发布一条动态", "5", "1", "moment_create"},
            {"2", "daily", "lonely_planet_draw", "玩一次摇一摇", "5", "1", "lonely_planet_draw"},
            {"3", "daily", "activity_invite", "邀请好友参加活动", "5", "1", "misc"},
            {"4", "weekly", "activity_create", "发起一个活动", "20", "1", "activity_create"},
            {"5", "weekly", "moment_create", "发布五条动态", "20", "5", "moment_create"},
            {"6", "general", "member_profile", "完善个人资料", "30", "9", "member_profile"},
            {"7", "general", "member_invite", "邀请好友注册", "10", "0", "member_invite"}};
    static final String[] PROFILE_TASK_KEYS = {"avatar", "nickname", "gender", "age", "hometown", "job", "school", "slogan", "love_state"};
    static final String[] MATCH_ITEMS = {"age", "hometown", "star_sign", "job"};

    static Object route(Server.Req q) {
        if (q.at("GET", "mall/item-stocks/get-bind-via-slug") || q.at("GET", "mall/item-stocks/get-unbind-via-slug")) {
            String bind = q.path.endsWith("get-bind-via-slug") ? "1" : "0";
            Integer amount = q.me().stocks.get(q.q("slug") + ":" + bind);
            return map("amount", String.valueOf(amount == null ? 0 : amount));
        }
        if (q.at("GET", "mall/item-vouchers")) {
            Store.Member me = q.me();
            List<String> sorts = Arrays.asList(q.q("sort").split("\\|"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> v : Store.vouchers) {
                if (v.get("owner").equals(me.code) && v.get("slug").equals(q.q("slug")) && sorts.contains(v.get("sort"))
                        && v.get("is_bind").equals(q.q("is_bind").equals("1"))
                        && (q.q("direction").isEmpty() || v.get("direction").equals(q.q("direction")))) {
                    Map<String, Object> view = new LinkedHashMap<>(v);
                    view.keySet().removeAll(Arrays.asList("owner", "slug", "related"));
                    view.put("related_member", v.get("related") == null ? null : Store.brief(Store.members.get((String) v.get("related"))));
                    out.add(0, view);
                }
            }
            return q.page(out);
        }
        if (q.at("GET", "mall/goods")) {
            q.me();
            List<JsonElement> goods = new ArrayList<>();
            for (JsonElement g : Server.data("goods.json").getAsJsonArray()) {
                goods.add(g);
            }
            return q.page(goods);
        }
        if (q.at("GET", "mission/tasks/group-by-sort")) {
            Store.Member me = q.me();
            award(me);
            List<Object> groups = new ArrayList<>();
            for (String sort : new String[]{"daily", "general", "weekly"}) {
                List<Object> tasks = new ArrayList<>();
                for (String[] t : TASKS) {
                    if (t[1].equals(sort)) {
                        int count = count(me, t);
                        tasks.add(map("id", t[0], "sort", t[1], "slug", t[2], "title", t[3], "award", t[4], "top_limit", t[5],
                                "count", String.valueOf(count), "is_finish", !t[5].equals("0") && count >= Integer.parseInt(t[5]),
                                "target_type", t[6]));
                    }
                }
                groups.add(map("sort", sort, "tasks", tasks));
            }
            return groups;
        }
        if (q.at("POST", "member/members/lonely-planet-draw")) {
            return draw(q, q.me());
        }
        if (q.at("GET", "member/lonely-planet-draw-logs")) {
            Store.Member me = q.me();
            List<Object> out = new ArrayList<>();
            for (Store.DrawLog log : Store.drawLogs) {
                if (log.owner.equals(me.code)) {
                    out.add(0, map("id", log.id, "last_modified_time", String.valueOf(log.time),
                            "related_member", Store.brief(Store.members.get(log.related)), "detail", map("match_items", log.items)));
                }
            }
            return q.page(out);
        }
        if (q.at("POST", "member/lonely-planet-draw-logs/bulk-delete")) {
            Store.Member me = q.me();
            List<String> ids = q.list("logs_id");
            for (Iterator<Store.DrawLog> it = Store.drawLogs.iterator(); it.hasNext(); ) {
                Store.DrawLog log = it.next();
                if (log.owner.equals(me.code) && ids.contains(log.id)) {
                    it.remove();
                }
            }
            return new Server.Reply(204, "");
        }
        if (q.at("GET", "app/android/check-for-update")) {
            q.me();
            String version = version();
            boolean isNew = compare(q.q("version"), version) < 0;
            return map("version", version, "is_new", isNew, "url", isNew ? Server.url + "/download/dotgether.apk" : "");
        }
        return null;
    }

    /** The server's current version: the backend.version setting, 1.1.0 when unset. */
    static String version() {
        return System.getProperty("backend.version", "1.1.0");
    }

    /** Uses one draw; the prize is a random other member of the gender who matches every chosen item. */
    private static Object draw(Server.Req q, Store.Member me) {
        Integer left = me.stocks.get("draw:1");
        if (left == null || left <= 0) {
            throw fail(400, "detail", "抽奖次数已用完");
        }
        me.stocks.put("draw:1", left - 1);
        Store.event(me, "lonely_planet_draw");
        List<String> wanted = q.list("match_items");
        List<Store.Member> found = new ArrayList<>();
        for (Store.Member m : Store.members.values()) {
            boolean ok = m != me && m.profileValue("gender").equals(q.str("gender")) && !Store.blocks(me, m);
            for (String item : wanted) {
                ok &= !value(me, item).isEmpty() && value(me, item).equals(value(m, item));
            }
            if (ok) {
                found.add(m);
            }
        }
        if (found.isEmpty()) {
            return map("is_prize", false);
        }
        Store.Member m = found.get(Store.RANDOM.nextInt(found.size()));
        String[] unknown = {"年龄未知", "家乡未知", "星座未知", "职业未知"};
        List<Map<String, Object>> items = new ArrayList<>();
        for (int i = 0; i < MATCH_ITEMS.length; i++) {
            String mine = value(me, MATCH_ITEMS[i]), theirs = value(m, MATCH_ITEMS[i]);
            items.add(map("item", MATCH_ITEMS[i], "is_match", !theirs.isEmpty() && theirs.equals(mine),
                    "value", theirs.isEmpty() ? unknown[i] : i == 0 ? theirs + "岁" : theirs));
        }
        Store.DrawLog log = new Store.DrawLog();
        log.id = Store.id();
        log.owner = me.code;
        log.related = m.code;
        log.items = items;
        Store.drawLogs.add(log);
        return map("is_prize", true, "draw_count", String.valueOf(left - 1), "match_items", items, "member", Store.full(m, me));
    }

    private static String value(Store.Member m, String item) {
        return m.profileValue(item.equals("hometown") ? "province" : item);
    }

    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    /** The start of the task's current period: today, this week (from Monday) or ever. */
    private static long periodStart(String sort) {
        if (sort.equals("general")) {
            return 0;
        }
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        if (sort.equals("weekly")) {
            c.add(Calendar.DAY_OF_MONTH, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        }
        return c.getTimeInMillis() / 1000;
    }

    private static int count(Store.Member m, String[] task) {
        int count = 0;
        if (task[2].equals("member_profile")) {
            for (String key : PROFILE_TASK_KEYS) {
                count += m.profileValue(key).isEmpty() ? 0 : 1;
            }
            return count;
        }
        List<Long> times = m.events.get(task[2]);
        long start = periodStart(task[1]);
        for (int i = 0; times != null && i < times.size(); i++) {
            count += times.get(i) >= start ? 1 : 0;
        }
        return count;
    }

    /** Pays each task's award once per period when it is finished (per unit when it has no cap). */
    static void award(Store.Member m) {
        for (String[] t : TASKS) {
            int count = count(m, t), top = Integer.parseInt(t[5]);
            int units = top == 0 ? count : count >= top ? 1 : 0;
            String key = t[0] + ":" + periodStart(t[1]);
            int done = m.awarded.containsKey(key) ? m.awarded.get(key) : 0;
            for (; done < units; done++) {
                Store.addCharm(m, Integer.parseInt(t[4]), "完成任务：" + t[3], "task");
            }
            m.awarded.put(key, done);
        }
    }
}
