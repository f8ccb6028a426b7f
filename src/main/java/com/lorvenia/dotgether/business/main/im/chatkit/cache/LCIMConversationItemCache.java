/*
 * Keeps, in a process-wide singleton, the ordered conversation ids of one client, plus the ids
 * deleted from view. syncConversations rebuilds the list from a full fetch, deleteConversation and
 * insertConversation adjust it as rows go and messages come, and getSortedConversationList orders
 * a copy by each conversation's last message, read from the chat client. Deletions persist across
 * syncs for the same client and are dropped when the client id changes.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.cache;

import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.lorvenia.dotgether.business.main.im.chatkit.LCChatKit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The ids of the open client's conversations, kept on the device. A conversation removed with
 * deleteConversation stays out of the list until a new message of it arrives.
 */
public class LCIMConversationItemCache {

    private static LCIMConversationItemCache instance;

    private String clientId;
    private final List<String> conversationIds = new ArrayList<>();
    /**
     * Ids hidden by deleteConversation; they stay out of every sync until insertConversation
     * removes them again.
     */
    private final Set<String> deletedIds = new HashSet<>();

    public static synchronized LCIMConversationItemCache getInstance() {
        if (instance == null) {
            instance = new LCIMConversationItemCache();
        }
        return instance;
    }

    /** Replaces the list with the given conversations of the member, leaving out the deleted ones. */
    public void syncConversations(String clientId, List<AVIMConversation> conversations) {
        // A different client's deletions do not apply, so switching clients resets the hidden set
        // before rebuilding.
        if (!clientId.equals(this.clientId)) {
            this.clientId = clientId;
            deletedIds.clear();
        }
        conversationIds.clear();
        for (AVIMConversation conversation : conversations) {
            if (!deletedIds.contains(conversation.getConversationId())) {
                conversationIds.add(conversation.getConversationId());
            }
        }
    }

    public void insertConversation(String conversationId) {
        // A new message brings a deleted conversation back; the contains check keeps each id in
        // the list once.
        deletedIds.remove(conversationId);
        if (!conversationIds.contains(conversationId)) {
            conversationIds.add(conversationId);
        }
    }

    public void deleteConversation(String conversationId) {
        conversationIds.remove(conversationId);
        deletedIds.add(conversationId);
    }

    /** Newest message first; conversations without messages come last. */
    public List<String> getSortedConversationList() {
        final AVIMClient client = LCChatKit.getInstance().getClient();
        List<String> sorted = new ArrayList<>(conversationIds);
        // Sorts a copy, so callers get a snapshot and the stored order stays as inserted. With
        // last messages at 300, 100 and none (0), the order is 300, 100, then the empty
        // conversation.
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String id1, String id2) {
                long time1 = lastMessageTime(client.getConversation(id1));
                long time2 = lastMessageTime(client.getConversation(id2));
                return time1 < time2 ? 1 : (time1 == time2 ? 0 : -1);
            }
        });
        return sorted;
    }

    private static long lastMessageTime(AVIMConversation conversation) {
        AVIMMessage message = conversation.getLastMessage();
        return message == null ? 0 : message.getTimestamp();
    }
}
