/*
 * Backs the charm log list. It holds the entries in items, binds each one into a row showing its
 * note, gain, time and running total, and reports taps through an optional listener. Activities
 * add each fetched page with addItems and empty the list on refresh with clearItems. Both calls
 * redraw the whole list through notifyDataSetChanged.
 */
package com.lorvenia.dotgether.business.main.mine;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.CharmListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CharmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * getItemCount and binding read this public list directly, so a change made to it from outside
     * shows only after a notify.
     */
    public ArrayList<CharmListBean.ResultDetail> items;

    private Activity activity;
    /**
     * While this is null, tapping a row does nothing, because the click handler checks it first.
     */
    private OnItemClickListener listener;

    public CharmListAdapter(Activity activity) {
        this.activity = activity;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_charm_list, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The row prefixes the gain with "+" (a delta of "5" shows as "+5" followed by the fixed
        // label), puts a label before the total and turns created_time through formatTime. The
        // click handler keeps the entry and position from this bind.
        final CharmListBean.ResultDetail detail = this.items.get(position);
        ((ItemViewHolder) holder).noteText.setText(detail.note);
        ((ItemViewHolder) holder).deltaText.setText("+" + detail.delta + "魅力值");
        ((ItemViewHolder) holder).timeText.setText(formatTime(detail.created_time));
        ((ItemViewHolder) holder).totalText.setText("总魅力值:" + detail.total);
        ((ItemViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CharmListAdapter.this.listener != null) {
                    CharmListAdapter.this.listener.onItemClick(detail, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void addItems(ArrayList<CharmListBean.ResultDetail> items) {
        // If either list is null, nothing is added and no redraw happens.
        if (this.items == null || items == null) return;
        for (CharmListBean.ResultDetail item : items) {
            // contains compares by ResultDetail's equals, so an entry already present is skipped
            // only when equals matches the two objects.
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }
        this.notifyDataSetChanged();
    }

    public void clearItems() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView noteText;
        public TextView deltaText;
        public TextView timeText;
        public TextView totalText;

        public ItemViewHolder(View itemView) {
            super(itemView);

            container = (LinearLayout) itemView.findViewById(R.id.ll_item_charm_list_container);
            noteText = (TextView) itemView.findViewById(R.id.tv_item_charm_list_note);
            deltaText = (TextView) itemView.findViewById(R.id.tv_item_charm_list_delta);
            timeText = (TextView) itemView.findViewById(R.id.tv_item_charm_list_time);
            totalText = (TextView) itemView.findViewById(R.id.tv_item_charm_list_total);
        }
    }

    /**
     * Turns a seconds timestamp into text. For example, "1500000000" becomes "1500000000000"
     * milliseconds, which is formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone. A
     * non-numeric value makes Long.valueOf throw NumberFormatException.
     */
    private String formatTime(String time) {
        // the time comes in seconds; append "000" to get milliseconds
        StringBuffer buffer = new StringBuffer();
        buffer.append(time).append("000");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long t = Long.valueOf(buffer.toString());
        return sdf.format(new Date(t));
    }

    /**
     * Receives the tapped entry and the adapter position taken when the row was bound.
     */
    public interface OnItemClickListener {
        void onItemClick(CharmListBean.ResultDetail detail, int position);
    }
}
