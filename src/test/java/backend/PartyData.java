package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test data: parties made through the replacement server's API, with the body the create-party
 * screen sends, and requests as a given member.
 */
public class PartyData {

    /** An offline party of the member's for total people; "over" makes one that ended an hour ago. Returns its id. */
    public static String create(String token, String title, String way, int total, boolean over) {
        long start = System.currentTimeMillis() / 1000 + (over ? -7200 : 3600);
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("location", "北京市东城区");
        body.addProperty("way", way);
        body.addProperty("start_time", String.valueOf(start));
        body.addProperty("end_time", String.valueOf(start + 3600));
        body.addProperty("total_count", String.valueOf(total));
        body.add("image", new JsonArray());
        body.addProperty("info", "一起来玩");
        body.addProperty("longitude", "116.3975");
        body.addProperty("latitude", "39.9087");
        body.addProperty("tel", "13800000000");
        body.addProperty("tel_status", "none");
        body.addProperty("line_way", "offline");
        return json(call(token, "POST", "activity/activity-main", body.toString())).get("id").getAsString();
    }

    /** The party's end time passes (it turns "over"). */
    public static void end(String id) {
        synchronized (Store.class) {
            Store.parties.get(id).f.put("end_time", String.valueOf(Server.now() - 60));
        }
    }

    /** The party as the member sees it. */
    public static JsonObject detail(String token, String id) {
        return json(call(token, "GET", "activity/activity-main/" + id + "/detail", null));
    }

    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /** Sends a request with the member's token and returns the reply body. */
    public static String call(String token, String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Server.url + "/api/v1/" + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Authorization", "Token " + token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                OutputStream out = c.getOutputStream();
                out.write(json.getBytes("UTF-8"));
                out.close();
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while (in != null && (n = in.read(chunk)) != -1) {
                body.write(chunk, 0, n);
            }
            return body.toString("UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
