package backend;

import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test data: requests to the replacement server as a given member (a second member's moment, likes,
 * notifications).
 */
public class MomentData {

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
            if (in != null) {
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    body.write(chunk, 0, n);
                }
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Posts a moment as the member and returns its id. */
    public static String post(String token, String content, String... photoUrls) {
        StringBuilder photos = new StringBuilder();
        for (String url : photoUrls) {
            photos.append(photos.length() == 0 ? "" : ",").append("{\"url\":\"").append(url).append("\"}");
        }
        String reply = call(token, "POST", "moment/moments", "{\"content\":\"" + content + "\",\"photos\":[" + photos + "]}");
        return JsonParser.parseString(reply).getAsJsonObject().get("id").getAsString();
    }
}
