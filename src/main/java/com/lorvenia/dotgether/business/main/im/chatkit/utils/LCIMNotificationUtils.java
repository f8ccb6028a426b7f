package com.lorvenia.dotgether.business.main.im.chatkit.utils;

import java.util.HashSet;
import java.util.Set;

/**
 * The conversations shown on screen right now, whose notifications are kept out.
 */
public class LCIMNotificationUtils {

    private static final Set<String> tags = new HashSet<>();

    public static void addTag(String tag) {
        tags.add(tag);
    }

    public static void removeTag(String tag) {
        tags.remove(tag);
    }
}
