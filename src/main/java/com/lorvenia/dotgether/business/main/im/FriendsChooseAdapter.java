/*
 * Shows friends in a RecyclerView so that several can be picked at once, each row with avatar,
 * nickname, gender, age and a chosen/not-chosen marker. Rows are read by position from the public
 * friends list, and a row counts as chosen when its invite_code is in selectedCodes. appendFriends
 * and clear change the list and toggleSelection flips one code; each of them calls
 * notifyDataSetChanged, so every visible row is bound again and its marker follows the new state.
 * A row tap is only passed to the FriendClickListener set with setListener, and the adapter does
 * not change the selection on a tap.
 */
package com.lorvenia.dotgether.business.main.im;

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
import com.lorvenia.dotgether.support.bean.FriendsListBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class FriendsChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private FriendClickListener listener;
    /**
     * Public and changed in place by appendFriends and clear, while onBindViewHolder and
     * getItemCount read it directly, so a change made from outside needs a notify call before the
     * next layout.
     */
    public ArrayList<FriendsListBean.Results> friends;
    /**
     * Invite codes of the chosen friends, in the order they were first toggled on; clear leaves
     * this list alone, so it can hold codes of friends not in the current list.
     */
    public ArrayList<String> selectedCodes;

    public FriendsChooseAdapter(Activity activity) {
        this.activity = activity;
        friends = new ArrayList<>();
        selectedCodes = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_choose_list, parent, false);
        return new FriendViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final FriendsListBean.Results friend = friends.get(position);

        // Both branches set text and colour, because a recycled holder still shows the marker of
        // the row it held before.
        if (selectedCodes.contains(friend.invite_code)) {
            ((FriendViewHolder) holder).select.setText(R.string.choose);
            ((FriendViewHolder) holder).select.setTextColor(activity.getResources().getColor(R.color.color_text_6));
        } else {
            ((FriendViewHolder) holder).select.setText(R.string.choose_not);
            ((FriendViewHolder) holder).select.setTextColor(activity.getResources().getColor(R.color.color_text_3));
        }

        ImageLoader.loadAvatar(activity,
                friend.profile.avatar,
                ((FriendViewHolder) holder).avatar);

        ((FriendViewHolder) holder).name.setText(friend.profile.nickname);

        // Gender arrives as a string code: "0" picks the female label and "1" the male one, each
        // with its own ARGB text colour.
        switch (friend.profile.gender) {
            case "0":
                ((FriendViewHolder) holder).gender.setText(R.string.female);
                ((FriendViewHolder) holder).gender.setTextColor(0xfff7669a);
                break;
            case "1":
                ((FriendViewHolder) holder).gender.setText(R.string.male);
                ((FriendViewHolder) holder).gender.setTextColor(0xff2ea8e7);
                break;
        }
        ((FriendViewHolder) holder).age.setText(friend.profile.age);

        ((FriendViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, not at bind time, so one set after binding
                // still gets taps, and taps before setListener are dropped; the position passed is
                // the one captured when the row was bound.
                if (listener != null) {
                    listener.onItemClick(friend, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    public void setListener(FriendClickListener listener) {
        this.listener = listener;
    }

    public class FriendViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageTextView select;
        public ImageView avatar;
        public TextView name;
        public ImageTextView gender;
        public TextView age;

        public FriendViewHolder(View v) {
            super(v);

            container = (LinearLayout) v.findViewById(R.id.ll_item_friends_choose_list_container);
            select = (ImageTextView) v.findViewById(R.id.itv_item_friends_choose_list_select);
            avatar = (ImageView) v.findViewById(R.id.iv_item_friends_choose_list_image);
            name = (TextView) v.findViewById(R.id.tv_item_friends_choose_list_name);
            gender = (ImageTextView) v.findViewById(R.id.itv_item_friends_choose_list_gender);
            age = (TextView) v.findViewById(R.id.tv_item_friends_choose_list_age);
        }
    }

    /**
     * Adds only the items the list does not already contain, compared with the bean's equals, and
     * keeps their order of arrival. For example, [A, B] plus [B, C] gives [A, B, C]. A null
     * argument does nothing and sends no notify.
     */
    public void appendFriends(ArrayList<FriendsListBean.Results> friends) {
        if (this.friends != null && friends != null) {
            for (FriendsListBean.Results result : friends) {
                if (!this.friends.contains(result)) {
                    this.friends.add(result);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the friends but keeps selectedCodes, so a friend loaded again later still shows as
     * chosen.
     */
    public void clear() {
        this.friends.clear();
        notifyDataSetChanged();
    }

    /**
     * Adds the code if it is absent and removes it if present, so two calls with the same code
     * restore the earlier selection; thanks to the check the list never holds the same code twice.
     */
    public void toggleSelection(String code) {
        if (selectedCodes.contains(code)) {
            selectedCodes.remove(code);
        } else {
            selectedCodes.add(code);
        }
        notifyDataSetChanged();
    }

    public interface FriendClickListener {

        void onItemClick(FriendsListBean.Results friend, int position);
    }
}
