// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): the SDK's checked error.
package com.avos.avoscloud;

public class AVException extends Exception {

    public AVException(String message, Throwable cause) {
        super(message, cause);
    }
}
