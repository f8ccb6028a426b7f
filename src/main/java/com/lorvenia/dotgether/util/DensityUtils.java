package com.lorvenia.dotgether.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class DensityUtils {

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5
        // gives 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The file path of a picked image: a file Uri gives its own path, a content Uri the path the
     * media store holds for it (null when it has none).
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Only the DATA column is asked for, so it is read back as column 0.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
