/*
 * Shows rank records, each with its creation time, its threshold value and its rank name, and
 * reports row taps to one optional OnRankClickListener. addItems appends only items the list does
 * not already hold, which allows loading page after page. clearItems empties the list before a
 * fresh load. Each change redraws the whole list, and RankViewHolder looks up a row's four views
 * once, when the row is created.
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
import com.lorvenia.dotgether.support.bean.RankListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private OnRankClickListener listener;

    public ArrayList<RankListBean.ResultDetail> items;

    public RankAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list,
                parent, false);
        return new RankViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The cast to RankViewHolder holds because onCreateViewHolder only ever creates that type.
        final RankListBean.ResultDetail item = items.get(position);
        ((RankViewHolder) holder).timeView.setText(formatTime(item.created_time));
        ((RankViewHolder) holder).valueView.setText(item.detail.threshold);
        ((RankViewHolder) holder).rankView.setText(item.detail.name);
        ((RankViewHolder) holder).containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onRankClick(item, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addItems(ArrayList<RankListBean.ResultDetail> items) {
        // A null list argument does nothing and triggers no redraw.
        if (this.items!=null && items!=null) {
            for (RankListBean.ResultDetail item : items) {
                // Duplicates are found with contains, which means the item's equals. Each incoming
                // item is checked against everything added so far, including earlier items of the
                // same batch.
                if (!this.items.contains(item)) {
                    this.items.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearItems() {
        this.items.clear();
        notifyDataSetChanged();
    }

    // created_time is in seconds; append "000" to get milliseconds
    private String formatTime(String created_date) {
        // For example, "1500000000" becomes "1500000000000", which is parsed as a long of
        // milliseconds. Input that is not all digits makes Long.valueOf throw
        // NumberFormatException.
        StringBuffer buffer = new StringBuffer();
        buffer.append(created_date).append("000");
        // Formatted in the device's default time zone, because no zone is set on the formatter.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(Long.valueOf(buffer.toString())));
    }

    public class RankViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout containerView;
        public TextView timeView;
        public TextView valueView;
        public TextView rankView;

        public RankViewHolder(View itemView) {
            super(itemView);
            containerView = (LinearLayout) itemView.findViewById(R.id.ll_item_rank_list_container);
            timeView = (TextView) itemView.findViewById(R.id.tv_item_rank_list_time);
            valueView = (TextView) itemView.findViewById(R.id.tv_item_rank_list_value);
            rankView = (TextView) itemView.findViewById(R.id.tv_item_rank_list_rank);
        }
    }

    public interface OnRankClickListener {
        void onRankClick(RankListBean.ResultDetail item, int position);
    }
}
