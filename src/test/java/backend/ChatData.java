package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test data for the chat jobs, made through the replacement server's HTTP API as the app sends it.
 */
public class ChatData {

    /** An online party of the member, with the body AddPartyActivity sends; returns the party JSON. */
    public static JsonObject party(String token, String title, String way) {
        long start = System.currentTimeMillis() / 1000 + 86400;
        return post(token, "activity/activity-main", "{\"title\":\"" + title + "\",\"location\":\"线上\",\"way\":\"" + way
                + "\",\"start_time\":\"" + start + "\",\"end_time\":\"" + (start + 3600) + "\",\"total_count\":\"5\","
                + "\"image\":[],\"tel\":\"\",\"tel_status\":\"none\",\"line_way\":\"online\"}");
    }

    /** A POST as the member; the reply's JSON object (an empty one for other replies). */
    public static JsonObject post(String token, String path, String json) {
        return call(token, path, json);
    }

    public static JsonObject get(String token, String path) {
        return call(token, path, null);
    }

    private static JsonObject call(String token, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Server.url + "/api/v1/" + path).openConnection();
            c.setRequestProperty("Authorization", "Token " + token);
            if (json != null) {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                OutputStream out = c.getOutputStream();
                out.write(json.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; in != null && (n = in.read(chunk)) != -1; ) {
                body.write(chunk, 0, n);
            }
            String text = body.toString("UTF-8");
            return text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
