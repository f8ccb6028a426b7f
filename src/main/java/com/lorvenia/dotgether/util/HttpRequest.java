/*
 * A small HTTP client over HttpURLConnection: get, postJson and postForm all funnel into request,
 * which runs on a shared thread pool. request attaches the stored token as an Authorization header
 * when one exists, writes an optional UTF-8 body, reads the whole reply as UTF-8 text and hands
 * code and text to deliver. deliver picks the callback with the same 2xx test that request used to
 * choose between the input and error stream. resolveUrl is also used by DownloadService, so
 * downloads follow the same server override.
 */
package com.lorvenia.dotgether.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvenia.dotgether.support.base.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Requests run on a background thread; both callbacks arrive on the main thread. 2xx goes to
 * onResponse, any other status to onError, and a failed connection to onError with -1.
 */
public class HttpRequest {

    /**
     * A cached pool makes threads on demand and reuses idle ones, with no fixed cap on concurrent
     * requests.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Both methods get a status code and body text; code -1 means no HTTP status, and the body is
     * then the exception text.
     */
    public interface ResponseCallback {
        void onError(int code, String body);

        void onResponse(int code, String body);
    }

    public static void get(String url, ResponseCallback callback) {
        request("GET", url, null, null, callback);
    }

    public static void postJson(String url, String json, ResponseCallback callback) {
        request("POST", url, "application/json", json, callback);
    }

    /**
     * The form must already be encoded by the caller, e.g. "name=" + encode(value).
     */
    public static void postForm(String url, String form, ResponseCallback callback) {
        request("POST", url, "application/x-www-form-urlencoded", form, callback);
    }

    /** A value for a form body, encoded as UTF-8. */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not expected to run.
            throw new RuntimeException(e);
        }
    }

    /**
     * With the "dotgether.server" property set (e.g. http://127.0.0.1:41234), its scheme and host
     * replace those of the url; unset, the url is used as written.
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("dotgether.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("://") + 3));
    }

    private static void request(final String method, final String url, final String contentType,
                                final String body, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String result;
                try {
                    // A "|" in a query (sort=purchase|misc) is escaped, as Android's own client does.
                    HttpURLConnection connection = (HttpURLConnection) new URL(resolveUrl(url).replace("|", "%7C")).openConnection();
                    connection.setRequestMethod(method);
                    // The token is read for each request, so a token saved after login applies to
                    // the next call.
                    String token = BaseApplication.getInstance().getToken();
                    if (!TextUtils.isEmpty(token)) {
                        connection.setRequestProperty("Authorization", "Token " + token);
                    }
                    // GET passes a null body; enabling output on a GET would make
                    // HttpURLConnection send a POST.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // getResponseCode sends the request if it is still pending and blocks until
                    // the status line arrives.
                    code = connection.getResponseCode();
                    // For a non-2xx status getInputStream throws, so the error stream is read
                    // instead.
                    result = read(code >= 200 && code < 300 ? connection.getInputStream() : connection.getErrorStream());
                    connection.disconnect();
                } catch (IOException e) {
                    // -1 lies outside 200..299, so a failed connection always reaches onError.
                    code = -1;
                    result = e.toString();
                }
                deliver(callback, code, result);
            }
        });
    }

    private static void deliver(final ResponseCallback callback, final int code, final String result) {
        // Posting to the main looper lets callbacks touch views directly.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code >= 200 && code < 300) {
                    callback.onResponse(code, result);
                } else {
                    callback.onError(code, result);
                }
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        // An error status may come without a body.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        // Decoding the fully buffered bytes at once keeps multi-byte characters intact when they
        // span two reads.
        return out.toString("UTF-8");
    }
}
