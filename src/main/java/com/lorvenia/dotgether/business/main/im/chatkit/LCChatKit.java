package com.lorvenia.dotgether.business.main.im.chatkit;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationsQuery;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationQueryCallback;
import com.lorvenia.dotgether.business.main.im.chatkit.cache.LCIMConversationItemCache;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMIMTypeMessageEvent;
import com.lorvenia.dotgether.business.main.im.chatkit.event.LCIMOfflineMessageCountChangeEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

/**
 * The chat kit's entry: opens the member's IM client (the client id is the invite_code) and keeps
 * it as the current one. Messages that reach the current client are posted as
 * LCIMIMTypeMessageEvent and put their conversation back into the conversation list.
 */
public final class LCChatKit {

    /**
     * Built eagerly, so the constructor's handler is registered once per process.
     */
    private static final LCChatKit INSTANCE = new LCChatKit();

    private AVIMClient client;

    private LCChatKit() {
        // One default handler serves every client. The identity check below drops messages for any
        // client but the current one.
        AVIMMessageManager.registerDefaultMessageHandler(new AVIMMessageHandler() {
            @Override
            public void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient avimClient) {
                // Compares references. Before the first successful open, client is null and
                // nothing is posted.
                if (avimClient == client) {
                    LCIMConversationItemCache.getInstance().insertConversation(conversation.getConversationId());
                    EventBus.getDefault().post(new LCIMIMTypeMessageEvent(message, conversation));
                }
            }
        });
    }

    public static LCChatKit getInstance() {
        return INSTANCE;
    }

    /**
     * Once the client is open, the conversation list is filled with the conversations the member
     * belongs to and LCIMOfflineMessageCountChangeEvent is posted, then the callback runs.
     */
    public void open(final String userId, final AVIMClientCallback callback) {
        AVIMClient.getInstance(userId).open(new AVIMClientCallback() {
            @Override
            public void done(final AVIMClient avimClient, AVIMException e) {
                if (e != null) {
                    // On a failed open, client keeps its previous value and the conversation list
                    // is not synced.
                    callback.done(avimClient, e);
                } else {
                    // Set before the query, so getClient returns this client even if the query
                    // below fails.
                    client = avimClient;
                    AVIMConversationsQuery query = avimClient.getConversationsQuery();
                    // Keeps only the conversations whose "m" list holds userId.
                    query.whereContainsAll("m", Arrays.asList(userId));
                    query.findInBackground(new AVIMConversationQueryCallback() {
                        @Override
                        public void done(List<AVIMConversation> conversations, AVIMException e) {
                            // On a failed query the cache is left as it was and no event is
                            // posted, but the callback still runs with the error.
                            if (e == null) {
                                LCIMConversationItemCache.getInstance().syncConversations(userId, conversations);
                                EventBus.getDefault().post(new LCIMOfflineMessageCountChangeEvent());
                            }
                            callback.done(avimClient, e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Null until the first successful open.
     */
    public AVIMClient getClient() {
        return client;
    }

    /** The member of a one-to-one conversation who is not the current client (the client itself when alone). */
    public String getPeerId(AVIMConversation conversation) {
        for (String memberId : conversation.getMembers()) {
            // Requires an open client. In a group, the first other member is returned. For
            // example, members [a, b] with client b give a, and members [b] give b.
            if (!memberId.equals(client.getClientId())) {
                return memberId;
            }
        }
        return client.getClientId();
    }
}
