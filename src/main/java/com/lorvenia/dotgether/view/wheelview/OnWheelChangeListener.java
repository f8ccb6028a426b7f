package com.lorvenia.dotgether.view.wheelview;

/**
 * Told each time the current item of a wheel changes.
 */
public interface OnWheelChangeListener {
    /**
     * oldValue and newValue are item indexes, already wrapped into range.
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
