/*
 * Shows a moment's comments in a RecyclerView, one row per CommentBean with avatar, nickname, a
 * relative or absolute time and the text. Callers append pages through addComments, which skips
 * comments already listed and then redraws the whole list, or they empty it with clearComments. A
 * tap on a row goes to the registered OnCommentClickListener together with that row's position.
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
import com.lorvenia.dotgether.support.bean.CommentBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * Public and created in the constructor, so it is not null unless reassigned from outside;
     * getItemCount and onBindViewHolder index into it directly.
     */
    public ArrayList<CommentBean> comments;

    private OnCommentClickListener listener;



    public CommentAdapter(Activity activity) {
        this.activity = activity;
        comments = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment_list, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder is a CommentViewHolder, since onCreateViewHolder creates no other type, so
        // the casts below hold.
        final CommentBean comment = comments.get(position);

        ImageLoader.loadAvatar(activity, comment.member.profile.avatar, ((CommentViewHolder) holder).avatarView);
        ((CommentViewHolder) holder).nameView.setText(comment.member.profile.nickname);
        ((CommentViewHolder) holder).timeView.setText(formatTime(comment.created_time));
        ((CommentViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentClick(comment, position);
                }
            }
        });

        ((CommentViewHolder) holder).contentView.setText(comment.content);
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    public void setOnCommentClickListener(OnCommentClickListener listener) {
        this.listener = listener;
    }

    public void addComments(ArrayList<CommentBean> data) {
        if (comments == null || data == null) {
            return;
        }
        for (CommentBean comment : data) {
            // Duplicates are found through contains, so CommentBean's equals decides them; a page
            // that repeats earlier items adds only the new ones.
            if (!comments.contains(comment)) {
                comments.add(comment);
            }
        }
        // The whole data set is redrawn, even when nothing was added.
        notifyDataSetChanged();
    }

    public void clearComments() {
        comments.clear();
        notifyDataSetChanged();
    }

    // Relative time for the last two weeks, full date after that
    private String formatTime(String timestamp) {
        StringBuffer stringBuffer = new StringBuffer();
        // Appending three zeros turns the seconds string into milliseconds, e.g. "1500000000"
        // becomes 1500000000000; a null or non-numeric value makes Long.valueOf throw
        // NumberFormatException.
        stringBuffer.append(timestamp).append("000");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm:ss");
        long lt = Long.valueOf(stringBuffer.toString());

        long currentTimestamp = System.currentTimeMillis();
        // Both values are cut to whole seconds before subtracting. For example, an interval of 200
        // gives 200 / 60 = 3 minutes, and 300000 gives 300000 / 86400 = 3 days. A timestamp ahead
        // of the device clock gives a negative interval, which lands in the first branch.
        long interval = currentTimestamp / 1000 - lt / 1000;
        if (interval < 60) {
            return interval + "秒前";
        } else if (interval < 3600) {
            return interval / 60 + "分钟前";
        } else if (interval < 86400) {
            return interval / 3600 + "小时前";
        } else if (interval < 172800) {
            // Between one and two days a fixed "yesterday" label is shown instead of a count.
            return "昨天";
        } else if (interval < 604800) {
            return interval / 86400 + "天前";
        } else if (interval < 1209600) {
            // From seven up to fourteen days a single "a week ago" label.
            return "一周前";
        } else {
            // Beyond two weeks the millisecond value is formatted as year, month, day and time.
            Date date = new Date(lt);
            return sdf.format(date);
        }
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView avatarView;
        public TextView nameView;
        public TextView timeView;
        public TextView contentView;

        public CommentViewHolder(View v) {
            super(v);

            container = v.findViewById(R.id.ll_item_comment_list_container);
            avatarView = v.findViewById(R.id.iv_item_comment_list_avatar);
            nameView = v.findViewById(R.id.tv_item_comment_list_name);
            timeView = v.findViewById(R.id.tv_item_comment_list_time);
            contentView = v.findViewById(R.id.tv_item_comment_list_content);
        }
    }

    /**
     * Called with the clicked comment and its bound position.
     */
    public interface OnCommentClickListener {
        void onCommentClick(CommentBean comment, int position);
    }
}
