package com.lorvenia.dotgether.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view for the icon glyph strings (R.string.male, choose, arrow_down, ...). The icon font is
 * not shipped, so the glyph strings show as plain text.
 */
public class ImageTextView extends TextView {

    /**
     * Behaves exactly as TextView; the glyph text shows as set.
     */
    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
