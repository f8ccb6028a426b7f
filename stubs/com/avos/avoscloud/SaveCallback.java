// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): result of AVFile.saveInBackground.
package com.avos.avoscloud;

public abstract class SaveCallback {

    public abstract void done(AVException e);
}
