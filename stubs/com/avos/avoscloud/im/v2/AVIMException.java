// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): the IM error.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {

    public AVIMException(String message) {
        super(message, null);
    }
}
