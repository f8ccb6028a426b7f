/*
 * Binds love-item records to list rows, each showing a message chosen by the record's sort, the
 * love amount, the creation time and the charm gain. The activity appends pages through
 * addPresents and empties the list through clearPresents on refresh; both redraw the whole list.
 * Row taps go to a PresentItemListener when one is set.
 */
package com.lorvenia.dotgether.business.main.mine.present;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.PresentBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PresentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private PresentItemListener listener;
    /**
     * Backing list for the rows, filled by addPresents and emptied by clearPresents.
     */
    public ArrayList<PresentBean> presents;

    public PresentAdapter(@NonNull Activity activity) {
        this.activity = activity;
        presents = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_present_list, parent, false);
        return new PresentViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final PresentBean bean = presents.get(position);
        // Only "receive" names the sender and the amount in the message; "purchase" and "misc" get
        // fixed labels and "send" gets an empty one.
        switch (bean.sort) {
            case "receive":
                ((PresentViewHolder)holder).messageText.setText(
                        bean.related_member.profile.nickname + "送给你" + bean.amount + "个爱心"
                );
                break;
            case "purchase":
                ((PresentViewHolder)holder).messageText.setText("购买");
                break;
            case "misc":
                ((PresentViewHolder)holder).messageText.setText("获得");
                break;
            case "send":
                ((PresentViewHolder)holder).messageText.setText("");
                break;
        }
        ((PresentViewHolder)holder).loveText.setText("+"+bean.amount+"爱心");
        ((PresentViewHolder)holder).timeText.setText(formatTime(bean.created_time));
        ((PresentViewHolder)holder).charmText.setText("+"+bean.charm+" 魅力值");

        ((PresentViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the tap happens, so taps do nothing while none is set.
                if(listener != null) {
                    listener.onItemClick(bean, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return presents.size();
    }

    /**
     * 添加若干个清单条目
     */
    public void addPresents(ArrayList<PresentBean> list) {
        // A null page is ignored. Items already in the list, as judged by PresentBean's equals,
        // are skipped, so a page received twice adds no rows.
        if (presents == null || list == null) {
            return;
        }
        for (PresentBean bean : list) {
            if (!presents.contains(bean)) {
                presents.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空清单
     */
    public void clearPresents() {
        presents.clear();
        notifyDataSetChanged();
    }

    public class PresentViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView messageText;
        public TextView loveText;
        public TextView timeText;
        public TextView charmText;

        public PresentViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item_present_list_container);
            messageText = itemView.findViewById(R.id.tv_item_present_list_text);
            loveText = itemView.findViewById(R.id.tv_item_present_list_love);
            timeText = itemView.findViewById(R.id.tv_item_present_list_time);
            charmText = itemView.findViewById(R.id.tv_item_present_list_charm);
        }
    }

    public interface PresentItemListener {
        void onItemClick(PresentBean bean, int position);
    }

    /**
     * 将秒级时间戳字符串格式化为日期时间字符串
     */
    private String formatTime(String timeString) {
        // Appending three zeros turns a seconds timestamp into the milliseconds Date expects, e.g.
        // "1500000000" becomes 1500000000000. The text is formatted in the device's default time
        // zone, and a non-numeric string makes Long.valueOf throw NumberFormatException.
        StringBuffer timeBuffer = new StringBuffer();
        timeBuffer.append(timeString).append("000");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Long longTime = Long.valueOf(timeBuffer.toString());
        return dateFormat.format(new Date(longTime));
    }
}
