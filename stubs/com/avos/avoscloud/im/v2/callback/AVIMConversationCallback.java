// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): result of a conversation operation.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {

    public abstract void done(AVIMException e);
}
