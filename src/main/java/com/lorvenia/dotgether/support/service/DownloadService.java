/*
 * Started service that copies the body fetched from a url into a file and then ends that start.
 * onStartCommand hands the work to a new thread, because network calls on the main thread are
 * refused. download names the file after the url's last path segment and sends the url through
 * HttpRequest.resolveUrl.
 */
package com.lorvenia.dotgether.support.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.lorvenia.dotgether.util.HttpRequest;
import com.lorvenia.dotgether.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads the file named by the "url" extra into the app's external files dir, then stops.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getStringExtra("url");
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                // stopSelf with this startId stops the service only if no later start has arrived,
                // so an earlier download finishing does not end a newer one.
                stopSelf(startId);
            }
        }).start();
        // If the process is killed, the service is not recreated and that download is lost.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        // For a url ending in /files/report.pdf the file is report.pdf in the external files dir;
        // an existing file with that name is overwritten.
        File file = new File(getExternalFilesDir(null), Uri.parse(url).getLastPathSegment());
        try {
            InputStream in = new URL(HttpRequest.resolveUrl(url)).openStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.close();
            in.close();
            LogUtil.debug("downloaded " + file.getAbsolutePath());
        } catch (IOException e) {
            // A failure is only logged; the caller gets no result either way.
            LogUtil.debug(e.toString());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
