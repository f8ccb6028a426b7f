// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): the one in-process store of conversations and messages.
package com.avos.avoscloud.im.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Shared by every AVIMClient of the JVM, so what one member's client sends the others see. The
 * public methods are for the replacement REST server (a party's group conversation); the SDK
 * classes of this package use the rest, holding the class lock.
 */
public class AVIMStore {

    static class Conversation {
        String id;
        String creator;
        String name;
        boolean isTransient;
        boolean unique;
        final List<String> members = new ArrayList<>();
        final Map<String, Object> attributes = new HashMap<>();
        final List<AVIMMessage> messages = new ArrayList<>();
        /** Per member, the timestamp of the newest message they have read. */
        final Map<String, Long> readAt = new HashMap<>();
    }

    private static final Map<String, Conversation> conversations = new LinkedHashMap<>();
    private static long lastTimestamp;

    public static synchronized String createConversation(String creator, List<String> members, String name, Map<String, Object> attributes) {
        return create(creator, members, name, attributes, false, false).id;
    }

    public static synchronized void addMembers(String conversationId, List<String> clientIds) {
        add(conversations.get(conversationId), clientIds);
    }

    public static synchronized void removeMembers(String conversationId, List<String> clientIds) {
        conversations.get(conversationId).members.removeAll(clientIds);
    }

    public static synchronized void clear() {
        conversations.clear();
    }

    static Conversation create(String creator, List<String> members, String name, Map<String, Object> attributes, boolean isTransient, boolean unique) {
        Conversation c = new Conversation();
        c.id = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
        c.creator = creator;
        c.name = name;
        c.isTransient = isTransient;
        c.unique = unique;
        add(c, members);
        if (attributes != null) {
            c.attributes.putAll(attributes);
        }
        conversations.put(c.id, c);
        return c;
    }

    static Conversation find(String conversationId) {
        return conversations.get(conversationId);
    }

    static List<Conversation> all() {
        return new ArrayList<>(conversations.values());
    }

    static void add(Conversation c, List<String> clientIds) {
        for (String clientId : clientIds) {
            if (!c.members.contains(clientId)) {
                c.members.add(clientId);
            }
        }
    }

    /** Message times are unique and increasing, so they order the history and mark what was read. */
    static long nextTimestamp() {
        lastTimestamp = Math.max(System.currentTimeMillis(), lastTimestamp + 1);
        return lastTimestamp;
    }
}
