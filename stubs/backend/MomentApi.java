// Stand-in for the app's REST backend (not available): moments, photo album, likes and comments.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Server.fail;
import static backend.Server.map;

class MomentApi {

    static Object route(Server.Req q) {
        if (q.at("POST", "moment/moments")) {
            Store.Member me = q.me();
            Store.Moment m = new Store.Moment();
            m.content = q.str("content");
            for (String url : q.list("photos")) {
                m.photos.add(Server.strings("url", url, "title", ""));
            }
            m.id = Store.id();
            m.author = me.code;
            Store.moments.put(m.id, m);
            Store.event(me, "moment_create");
            return new Server.Reply(201, view(m, me));
        }
        if (q.at("GET", "moment/moments") || q.at("GET", "moment/moments/mine")) {
            Store.Member me = q.me();
            String author = q.path.endsWith("mine") ? me.code : q.q("invite_code");
            List<Object> out = new ArrayList<>();
            for (Store.Moment m : Store.moments.values()) {
                if (m.author.equals(author)) {
                    out.add(0, view(m, me));
                }
            }
            return q.page(out);
        }
        if (q.at("GET", "moment/moments/photo-album")) {
            Store.Member me = q.me();
            List<Object> out = new ArrayList<>();
            for (Store.Moment m : Store.moments.values()) {
                if (m.author.equals(me.code)) {
                    for (int i = m.photos.size() - 1; i >= 0; i--) {
                        out.add(0, map("url", m.photos.get(i).get("url"), "title", m.photos.get(i).get("title"),
                                "moment", map("content", m.content, "id", m.id)));
                    }
                }
            }
            return q.page(out);
        }
        if (q.at("GET", "moment/moments/*")) {
            return view(moment(q.id), q.me());
        }
        if (q.at("POST", "moment/moments/*/delete")) {
            Store.Moment m = moment(q.id);
            if (!m.author.equals(q.me().code)) {
                throw fail(403, "detail", "只能删除自己的动态");
            }
            Store.moments.remove(m.id);
            return new Server.Reply(204, "");
        }
        if (q.at("GET", "moment/moments/*/likes")) {
            q.me();
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Long> like : moment(q.id).likes.entrySet()) {
                out.add(0, map("id", like.getKey(), "created_time", String.valueOf(like.getValue()),
                        "member", Store.brief(Store.members.get(like.getKey()))));
            }
            return q.page(out);
        }
        if (q.at("POST", "moment/moments/*/like")) {
            Store.Member me = q.me();
            Store.Moment m = moment(q.id);
            if (m.likes.containsKey(me.code)) {
                throw fail(400, "detail", "已经赞过了");
            }
            m.likes.put(me.code, Server.now());
            Store.notify(Store.members.get(m.author), me, "moment_like", m.id, null, "赞了你的动态");
            return map();
        }
        if (q.at("POST", "moment/moments/*/unlike")) {
            Store.Member me = q.me();
            Store.Moment m = moment(q.id);
            if (m.likes.remove(me.code) == null) {
                throw fail(400, "detail", "还没有赞过");
            }
            return map();
        }
        if (q.at("GET", "moment/moments/*/comments")) {
            q.me();
            List<Object> out = new ArrayList<>();
            for (Map<String, String> c : moment(q.id).comments) {
                out.add(0, comment(c));
            }
            return q.page(out);
        }
        if (q.at("POST", "moment/moments/*/comment")) {
            Store.Member me = q.me();
            Store.Moment m = moment(q.id);
            String content = q.str("content");
            Map<String, String> c = Server.strings("id", Store.id(), "member", me.code, "content", content,
                    "created_time", String.valueOf(Server.now()));
            m.comments.add(c);
            Store.notify(Store.members.get(m.author), me, "moment_comment", m.id, null, "评论了你的动态：" + content);
            return map();
        }
        return null;
    }

    private static Store.Moment moment(String id) {
        Store.Moment m = Store.moments.get(id);
        if (m == null) {
            throw fail(404, "detail", "动态不存在");
        }
        return m;
    }

    private static Map<String, Object> comment(Map<String, String> c) {
        return map("id", c.get("id"), "created_time", c.get("created_time"), "content", c.get("content"),
                "member", Store.brief(Store.members.get(c.get("member"))));
    }

    private static Map<String, Object> view(Store.Moment m, Store.Member viewer) {
        return map("id", m.id, "content", m.content, "created_time", String.valueOf(m.created),
                "comment_count", String.valueOf(m.comments.size()), "like_count", m.likes.size(),
                "is_like", m.likes.containsKey(viewer.code), "photos", m.photos, "member", Store.brief(Store.members.get(m.author)));
    }
}
