package com.lorvenia.dotgether.business.main.im.chatkit.utils;

/**
 * Marks the conversations shown on screen, whose notifications would be kept out. The app shows no
 * message notifications, so nothing is recorded.
 */
public class LCIMNotificationUtils {

    /**
     * The tag is ignored here, and likewise by removeTag.
     */
    public static void addTag(String tag) {
    }

    public static void removeTag(String tag) {
    }
}
