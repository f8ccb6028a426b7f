package com.lorvenia.dotgether.business.main.im.chatkit.event;

/**
 * Posted when the client has been opened and the unread counts of its conversations are known.
 */
public class LCIMOfflineMessageCountChangeEvent {
}
