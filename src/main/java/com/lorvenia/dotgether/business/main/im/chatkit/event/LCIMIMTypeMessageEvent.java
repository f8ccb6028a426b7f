/*
 * Carries an incoming message together with the conversation it belongs to, so subscribers can
 * update that conversation's row or screen.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.event;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

/**
 * A message that reached the open client.
 */
public class LCIMIMTypeMessageEvent {

    public AVIMMessage message;
    public AVIMConversation conversation;

    public LCIMIMTypeMessageEvent(AVIMMessage message, AVIMConversation conversation) {
        this.message = message;
        this.conversation = conversation;
    }
}
