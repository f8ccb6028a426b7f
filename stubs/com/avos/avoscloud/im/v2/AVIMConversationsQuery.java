// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): a query over the conversations of the AVIMStore.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Matches the conversations of the in-process AVIMStore against the equality and contains-all
 * conditions, then posts the list to the callback. The SDK instead queries the LeanCloud server.
 * The callback's error argument is always null here.
 */
public class AVIMConversationsQuery {

    private final AVIMClient client;
    private final Map<String, Object> equalTo = new HashMap<>();
    private final Map<String, Collection<?>> containsAll = new HashMap<>();

    AVIMConversationsQuery(AVIMClient client) {
        this.client = client;
    }

    public AVIMConversationsQuery whereEqualTo(String key, Object value) {
        equalTo.put(key, value);
        return this;
    }

    public AVIMConversationsQuery whereContainsAll(String key, Collection<?> values) {
        containsAll.put(key, values);
        return this;
    }

    public void findInBackground(final AVIMConversationQueryCallback callback) {
        final List<AVIMConversation> result = new ArrayList<>();
        synchronized (AVIMStore.class) {
            for (AVIMStore.Conversation c : AVIMStore.all()) {
                if (matches(c)) {
                    result.add(client.getConversation(c.id));
                }
            }
        }
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    private boolean matches(AVIMStore.Conversation c) {
        for (Map.Entry<String, Object> condition : equalTo.entrySet()) {
            if (!condition.getValue().equals(field(c, condition.getKey()))) {
                return false;
            }
        }
        for (Map.Entry<String, Collection<?>> condition : containsAll.entrySet()) {
            Object value = field(c, condition.getKey());
            if (!(value instanceof Collection && ((Collection<?>) value).containsAll(condition.getValue()))) {
                return false;
            }
        }
        return true;
    }

    /** The SDK's field keys: "objectId" is the conversation id, "m" its members; other keys match nothing. */
    private static Object field(AVIMStore.Conversation c, String key) {
        if ("objectId".equals(key)) {
            return c.id;
        }
        return "m".equals(key) ? c.members : null;
    }
}
