package com.lorvenia.dotgether.business.main.im.chatkit.utils;

/**
 * Intent extras of the chat screens.
 */
public class LCIMConstants {

    /** The invite_code of the member to chat with one-to-one. */
    public static final String PEER_ID = "peer_id";
    /** The id of an existing conversation, such as a party's group chat. */
    public static final String CONVERSATION_ID = "conversation_id";
}
