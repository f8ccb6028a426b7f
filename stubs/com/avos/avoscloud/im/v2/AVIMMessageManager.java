// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): holds the handler of incoming messages.
package com.avos.avoscloud.im.v2;

public class AVIMMessageManager {

    static AVIMMessageHandler defaultHandler;

    public static void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }
}
