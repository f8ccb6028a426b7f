package com.lorvenia.dotgether.business.main.im.chatkit;

/**
 * A member as the chat screens show them: the IM client id (invite_code), nickname and avatar.
 */
public class LCChatKitUser {

    private String userId;
    private String userName;
    private String avatarUrl;

    /**
     * All three are set once here. None is checked for null.
     */
    public LCChatKitUser(String userId, String userName, String avatarUrl) {
        this.userId = userId;
        this.userName = userName;
        this.avatarUrl = avatarUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
