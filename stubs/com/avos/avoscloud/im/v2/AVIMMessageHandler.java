// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): receives the messages sent to an open client.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {

    public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);
}
