package com.lorvenia.dotgether.business.main.party;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.MemberBean;

import java.util.ArrayList;

/**
 * Adapter for a member list; members holds the rows, so getItemCount is always its size and it
 * starts empty rather than null.
 */
public class CharmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    public ArrayList<MemberBean> members;

    public CharmListAdapter(Activity activity) {
        this.activity = activity;
        this.members = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charm_list, parent, false);
        return new CharmViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The bean is fetched but nothing is bound yet, so every row shows only the inflated
        // layout.
        final MemberBean bean = members.get(position);

    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    /**
     * Appends only members not already in the list (by equals), keeping their order; a null
     * argument does nothing.
     */
    public void addMembers(ArrayList<MemberBean> members) {
        if (this.members == null || members == null) {
            return;
        }
        for (MemberBean member : members) {
            if (!this.members.contains(member)) {
                this.members.add(member);
            }
        }
        // Refreshes the whole list rather than the inserted range, so existing rows rebind too.
        notifyDataSetChanged();
    }


    public class CharmViewHolder extends RecyclerView.ViewHolder {

        public CharmViewHolder(View v) {
            super(v);
        }

    }
}
