package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test data: members made directly in the replacement server's store, the SMS codes it has
 * logged, and requests to the server as a given member.
 */
public class Members {

    /** A registered member (password "secret1") with a nickname and gender; returns its token. */
    public static String create(String mobile, String nickname, String gender) {
        Store.Member member = Store.register(mobile, "secret1");
        member.profile.put("nickname", nickname);
        member.profile.put("gender", gender);
        // Store.token issues the token that code() and member() later map back through
        // Store.tokens.
        return Store.token(member);
    }

    /** The member's invite_code, its id everywhere. */
    public static String code(String token) {
        return Store.tokens.get(token);
    }

    public static String smsCode(String mobile, String context) {
        // Codes are keyed by mobile and context joined by one space, e.g. "13900000002 register".
        return Store.sms.get(mobile + " " + context);
    }

    /** The member in the store. */
    static Store.Member member(String token) {
        // Null for an unknown token, and every helper that reads a field through it then throws.
        return Store.members.get(code(token));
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
            // Replies of 400 and above come on the error stream, so refusal bodies are returned
            // like successes. A null stream gives an empty body.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while (in != null && (n = in.read(chunk)) != -1) {
                body.write(chunk, 0, n);
            }
            return body.toString("UTF-8");
        } catch (IOException e) {
            // Any I/O failure fails the test instead of coming back as a body.
            throw new AssertionError(e);
        }
    }

    /** A reply body's JSON object. */
    public static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
