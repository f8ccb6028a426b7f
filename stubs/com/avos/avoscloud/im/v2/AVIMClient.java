// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): one client per client id, over the in-process AVIMStore.
package com.avos.avoscloud.im.v2;

import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCreatedCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVIMClient {

    private static final Map<String, AVIMClient> clients = new HashMap<>();

    private final String clientId;
    private boolean opened;

    private AVIMClient(String clientId) {
        this.clientId = clientId;
    }

    public static synchronized AVIMClient getInstance(String clientId) {
        AVIMClient client = clients.get(clientId);
        if (client == null) {
            client = new AVIMClient(clientId);
            clients.put(clientId, client);
        }
        return client;
    }

    public String getClientId() {
        return clientId;
    }

    /** From now on messages sent to this client's conversations reach the default message handler. */
    public void open(final AVIMClientCallback callback) {
        // Always succeeds, unlike the SDK, whose open can fail with a connection error.
        opened = true;
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(AVIMClient.this, null);
            }
        });
    }

    /** Like the SDK, this returns an object for any id; an unknown id has no members and no attributes. */
    public AVIMConversation getConversation(String conversationId) {
        return new AVIMConversation(this, conversationId);
    }

    public AVIMConversationsQuery getConversationsQuery() {
        return new AVIMConversationsQuery(this);
    }

    /**
     * This client is added to the members and becomes the creator. With isUnique an existing unique
     * conversation of exactly the same members is returned instead of a new one.
     */
    public void createConversation(List<String> members, String name, Map<String, Object> attributes, boolean isTransient, boolean isUnique, final AVIMConversationCreatedCallback callback) {
        // Runs on the caller's thread and never fails here; only the callback is posted, where the
        // SDK asks its server.
        List<String> allMembers = new ArrayList<>(members);
        if (!allMembers.contains(clientId)) {
            allMembers.add(clientId);
        }
        AVIMStore.Conversation found = null;
        synchronized (AVIMStore.class) {
            if (isUnique) {
                for (AVIMStore.Conversation c : AVIMStore.all()) {
                    if (c.unique && c.members.size() == allMembers.size() && c.members.containsAll(allMembers)) {
                        found = c;
                    }
                }
            }
            if (found == null) {
                found = AVIMStore.create(clientId, allMembers, name, attributes, isTransient, isUnique);
            }
        }
        final AVIMConversation conversation = getConversation(found.id);
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(conversation, null);
            }
        });
    }

    /** Hands a sent message to the default handler once for each other member whose client is open. */
    static void deliver(final AVIMMessage message, List<String> members) {
        final AVIMMessageHandler handler = AVIMMessageManager.defaultHandler;
        for (String member : members) {
            final AVIMClient client;
            synchronized (AVIMClient.class) {
                client = clients.get(member);
            }
            if (handler != null && client != null && client.opened && !member.equals(message.from)) {
                final AVIMConversation conversation = client.getConversation(message.conversationId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onMessage(message, conversation, client);
                    }
                });
            }
        }
    }

    /** Every callback arrives on the main Looper, as with the SDK. */
    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
