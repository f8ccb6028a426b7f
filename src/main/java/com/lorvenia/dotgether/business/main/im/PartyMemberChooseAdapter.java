/*
 * Shows party members in a RecyclerView so that exactly one can be picked, using the same row
 * layout and view ids as the friend picker. A row counts as chosen when its invite_code equals the
 * single selectedCode. setSelectedCode replaces that code and rebinds every row, so the old and
 * new rows both repaint. Row taps are only passed to the PartyMemberClickListener, and the adapter
 * does not change selectedCode on a tap.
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
import com.lorvenia.dotgether.support.bean.PartyMemberListBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class PartyMemberChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private PartyMemberClickListener listener;
    public ArrayList<PartyMemberListBean.Results> members;
    /**
     * Holds at most one invite code. The empty start value means nothing is chosen until
     * setSelectedCode is called, because equals against it is false for any member with a
     * non-empty code.
     */
    public String selectedCode = "";

    public PartyMemberChooseAdapter(Activity activity) {
        this.activity = activity;
        members = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the friend-picker row layout, so the holder below looks up the same view ids as
        // FriendsChooseAdapter does.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_choose_list, parent, false);
        return new PartyMemberViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final PartyMemberListBean.Results member = members.get(position);

        // Both branches set text and colour, because a recycled holder still shows the marker of
        // the member it held before.
        if (selectedCode.equals(member.invite_code)) {
            ((PartyMemberViewHolder) holder).select.setText(R.string.choose);
            ((PartyMemberViewHolder) holder).select.setTextColor(activity.getResources().getColor(R.color.color_text_6));
        } else {
            ((PartyMemberViewHolder) holder).select.setText(R.string.choose_not);
            ((PartyMemberViewHolder) holder).select.setTextColor(activity.getResources().getColor(R.color.color_text_3));
        }

        ImageLoader.loadAvatar(activity,
                member.profile.avatar,
                ((PartyMemberViewHolder) holder).avatar);

        ((PartyMemberViewHolder) holder).name.setText(member.profile.nickname);

        // Gender arrives as a string code: "0" picks the female label and "1" the male one, each
        // with its own ARGB text colour.
        switch (member.profile.gender) {
            case "0":
                ((PartyMemberViewHolder) holder).gender.setText(R.string.female);
                ((PartyMemberViewHolder) holder).gender.setTextColor(0xfff7669a);
                break;
            case "1":
                ((PartyMemberViewHolder) holder).gender.setText(R.string.male);
                ((PartyMemberViewHolder) holder).gender.setTextColor(0xff2ea8e7);
                break;
        }
        ((PartyMemberViewHolder) holder).age.setText(member.profile.age);

        ((PartyMemberViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets taps,
                // and taps before setListener are dropped.
                if (listener != null) {
                    listener.onItemClick(member, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    public void setListener(PartyMemberClickListener listener) {
        this.listener = listener;
    }

    public class PartyMemberViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public ImageTextView select;
        public ImageView avatar;
        public TextView name;
        public ImageTextView gender;
        public TextView age;

        public PartyMemberViewHolder(View v) {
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
     * Adds only members the list does not already contain, compared with the bean's equals and
     * kept in order of arrival. For example, [A] plus [A, B] gives [A, B]. A null argument does
     * nothing.
     */
    public void appendMembers(ArrayList<PartyMemberListBean.Results> members) {
        if (this.members != null && members != null) {
            for (PartyMemberListBean.Results result : members) {
                if (!this.members.contains(result)) {
                    this.members.add(result);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the members but keeps selectedCode, so a member loaded again later still shows as
     * chosen.
     */
    public void clear() {
        this.members.clear();
        notifyDataSetChanged();
    }

    /**
     * Passing a new code drops the old selection, since only one code is kept. Passing the current
     * code again changes nothing but still rebinds every row.
     */
    public void setSelectedCode(String selectedCode) {
        this.selectedCode = selectedCode;
        notifyDataSetChanged();
    }

    public interface PartyMemberClickListener {

        void onItemClick(PartyMemberListBean.Results member, int position);
    }
}
