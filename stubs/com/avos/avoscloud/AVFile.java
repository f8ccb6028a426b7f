// Stand-in for the LeanCloud Android SDK 4.x (not served by any registry): files are kept under <java.io.tmpdir>/dotgether-avfiles.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

public class AVFile {

    private final String name;
    private byte[] data;
    private File localFile;
    private String url;

    public AVFile(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }

    private AVFile(String name, File localFile) {
        this.name = name;
        this.localFile = localFile;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath) throws FileNotFoundException {
        File file = new File(absoluteLocalFilePath);
        if (!file.isFile()) {
            throw new FileNotFoundException(absoluteLocalFilePath);
        }
        return new AVFile(name, file);
    }

    /**
     * Copies the bytes to a new file with a unique name (the extension of the given name kept) and
     * delivers the result on the main Looper, as the SDK does. The URL is set only on success.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        int dot = name.lastIndexOf('.');
        File dir = new File(System.getProperty("java.io.tmpdir"), "dotgether-avfiles");
        File target = new File(dir, UUID.randomUUID().toString() + (dot < 0 ? "" : name.substring(dot)));
        try {
            dir.mkdirs();
            InputStream in = data != null ? new ByteArrayInputStream(data) : new FileInputStream(localFile);
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            in.close();
            out.close();
            url = "file://" + target.getAbsolutePath();
        } catch (IOException e) {
            error = new AVException(e.getMessage(), e);
        }
        final AVException result = error;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result);
            }
        });
    }

    public String getUrl() {
        return url;
    }
}
