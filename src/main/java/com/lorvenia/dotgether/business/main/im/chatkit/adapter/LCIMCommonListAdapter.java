/*
 * Drives a RecyclerView whose rows all come from one holder class: rows are built by calling that
 * class's (ViewGroup) constructor reflectively, and each is bound to the list item at its
 * position.
 */
package com.lorvenia.dotgether.business.main.im.chatkit.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.lorvenia.dotgether.business.main.im.chatkit.viewholder.LCIMCommonViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A list whose rows are all of one LCIMCommonViewHolder class, given to the constructor.
 */
public class LCIMCommonListAdapter<T> extends RecyclerView.Adapter<LCIMCommonViewHolder<T>> {

    /**
     * Must name a LCIMCommonViewHolder subclass with a public (ViewGroup) constructor, or building
     * a row throws.
     */
    private final Class<?> vhClass;
    private List<T> dataList = new ArrayList<>();

    public LCIMCommonListAdapter(Class<?> vhClass) {
        this.vhClass = vhClass;
    }

    public void setDataList(List<T> dataList) {
        // Keeps the given list itself and announces no change, so the caller notifies the adapter
        // afterwards.
        this.dataList = dataList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public LCIMCommonViewHolder<T> onCreateViewHolder(ViewGroup parent, int viewType) {
        try {
            return (LCIMCommonViewHolder<T>) vhClass.getConstructor(ViewGroup.class).newInstance(parent);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(LCIMCommonViewHolder<T> holder, int position) {
        holder.bindData(dataList.get(position));
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }
}
