package com.lorvenia.dotgether.business.main.im.chatkit.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * A row of LCIMCommonListAdapter. Subclasses need a public constructor taking the parent
 * ViewGroup, by which the adapter creates them.
 */
public abstract class LCIMCommonViewHolder<T> extends RecyclerView.ViewHolder {

    public LCIMCommonViewHolder(ViewGroup parent, int layoutId) {
        // attachToRoot is false so the RecyclerView adds the row itself and the parent's layout
        // params still apply.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public abstract void bindData(T data);
}
