package com.lorvenia.dotgether.business.main.party;

import android.content.Context;

import com.lorvenia.dotgether.view.wheelview.adapter.WheelTextAdapter;

import java.util.ArrayList;

/**
 * A wheel adapter that shows plain strings. It keeps the list passed to it, not a copy.
 */
public class StringWheelAdapter extends WheelTextAdapter {

    private ArrayList<String> items;

    public StringWheelAdapter(Context context, ArrayList<String> items) {
        super(context);
        this.items = items;
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items.get(index);
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    /**
     * The list is refilled in place, so a caller that still holds it sees the new items; the
     * list itself, refilled by the caller, is kept as it is.
     */
    public void setItems(ArrayList<String> items) {
        if (items != this.items) {
            this.items.clear();
            this.items.addAll(items);
        }
        notifyDataChanged();
    }
}
