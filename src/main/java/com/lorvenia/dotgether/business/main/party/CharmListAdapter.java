/*
 * Shows party members as rows of avatar, nickname, a gender label and a charm value, all read from
 * each MemberBean's profile. The owner fills the public members list through addMembers, which
 * appends only entries not yet present and then redraws every row; onBindViewHolder reads the
 * member at each position, and CharmViewHolder finds the four row views once per inflated row.
 */
package com.lorvenia.dotgether.business.main.party;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.MemberBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class CharmListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * Public and read directly by getItemCount, so a change made to it from outside shows only
     * after a notify call.
     */
    public ArrayList<MemberBean> members;

    public CharmListAdapter(Activity activity) {
        this.activity = activity;
        this.members = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_member, parent, false);
        return new CharmViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MemberBean bean = members.get(position);
        CharmViewHolder row = (CharmViewHolder) holder;
        ImageLoader.loadAvatar(activity, bean.profile.avatar, row.avatarImage);
        row.nameText.setText(bean.profile.nickname);
        // Gender "0" shows the female label and "1" the male label, each in its own colour; any
        // other value sets neither text nor colour, so a reused row keeps what it showed before.
        switch (bean.profile.gender) {
            case "0":
                row.genderText.setText(R.string.female);
                row.genderText.setTextColor(0xFFF7669A);
                break;
            case "1":
                row.genderText.setText(R.string.male);
                row.genderText.setTextColor(0xFF2EA8E7);
                break;
        }
        row.charmText.setText(bean.profile.charm);
    }

    @Override
    public int getItemCount() {
        return members.size();
    }


    /**
     * Appends each incoming member not already in the list, judged by contains and so by
     * MemberBean equality; a member repeated within the incoming list is added once, since its
     * second copy is already present by then. A null argument returns before any notify.
     */
    public void addMembers(ArrayList<MemberBean> members) {
        if (this.members == null || members == null) {
            return;
        }
        for (MemberBean member : members) {
            if (!this.members.contains(member)) {
                this.members.add(member);
            }
        }
        notifyDataSetChanged();
    }


    public class CharmViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatarImage;
        public TextView nameText;
        public ImageTextView genderText;
        public TextView charmText;

        public CharmViewHolder(View v) {
            super(v);
            avatarImage = (ImageView) v.findViewById(R.id.iv_item_party_member_avatar);
            nameText = (TextView) v.findViewById(R.id.tv_item_party_member_name);
            genderText = (ImageTextView) v.findViewById(R.id.itv_item_party_member_gender);
            charmText = (TextView) v.findViewById(R.id.tv_item_party_member_charm);
        }

    }
}
