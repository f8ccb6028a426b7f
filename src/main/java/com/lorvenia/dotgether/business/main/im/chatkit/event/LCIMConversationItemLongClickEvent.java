package com.lorvenia.dotgether.business.main.im.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;

/**
 * A long press on a conversation row.
 */
public class LCIMConversationItemLongClickEvent {

    /**
     * The conversation last bound to the pressed row.
     */
    public AVIMConversation conversation;

    public LCIMConversationItemLongClickEvent(AVIMConversation conversation) {
        this.conversation = conversation;
    }
}
