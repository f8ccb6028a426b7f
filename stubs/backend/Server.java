// Stand-in for the app's REST backend (not available): HTTP server, routing, token auth, paging and JSON helpers.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One backend per JVM: the store is static, and the server answers on 127.0.0.1 under /api/v1
 * with the paths the app calls, plus the pages it links to (certify, share, download).
 */
public class Server {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final int PAGE_SIZE = 10;
    static String url = "";

    private final HttpServer http;

    private Server(HttpServer http) {
        this.http = http;
    }

    public static Server start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        return new Server(http);
    }

    public String getUrl() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }

    public static void reset() {
        Store.clear();
    }

    /** A failed request: the status code and its JSON body. */
    static class Fail extends RuntimeException {
        final int code;
        final Object body;

        Fail(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    /** A reply with a code other than 200. */
    static class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    static Fail fail(int code, String field, String message) {
        return new Fail(code, map(field, message));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static Map<String, String> strings(String... keysAndValues) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonElement data(String name) {
        return JsonParser.parseReader(new InputStreamReader(Server.class.getResourceAsStream("/backend/" + name), StandardCharsets.UTF_8));
    }

    /** One request: the path under /api/v1, the query, the body as JSON (form bodies too) and the caller. */
    static class Req {
        String method;
        String path;
        String rawQuery;
        Map<String, String> query = new HashMap<>();
        JsonObject body = new JsonObject();
        Store.Member member;
        /** The path segment matched by "*". */
        String id;

        boolean at(String m, String pattern) {
            String[] p = pattern.split("/"), s = path.split("/");
            if (!method.equals(m) || p.length != s.length) {
                return false;
            }
            String match = null;
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("*")) {
                    match = s[i];
                } else if (!p[i].equals(s[i])) {
                    return false;
                }
            }
            id = match;
            return true;
        }

        Store.Member me() {
            if (member == null) {
                throw fail(401, "detail", "身份认证信息未提供。");
            }
            return member;
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        String str(String key) {
            return str(body, key);
        }

        List<String> list(String key) {
            List<String> out = new ArrayList<>();
            JsonElement e = body.get(key);
            if (e != null) {
                for (JsonElement item : e.getAsJsonArray()) {
                    out.add(item.isJsonObject() ? str(item.getAsJsonObject(), "url") : item.getAsString());
                }
            }
            return out;
        }

        static String str(JsonObject o, String key) {
            JsonElement e = o.get(key);
            return e == null || e.isJsonNull() ? null : e.getAsString();
        }

        /** The page of a list: {next, previous, page, count, pages, results}; next keeps the query. */
        Map<String, Object> page(List<?> all) {
            int size = PAGE_SIZE;
            if (!q("limit").isEmpty()) {
                size = Integer.parseInt(q("limit"));
            }
            int page = q("page").isEmpty() ? 1 : Integer.parseInt(q("page"));
            int pages = Math.max(1, (all.size() + size - 1) / size);
            StringBuilder rest = new StringBuilder();
            if (rawQuery != null) {
                for (String part : rawQuery.split("&")) {
                    if (!part.startsWith("page=")) {
                        rest.append(part).append('&');
                    }
                }
            }
            String base = "/api/v1/" + path + "?" + rest + "page=";
            return map("next", page < pages ? base + (page + 1) : null,
                    "previous", page > 1 ? base + (page - 1) : null,
                    "page", String.valueOf(page),
                    "count", String.valueOf(all.size()),
                    "pages", String.valueOf(pages),
                    "results", all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        int code;
        Object body;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getRawPath();
            if (path.startsWith("/api/v1/")) {
                Req q = read(exchange, path.substring("/api/v1/".length()));
                Object result;
                synchronized (Store.class) {
                    result = route(q);
                }
                if (result == null) {
                    throw fail(404, "detail", "未找到。");
                }
                code = result instanceof Reply ? ((Reply) result).code : 200;
                body = result instanceof Reply ? ((Reply) result).body : result;
            } else if (path.equals("/download/dotgether.apk")) {
                code = 200;
                body = ("DOTGETHER-APK " + MallApi.version()).getBytes("UTF-8");
                type = "application/vnd.android.package-archive";
            } else {
                code = 200;
                synchronized (Store.class) {
                    body = page(path);
                }
                type = "text/html; charset=utf-8";
            }
        } catch (Fail f) {
            code = f.code;
            body = f.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = map("detail", e.toString());
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : body instanceof String ? ((String) body).getBytes("UTF-8") : GSON.toJson(body).getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", type);
        if (code == 204) {
            exchange.sendResponseHeaders(204, -1);
        } else {
            exchange.sendResponseHeaders(code, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
        }
        exchange.close();
    }

    private static Object route(Req q) {
        Object result = AccountApi.route(q);
        if (result == null) {
            result = MemberApi.route(q);
        }
        if (result == null) {
            result = PartyApi.route(q);
        }
        if (result == null) {
            result = MomentApi.route(q);
        }
        if (result == null) {
            result = MallApi.route(q);
        }
        return result;
    }

    private static Req read(HttpExchange exchange, String path) throws IOException {
        Req q = new Req();
        q.method = exchange.getRequestMethod();
        q.path = path;
        q.rawQuery = exchange.getRequestURI().getRawQuery();
        q.query = form(q.rawQuery);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.startsWith("Token ")) {
            q.member = Store.members.get(Store.tokens.get(auth.substring("Token ".length())));
        }
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        String text = buffer.toString("UTF-8").trim();
        if (text.startsWith("{")) {
            q.body = JsonParser.parseString(text).getAsJsonObject();
        } else {
            for (Map.Entry<String, String> e : form(text).entrySet()) {
                q.body.addProperty(e.getKey(), e.getValue());
            }
        }
        return q;
    }

    /** k=v&k2=v2 with values encoded or not: "+" stays a plus, %XX is decoded where it can be. */
    static Map<String, String> form(String text) {
        Map<String, String> out = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            String key = eq < 0 ? part : part.substring(0, eq), value = eq < 0 ? "" : part.substring(eq + 1);
            try {
                // Unlike standard form decoding, which reads + as a space, + is kept as a plus
                // here, so a=1+2 gives "1+2" where a standard form parser would give "1 2".
                value = URLDecoder.decode(value.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException | IOException ignored) {
                // not encoded: the raw text is the value
            }
            out.put(key, value);
        }
        return out;
    }

    /** The pages the app links to: identity certification, shared parties and member invitations. */
    private static String page(String path) {
        String[] s = path.split("/");
        String text;
        if (s.length == 3 && s[1].equals("certify") && Store.certify.containsKey(s[2])) {
            Store.members.get(Store.certify.remove(s[2])).identified = true;
            text = "认证成功";
        } else if (s.length == 4 && s[1].equals("share") && s[2].equals("party") && Store.parties.containsKey(s[3])) {
            text = "DotGether 活动：" + Store.parties.get(s[3]).fields.get("title");
        } else if (s.length == 4 && s[1].equals("share") && s[2].equals("member") && Store.members.containsKey(s[3])) {
            text = Store.members.get(s[3]).profileValue("nickname") + " 邀请你加入 DotGether，邀请码 " + s[3];
        } else {
            throw fail(404, "detail", "未找到。");
        }
        text = text.replace("&", "&amp;").replace("<", "&lt;");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>DotGether</title></head><body><h1>" + text + "</h1></body></html>";
    }
}
