/*
 * Renders the list of likes: each row shows the member's avatar, nickname and a relative time
 * label. Tapping a row hands the bound result and its position to the registered
 * LikeItemClickListener. Results are appended by addResults with duplicate filtering and removed
 * by clear, and both refresh the whole list. formatTime turns the stored seconds timestamp into
 * the label.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.LikeListBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LikeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private LikeItemClickListener listener;

    public ArrayList<LikeListBean.Results> items;

    public LikeListAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_like_list, parent, false);
        return new LikeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // result and position are final so the click listener created below reports the values of
        // this bind. Each bind replaces the previous listener on the recycled container.
        final LikeListBean.Results result = items.get(position);

        // member and member.profile must be non-null here, or binding throws.
        ImageLoader.loadAvatar(activity, result.member.profile.avatar, ((LikeViewHolder) holder).avatar);
        ((LikeViewHolder) holder).name.setText(result.member.profile.nickname);
        ((LikeViewHolder) holder).time.setText(formatTime(result.created_time));

        ((LikeViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(result, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(LikeItemClickListener listener) {
        this.listener = listener;
    }

    public void addResults(ArrayList<LikeListBean.Results> items) {
        // A null argument is ignored. contains relies on the beans' equals to skip results already
        // listed.
        if (this.items == null || items == null)
            return;

        for (LikeListBean.Results result : items) {
            if (!this.items.contains(result))
                this.items.add(result);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * timeStr is taken as epoch seconds; appending three zeros turns it into milliseconds before
     * parsing. A non-numeric value makes Long.valueOf throw NumberFormatException.
     */
    private String formatTime(String timeStr) {
        StringBuffer timeStrBuf = new StringBuffer();
        timeStrBuf.append(timeStr).append("000");

        SimpleDateFormat format = new SimpleDateFormat ("yyyy.MM.dd  HH:mm:ss");
        long timeMili = Long.valueOf(timeStrBuf.toString());

        // Elapsed whole seconds, truncated. For example, 5400 s is at least 3600 and below 86400,
        // so the label is 5400/3600 = 1 with the hours suffix. 200000 s falls between two and
        // seven days, giving 200000/86400 = 2 with the days suffix.
        long seconds = System.currentTimeMillis()/1000 - timeMili/1000;

        if (seconds < 60) {
            return seconds + "秒前";
        } else if (seconds < 3600) {
            return (seconds/60) + "分钟前";
        } else if (seconds < 24*3600) {
            return (seconds/3600) + "小时前";
        } else if (seconds < 2*24*3600) {
            return "昨天";
        } else if (seconds < 7*24*3600) {
            return (seconds/(24*3600)) + "天前";
        } else if (seconds < 14*24*3600) {
            return "一周前";
        }

        // From fourteen days on, the absolute date and time are shown, formatted in the device's
        // default time zone.
        return format.format(new Date(timeMili));
    }

    public class LikeViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView avatar;
        public TextView name;
        public TextView time;

        public LikeViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(R.id.ll_item_comment_list_container);
            avatar = (ImageView) view.findViewById(R.id.iv_item_comment_list_avatar);
            name = (TextView) view.findViewById(R.id.tv_item_comment_list_name);
            time = (TextView) view.findViewById(R.id.tv_item_comment_list_time);
        }
    }

    public interface LikeItemClickListener {
        void onItemClick(LikeListBean.Results like, int position);
    }
}
