package com.lorvenia.dotgether.business.main.im.chatkit.utils;

/**
 * Player of audio messages. The chat screens send and show text messages only, so nothing ever
 * plays and there is nothing to stop.
 */
public class LCIMAudioHelper {

    private static LCIMAudioHelper instance;

    /**
     * Created on first use and then shared by every caller that stops playback.
     */
    public static synchronized LCIMAudioHelper getInstance() {
        if (instance == null) {
            instance = new LCIMAudioHelper();
        }
        return instance;
    }

    public void stopPlayer() {
    }
}
