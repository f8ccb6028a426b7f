package com.lorvenia.dotgether.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * WeChat sharing helpers.
 */
public class ShareUtils {

    // Placeholder: the app id issued by the WeChat open platform goes here.
    private static final String WX_APP_ID = "wx0000000000000000";

    public static IWXAPI registerWxApi(Context context) {
        // The true argument asks the SDK to check the app's signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        return api;
    }

    /**
     * true shares to a chat session, false to the timeline.
     */
    public static int getShareScene(boolean session) {
        return session ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
    }

    public static String buildTransaction(String type) {
        // The time suffix makes each transaction string distinct, except for two calls within one
        // millisecond.
        return type + System.currentTimeMillis();
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality 100 has no effect; large bitmaps give large arrays.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
