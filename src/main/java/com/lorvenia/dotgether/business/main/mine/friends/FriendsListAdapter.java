/*
 * Holds the rows of a relationship list and binds each to an item view showing avatar, nickname,
 * gender, age and one action button chosen by the row's relationship. The activity owns paging: it
 * calls clearResults on a refresh, calls addResults for each page and reads results by position
 * when a button is tapped. Taps are passed, with the row and the position it was bound at, to a
 * single OnItemActionListener; until one is set, taps do nothing.
 */
package com.lorvenia.dotgether.business.main.mine.friends;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.FriendsListBean;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class FriendsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * Public so the activity can read a row by index; the constructor creates it and clearResults
     * only empties it.
     */
    public ArrayList<FriendsListBean.Results> results;

    private OnItemActionListener listener;

    public FriendsListAdapter(Activity activity) {
        this.activity = activity;
        results = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_list, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The item and position are captured by the listeners below, so a tap reports the row as
        // it was at bind time.
        final FriendsListBean.Results item = results.get(position);
        ImageLoader.loadAvatar(activity, item.profile.avatar, ((ItemViewHolder) holder).avatarImage);
        ((ItemViewHolder) holder).nameText.setText(item.profile.nickname);
        // Only "0" and "1" set the gender text and colour; any other value sets neither.
        switch (item.profile.gender) {
            case "0":
                ((ItemViewHolder) holder).genderText.setText(R.string.female);
                ((ItemViewHolder) holder).genderText.setTextColor(0xFFF7669A);
                break;
            case "1":
                ((ItemViewHolder) holder).genderText.setText(R.string.male);
                ((ItemViewHolder) holder).genderText.setTextColor(0xFF2EA8E7);
                break;
        }
        ((ItemViewHolder) holder).ageText.setText(item.profile.age);
        ((ItemViewHolder) holder).containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item, position);
                }
            }
        });
        ((ItemViewHolder) holder).friendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFriendClick(item, position);
                }
            }
        });
        ((ItemViewHolder) holder).followedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFolloweeClick(item, position);
                }
            }
        });
        ((ItemViewHolder) holder).followersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFollowerClick(item, position);
                }
            }
        });

        // friend, followee, follower, unrelated
        if (item.relationship.equals("friend")) {
            ((ItemViewHolder) holder).friendButton.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).followedButton.setVisibility(View.GONE);
            ((ItemViewHolder) holder).followersButton.setVisibility(View.GONE);
        } else if (item.relationship.equals("followee")) {
            ((ItemViewHolder) holder).friendButton.setVisibility(View.GONE);
            ((ItemViewHolder) holder).followedButton.setVisibility(View.VISIBLE);
            ((ItemViewHolder) holder).followersButton.setVisibility(View.GONE);
        } else if (item.relationship.equals("follower")) {
            ((ItemViewHolder) holder).friendButton.setVisibility(View.GONE);
            ((ItemViewHolder) holder).followedButton.setVisibility(View.GONE);
            ((ItemViewHolder) holder).followersButton.setVisibility(View.VISIBLE);
        } else if (item.relationship.equals("unrelated")) {
            ((ItemViewHolder) holder).friendButton.setVisibility(View.GONE);
            ((ItemViewHolder) holder).followedButton.setVisibility(View.GONE);
            ((ItemViewHolder) holder).followersButton.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void setItemActionListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void addResults(ArrayList<FriendsListBean.Results> array) {
        // results is never null after construction, so in practice only a null page returns here,
        // without a notify.
        if (results == null || array == null) return;
        // 防止重复添加
        for (FriendsListBean.Results bean : array) {
            // contains relies on Results.equals, so a row counts as a duplicate as that method
            // defines it; each check scans the whole list.
            if (!results.contains(bean)) {
                results.add(bean);
            }
        }
        // One notify after the loop covers the whole batch.
        notifyDataSetChanged();
    }

    public void clearResults() {
        results.clear();
        notifyDataSetChanged();
    }

    /**
     * Looks up the item's child views once, so binding does not search the view tree again.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout containerLayout;

        public ImageView avatarImage;

        public TextView nameText;

        public ImageTextView genderText;

        public TextView ageText;

        public LinearLayout friendButton;

        public LinearLayout followedButton;

        public LinearLayout followersButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            containerLayout = (LinearLayout) itemView.findViewById(R.id.ll_item_friends_list_container);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_item_friends_list_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_item_friends_list_name);
            genderText = (ImageTextView) itemView.findViewById(R.id.itv_item_friends_list_gender);
            ageText = (TextView) itemView.findViewById(R.id.tv_item_friends_list_age);
            friendButton = (LinearLayout) itemView.findViewById(R.id.ll_item_friends_list_friends);
            followedButton = (LinearLayout) itemView.findViewById(R.id.ll_item_friends_list_followed);
            followersButton = (LinearLayout) itemView.findViewById(R.id.ll_item_friends_list_followers);
        }
    }

    /**
     * Each callback gets the row and its bound position; the activity uses the row's invite code
     * and looks the row up again by that position.
     */
    public interface OnItemActionListener {
        void onItemClick(FriendsListBean.Results bean, int position);

        void onFriendClick(FriendsListBean.Results bean, int position);

        void onFolloweeClick(FriendsListBean.Results bean, int position);

        void onFollowerClick(FriendsListBean.Results bean, int position);
    }

}
