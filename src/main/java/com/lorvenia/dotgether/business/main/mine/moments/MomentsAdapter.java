/*
 * Lists moments posts. Each row shows the poster's avatar, nickname and post date, the text, then
 * a three-column photo grid, a single image or no picture, and the like and comment counts. Taps
 * on the row and on the dropdown view go to a MomentsActionListener with the post and its
 * position. Taps on a grid photo open the moments detail screen for that post through
 * ActivityNavigator. Posts are appended by addMoments with duplicate filtering and removed by
 * clear, and both refresh the whole list.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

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
import com.lorvenia.dotgether.util.ActivityNavigator;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.MomentsBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MomentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private MomentsActionListener listener;

    public ArrayList<MomentsBean> items;

    public MomentsAdapter(Activity activity) {
        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moments_list, parent, false);
        return new MomentsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // member, member.profile and photos must all be non-null for this bind to succeed.
        final MomentsBean moments = items.get(position);
        ImageLoader.loadAvatar(activity, moments.member.profile.avatar, ((MomentsViewHolder) holder).avatar);
        ((MomentsViewHolder) holder).name.setText(moments.member.profile.nickname);
        ((MomentsViewHolder) holder).time.setText(formatDate(moments.created_time));

        ((MomentsViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(moments, position);
            }
        });

        ((MomentsViewHolder) holder).dropdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped dropdown view is passed along with the post and position.
                if (listener != null)
                    listener.onDropdownClick(moments, ((MomentsViewHolder) holder).dropdown, position);
            }
        });

        ((MomentsViewHolder) holder).content.setText(moments.content);

        // The photo count picks the layout: two or more use the nested grid, exactly one uses the
        // single ImageView, and zero hides both. Every branch sets both visibilities because a
        // recycled holder keeps the state of its previous bind.
        if (moments.photos.size() > 1) {
            ((MomentsViewHolder) holder).album.setVisibility(View.VISIBLE);
            ((MomentsViewHolder) holder).image.setVisibility(View.GONE);

            // A fresh PhotoAdapter is created on every bind, so the grid never keeps photos from a
            // recycled row. Its listener opens the detail screen by the post's id, whichever photo
            // was tapped.
            PhotoAdapter adapter = new PhotoAdapter(activity);
            ((MomentsViewHolder) holder).album.setAdapter(adapter);
            adapter.setListener(new PhotoAdapter.PhotoClickListener() {
                @Override
                public void onPhotoClick() {
                    ActivityNavigator.openMomentsDetail(activity, moments.id);
                }
            });

            adapter.addPhotos(moments.photos);
        } else if (moments.photos.size() == 1) {
            ((MomentsViewHolder) holder).album.setVisibility(View.GONE);
            ((MomentsViewHolder) holder).image.setVisibility(View.VISIBLE);
            // The single image loads through ImageLoader.load, while the grid cells use
            // loadNoCache.
            ImageLoader.load(activity, moments.photos.get(0).url, ((MomentsViewHolder) holder).image);
        } else {
            ((MomentsViewHolder) holder).album.setVisibility(View.GONE);
            ((MomentsViewHolder) holder).image.setVisibility(View.GONE);
        }

        ((MomentsViewHolder) holder).likeCount.setText(moments.like_count+"");
        ((MomentsViewHolder) holder).commentCount.setText(moments.comment_count);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(MomentsActionListener listener) {
        this.listener = listener;
    }

    public void addMoments(ArrayList<MomentsBean> items) {
        // A null argument is ignored, and posts already present by equals are not added again.
        if (this.items == null || items == null)
            return;

        for (MomentsBean moments : items) {
            if (!this.items.contains(moments))
                this.items.add(moments);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Treats timeStr as epoch seconds and appends three zeros to make milliseconds. The
     * month-and-day pattern leaves out the year and the time, so posts on the same date of
     * different years look alike.
     */
    private String formatDate(String timeStr) {
        StringBuffer timeStrBuf = new StringBuffer();
        timeStrBuf.append(timeStr).append("000");

        SimpleDateFormat format = new SimpleDateFormat ("MM月dd日");

        return format.format(new Date(Long.valueOf(timeStrBuf.toString())));
    }

    public class MomentsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageView avatar;
        public TextView name;
        public TextView time;
        public ImageTextView dropdown;
        public TextView content;
        public RecyclerView album;
        public ImageView image;
        public TextView likeCount;
        public TextView commentCount;

        public MomentsViewHolder(View view) {
            super(view);

            container = (LinearLayout) view.findViewById(R.id.ll_item_moments_list_container);
            avatar = (ImageView) view.findViewById(R.id.iv_item_moments_list_avatar);
            name = (TextView) view.findViewById(R.id.tv_item_moments_list_name);
            time = (TextView) view.findViewById(R.id.tv_item_moments_list_time);
            dropdown = (ImageTextView) view.findViewById(R.id.itv_item_moments_list_dropdown);
            content = (TextView) view.findViewById(R.id.tv_item_moments_list_content);
            album = (RecyclerView) view.findViewById(R.id.rv_item_moments_list_album);
            // The three-column grid layout manager is attached once per holder, not once per bind.
            // The inner class reaches the adapter's activity for its context.
            album.setLayoutManager(new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false));
            image = (ImageView) view.findViewById(R.id.iv_item_moments_list_image);
            likeCount = (TextView) view.findViewById(R.id.tv_item_moments_list_like);
            commentCount = (TextView) view.findViewById(R.id.tv_item_moments_list_comment);
        }
    }

    /**
     * onDropdownClick also receives the dropdown view that was tapped.
     */
    public interface MomentsActionListener {
        void onItemClick(MomentsBean moments, int position);
        void onDropdownClick(MomentsBean moments, View tv, int position);
    }
}
