package com.lorvenia.dotgether.view.wheelview.adapter;

import android.content.Context;

/**
 * Items of a WheelView as text. The wheel draws the text itself, so the context is not kept.
 */
public abstract class WheelTextAdapter {

    private Runnable dataChangedListener;

    protected WheelTextAdapter(Context context) {
    }

    protected abstract CharSequence getItemText(int index);

    public abstract int getItemsCount();

    /**
     * The text the wheel draws for the item at index.
     */
    public CharSequence getItem(int index) {
        return getItemText(index);
    }

    /**
     * Set by the wheel showing this adapter, so it redraws when the items change.
     */
    public void setDataChangedListener(Runnable listener) {
        // One listener only: a second wheel that shows this adapter replaces the first.
        this.dataChangedListener = listener;
    }

    public void notifyDataChanged() {
        // Call only after a wheel has set the listener. With none set, the field is null and this
        // throws.
        dataChangedListener.run();
    }
}
