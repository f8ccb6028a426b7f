// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): a message; its ids are set when it is sent.
package com.avos.avoscloud.im.v2;

public class AVIMMessage {

    String conversationId;
    String from;
    String messageId;
    long timestamp;

    public String getFrom() {
        return from;
    }

    public String getMessageId() {
        return messageId;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
