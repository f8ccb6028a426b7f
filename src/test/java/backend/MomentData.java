package backend;

/**
 * Test data: a member's moment, posted through the replacement server's API.
 */
public class MomentData {

    /** Posts a moment as the member and returns its id. */
    public static String post(String token, String content, String... photoUrls) {
        StringBuilder photos = new StringBuilder();
        for (String url : photoUrls) {
            // Builds [{"url":"a"},{"url":"b"}] by hand. Content and URLs are not escaped, so they
            // must hold no quotes or backslashes.
            photos.append(photos.length() == 0 ? "" : ",").append("{\"url\":\"").append(url).append("\"}");
        }
        String reply = Members.call(token, "POST", "moment/moments", "{\"content\":\"" + content + "\",\"photos\":[" + photos + "]}");
        return Members.json(reply).get("id").getAsString();
    }
}
