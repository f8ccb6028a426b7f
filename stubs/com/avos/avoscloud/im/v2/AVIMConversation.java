// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): a client's live view of one conversation of the AVIMStore.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class AVIMConversation {

    /** Stands for an id the store does not know: no members, no attributes, no messages. */
    private static final AVIMStore.Conversation UNKNOWN = new AVIMStore.Conversation();

    private static final Change NOTHING = new Change() {
        @Override
        void apply(AVIMStore.Conversation c) {
        }
    };

    private final AVIMClient client;
    private final String conversationId;

    AVIMConversation(AVIMClient client, String conversationId) {
        this.client = client;
        this.conversationId = conversationId;
    }

    public String getConversationId() {
        return conversationId;
    }

    public List<String> getMembers() {
        synchronized (AVIMStore.class) {
            return new ArrayList<>(record().members);
        }
    }

    public String getCreator() {
        synchronized (AVIMStore.class) {
            return record().creator;
        }
    }

    public String getName() {
        synchronized (AVIMStore.class) {
            return record().name;
        }
    }

    public Object getAttribute(String key) {
        synchronized (AVIMStore.class) {
            return record().attributes.get(key);
        }
    }

    public boolean isTransient() {
        synchronized (AVIMStore.class) {
            return record().isTransient;
        }
    }

    public AVIMMessage getLastMessage() {
        synchronized (AVIMStore.class) {
            List<AVIMMessage> messages = record().messages;
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }
    }

    /** The messages of the other members newer than this client's last read(). */
    public int getUnreadMessagesCount() {
        synchronized (AVIMStore.class) {
            long readAt = readAt(record(), client.getClientId());
            int count = 0;
            for (AVIMMessage message : record().messages) {
                if (message.timestamp > readAt && !message.from.equals(client.getClientId())) {
                    count++;
                }
            }
            return count;
        }
    }

    public void read() {
        synchronized (AVIMStore.class) {
            AVIMStore.Conversation c = record();
            if (!c.messages.isEmpty()) {
                c.readAt.put(client.getClientId(), c.messages.get(c.messages.size() - 1).timestamp);
            }
        }
    }

    /** In-process every message reaches the other members when it is sent: the newest message's time. */
    public long getLastDeliveredAt() {
        AVIMMessage last = getLastMessage();
        return last == null ? 0 : last.timestamp;
    }

    /** Up to when every other member has read. */
    public long getLastReadAt() {
        synchronized (AVIMStore.class) {
            AVIMStore.Conversation c = record();
            long readAt = 0;
            boolean first = true;
            for (String member : c.members) {
                if (!member.equals(client.getClientId())) {
                    readAt = first ? readAt(c, member) : Math.min(readAt, readAt(c, member));
                    first = false;
                }
            }
            return readAt;
        }
    }

    public void join(AVIMConversationCallback callback) {
        post(callback, update(false, new Change() {
            @Override
            void apply(AVIMStore.Conversation c) {
                AVIMStore.add(c, Collections.singletonList(client.getClientId()));
            }
        }));
    }

    public void quit(AVIMConversationCallback callback) {
        post(callback, update(true, new Change() {
            @Override
            void apply(AVIMStore.Conversation c) {
                c.members.remove(client.getClientId());
            }
        }));
    }

    public void addMembers(final List<String> memberIds, AVIMConversationCallback callback) {
        post(callback, update(true, new Change() {
            @Override
            void apply(AVIMStore.Conversation c) {
                AVIMStore.add(c, memberIds);
            }
        }));
    }

    public void kickMembers(final List<String> memberIds, AVIMConversationCallback callback) {
        post(callback, update(true, new Change() {
            @Override
            void apply(AVIMStore.Conversation c) {
                c.members.removeAll(memberIds);
            }
        }));
    }

    /** In-process no notifications are pushed, so there is nothing to silence: mute and unmute only require membership. */
    public void mute(AVIMConversationCallback callback) {
        post(callback, update(true, NOTHING));
    }

    public void unmute(AVIMConversationCallback callback) {
        post(callback, update(true, NOTHING));
    }

    /** The getters read the store live, so there is nothing to fetch; this only fails for an unknown id. */
    public void fetchInfoInBackground(AVIMConversationCallback callback) {
        post(callback, update(false, NOTHING));
    }

    /** Stamps the message (id, sender, time), stores it and hands it to the other members' open clients. */
    public void sendMessage(final AVIMMessage message, AVIMConversationCallback callback) {
        // The message is stored and delivered on the caller's thread, before the callback; the SDK
        // sends over the network in the background.
        AVIMException error = update(true, new Change() {
            @Override
            void apply(AVIMStore.Conversation c) {
                message.conversationId = conversationId;
                message.from = client.getClientId();
                message.messageId = UUID.randomUUID().toString().replace("-", "");
                message.timestamp = AVIMStore.nextTimestamp();
                c.messages.add(message);
                c.readAt.put(client.getClientId(), message.timestamp);
            }
        });
        if (error == null) {
            AVIMClient.deliver(message, getMembers());
        }
        post(callback, error);
    }

    /** The latest 20 messages, oldest first. */
    public void queryMessages(AVIMMessagesQueryCallback callback) {
        queryMessages(null, Long.MAX_VALUE, 20, callback);
    }

    /** Up to limit messages sent before the given one (message times are unique), oldest first. */
    public void queryMessages(String msgId, final long timestamp, final int limit, final AVIMMessagesQueryCallback callback) {
        // msgId is ignored here: only timestamp marks where to start, while the SDK also uses the
        // message id.
        final List<AVIMMessage> messages = new ArrayList<>();
        AVIMException error = update(false, new Change() {
            @Override
            void apply(AVIMStore.Conversation c) {
                for (AVIMMessage message : c.messages) {
                    if (message.timestamp < timestamp) {
                        messages.add(message);
                    }
                }
                messages.subList(0, Math.max(0, messages.size() - limit)).clear();
            }
        });
        final List<AVIMMessage> result = error == null ? messages : null;
        final AVIMException e = error;
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, e);
            }
        });
    }

    private AVIMStore.Conversation record() {
        AVIMStore.Conversation c = AVIMStore.find(conversationId);
        return c == null ? UNKNOWN : c;
    }

    private static long readAt(AVIMStore.Conversation c, String member) {
        Long readAt = c.readAt.get(member);
        return readAt == null ? 0 : readAt;
    }

    /** Runs the change under the store lock, or returns why it cannot run. */
    private AVIMException update(boolean asMember, Change change) {
        synchronized (AVIMStore.class) {
            AVIMStore.Conversation c = AVIMStore.find(conversationId);
            if (c == null) {
                return new AVIMException("Conversation not found: " + conversationId);
            }
            if (asMember && !c.members.contains(client.getClientId())) {
                return new AVIMException(client.getClientId() + " is not a member of conversation " + conversationId);
            }
            change.apply(c);
            return null;
        }
    }

    private static void post(final AVIMConversationCallback callback, final AVIMException e) {
        AVIMClient.post(new Runnable() {
            @Override
            public void run() {
                callback.done(e);
            }
        });
    }

    private abstract static class Change {
        abstract void apply(AVIMStore.Conversation c);
    }
}
