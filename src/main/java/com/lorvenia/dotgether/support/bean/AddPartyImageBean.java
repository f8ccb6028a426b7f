/*
 * Holds one image slot for a party: a flag and an optional bitmap.
 */
package com.lorvenia.dotgether.support.bean;

import android.graphics.Bitmap;

/**
 * bean 添加派对头像
 */
public class AddPartyImageBean {
    public boolean isAdd;
    public Bitmap image;
}
