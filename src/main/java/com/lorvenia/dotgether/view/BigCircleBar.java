package com.lorvenia.dotgether.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Large charm gauge on the charm screen: the CircleBar ring, twice as thick, with no text.
 */
public class BigCircleBar extends CircleBar {

    public BigCircleBar(Context context, AttributeSet attrs) {
        // 8dp stroke, twice CircleBar's default of 4dp.
        super(context, attrs, 8);
    }
}
