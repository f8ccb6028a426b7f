package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Test data for the settings screens, in the replacement server's store: blocks and the
 * feedback it received.
 */
public class SettingsData {

    public static void block(String token, String targetToken) {
        synchronized (Store.class) {
            // Blocks are keyed by the target's invite code, with the server time of the block.
            Members.member(token).blocked.put(Members.code(targetToken), Server.now());
        }
    }

    public static List<Object> feedback() {
        List<Object> contents = new ArrayList<>();
        synchronized (Store.class) {
            // Read under the same store lock the other helpers take.
            for (Map<String, Object> item : Store.feedback) {
                contents.add(item.get("content"));
            }
        }
        return contents;
    }
}
