package com.lorvenia.dotgether.util;

import android.content.Context;

import java.io.File;

/**
 * One directory under the app's files dir, created on first use: cache (camera shots), image
 * (saved pictures) or map (the custom map style).
 */
public class StorageHelper {

    private File directory;

    private StorageHelper(File directory) {
        this.directory = directory;
    }

    public static StorageHelper initCache(Context context) {
        return init(context, "cache");
    }

    public static StorageHelper initImage(Context context) {
        return init(context, "image");
    }

    public static StorageHelper initMap(Context context) {
        return init(context, "map");
    }

    private static StorageHelper init(Context context, String name) {
        // Internal storage, private to the app and removed with it.
        File directory = new File(context.getFilesDir(), name);
        // The result is not checked: an existing directory is fine, and one that cannot be made
        // shows up only when files are written.
        directory.mkdirs();
        return new StorageHelper(directory);
    }

    public File getDirectory() {
        return directory;
    }
}
