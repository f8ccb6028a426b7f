package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Test data: parties made through the replacement server's API, with the body the create-party
 * screen sends.
 */
public class PartyData {

    /** An offline party of the member's for total people; "over" makes one that ended an hour ago. Returns its id. */
    public static String create(String token, String title, String way, int total, boolean over) {
        // Seconds since the epoch. An ended party starts two hours ago and, lasting one hour,
        // ended an hour ago. Otherwise it starts in an hour.
        long start = System.currentTimeMillis() / 1000 + (over ? -7200 : 3600);
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("type", "other");
        body.addProperty("fee", "aa");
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
        // Fails the test if the reply carries no id.
        return Members.json(Members.call(token, "POST", "activity/activity-main", body.toString())).get("id").getAsString();
    }

    /** The party's end time passes (it turns "over"). */
    public static void end(String id) {
        synchronized (Store.class) {
            // Writes the store directly, a minute before the server's now. The start time is left
            // as it was.
            Store.parties.get(id).fields.put("end_time", String.valueOf(Server.now() - 60));
        }
    }

    /** The party as the member sees it. */
    public static JsonObject detail(String token, String id) {
        return Members.json(Members.call(token, "GET", "activity/activity-main/" + id + "/detail", null));
    }
}
