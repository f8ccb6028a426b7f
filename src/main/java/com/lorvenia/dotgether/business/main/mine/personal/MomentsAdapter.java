/*
 * Drives a RecyclerView of moment posts, one row each, showing the poster's avatar and nickname, a
 * month-and-day date, the text, and then a three-column photo grid, a single image or no image,
 * depending on how many photos the post has. The caller fills the public list through addMoments,
 * which skips entries already present, and empties it with clearMoments; both redraw the whole
 * list. A tap on a row goes to the MomentClickListener set through setOnMomentClickListener. A tap
 * inside the photo grid skips that listener and opens the moment's detail screen directly through
 * ActivityNavigator.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.business.main.mine.moments.PhotoAdapter;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.MomentsBean;
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.view.ImageTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context for avatar and photo loading, for navigation from photo taps, and for each holder's
     * grid layout manager.
     */
    private Activity activity;

    /**
     * Public backing list read directly by getItemCount and onBindViewHolder, so a change made
     * from outside the adapter only shows after a notify call.
     */
    public ArrayList<MomentsBean> moments;

    private MomentClickListener listener;

    public MomentsAdapter(Activity activity) {
        this.activity = activity;
        moments = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_moments_list_personal, parent, false);
        return new MomentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bean is dereferenced through member, profile and photos without null checks, so each
        // must be set for every entry.
        final MomentsBean moment = moments.get(position);
        ImageLoader.loadAvatar(activity, moment.member.profile.avatar,
                ((MomentsViewHolder) holder).avatar);
        ((MomentsViewHolder) holder).nameView.setText(moment.member.profile.nickname);
        ((MomentsViewHolder) holder).timeView.setText(formatTime(moment.created_time));

        // 监听点击事件
        final int finalPosition = position;
        ((MomentsViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the tap is ignored; the position passed is the one captured
                // when the row was bound.
                if (listener != null) {
                    listener.onMomentClick(moment, finalPosition);
                }
            }
        });

        ((MomentsViewHolder) holder).contentView.setText(moment.content);
        // Both visibilities are set in every branch because a recycled holder keeps the visibility
        // left by the row it showed before.
        if (moment.photos.size() > 1) {
            ((MomentsViewHolder) holder).albumView.setVisibility(View.VISIBLE);
            ((MomentsViewHolder) holder).imageView.setVisibility(View.GONE);
            // A fresh PhotoAdapter per bind, so a recycled grid never keeps photos from a previous
            // moment.
            PhotoAdapter adapter = new PhotoAdapter(activity);
            ((MomentsViewHolder) holder).albumView.setAdapter(adapter);
            adapter.addPhotos(moment.photos);
            // Photo taps open the detail screen by moment id instead of reporting to
            // MomentClickListener.
            adapter.setListener(new PhotoAdapter.PhotoClickListener() {
                @Override
                public void onPhotoClick() {
                    ActivityNavigator.openMomentsDetail(activity, moment.id);
                }
            });
        } else if (moment.photos.size() == 1) {
            ((MomentsViewHolder) holder).albumView.setVisibility(View.GONE);
            ((MomentsViewHolder) holder).imageView.setVisibility(View.VISIBLE);
            // Only the first photo's url is loaded, into the full-width image view.
            ImageLoader.load(activity, moment.photos.get(0).url,
                    ((MomentsViewHolder) holder).imageView);
        } else {
            ((MomentsViewHolder) holder).albumView.setVisibility(View.GONE);
            ((MomentsViewHolder) holder).imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return moments.size();
    }

    public void setOnMomentClickListener(MomentClickListener listener) {
        this.listener = listener;
    }

    /**
     * contains relies on MomentsBean.equals and scans the list once per incoming entry. A null
     * argument does nothing and triggers no redraw.
     */
    public void addMoments(ArrayList<MomentsBean> momentsList) {
        if (moments != null && momentsList != null) {
            // 添加动态（去重）
            for (MomentsBean moment : momentsList) {
                if (!moments.contains(moment)) {
                    moments.add(moment);
                }
            }
            // The whole list is redrawn even when every incoming entry was a duplicate.
            notifyDataSetChanged();
        }
    }

    public void clearMoments() {
        moments.clear();
        notifyDataSetChanged();
    }

    /**
     * The time string is in seconds; appending "000" gives milliseconds, e.g. "1500000000" becomes
     * 1500000000000. A string that is not a plain integer makes Long.valueOf throw
     * NumberFormatException. The output uses the device's default time zone.
     */
    private String formatTime(String time) {
        StringBuffer timeBuffer = new StringBuffer();
        timeBuffer.append(time).append("000");
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日");
        long longtime = Long.valueOf(timeBuffer.toString());
        return format.format(new Date(longtime));
    }

    /**
     * Non-static inner class so the constructor can reach the adapter's activity for the grid
     * layout manager.
     */
    public class MomentsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView avatar;
        public TextView nameView;
        public TextView timeView;
        public ImageTextView dropdown;
        public TextView contentView;
        public RecyclerView albumView;
        public ImageView imageView;

        public MomentsViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_item_moments_list_container);
            avatar = view.findViewById(R.id.iv_item_moments_list_avatar);
            nameView = view.findViewById(R.id.tv_item_moments_list_name);
            timeView = view.findViewById(R.id.tv_item_moments_list_time);
            dropdown = view.findViewById(R.id.itv_item_moments_list_dropdown);
            contentView = view.findViewById(R.id.tv_item_moments_list_content);
            albumView = view.findViewById(R.id.rv_item_moments_list_album);
            // The three-column vertical grid is attached once per holder; only the adapter is
            // replaced on each bind.
            albumView.setLayoutManager(new GridLayoutManager(activity, 3,
                    GridLayoutManager.VERTICAL, false));
            imageView = view.findViewById(R.id.iv_item_moments_list_image);
        }
    }

    /**
     * Callback for taps on a whole moment row, given the bean and its bound position.
     */
    public interface MomentClickListener {

        void onMomentClick(MomentsBean moment, int position);

    }

}
