package com.lorvenia.dotgether.business.main.im.chatkit.viewholder;

import android.view.ViewGroup;

/**
 * A row of the group-chat list. It is the conversation row, which names a party group after the
 * group's own name.
 */
public class LCIMGroupConversationItemHolder extends LCIMConversationItemHolder {

    /**
     * Adds nothing, so group rows bind exactly like conversation rows.
     */
    public LCIMGroupConversationItemHolder(ViewGroup parent) {
        super(parent);
    }
}
