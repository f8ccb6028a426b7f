/*
 * Binds a list of ranked members to rows of a RecyclerView, with one inflated item layout per
 * member and each row's child views held in a MasterViewHolder. The whole list is replaced through
 * setMasters, which redraws every row. A tap on a row is forwarded, with its member and position,
 * to the single registered OnMasterClickListener if one is set. Row numbers are offset so that the
 * first row reads as rank 4.
 */
package com.lorvenia.dotgether.business.main.mine.master;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.MasterListBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class MasterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Public, and setMasters replaces it by reference, so the caller shares the list it passes in;
     * getItemCount and onBindViewHolder read it directly.
     */
    public ArrayList<MasterListBean.Results> masters;
    /**
     * May stay null, in which case row taps are ignored.
     */
    private OnMasterClickListener listener;

    public MasterAdapter(Context context) {
        this.context = context;
        // Starts empty so getItemCount returns 0 before any data arrives.
        masters = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against parent without attaching, which keeps the item layout's own layout
        // params; RecyclerView does the attaching itself.
        View itemLayoutView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_my_master_list, parent, false);

        return new MasterViewHolder(itemLayoutView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every holder is cast to MasterViewHolder, the only holder type onCreateViewHolder
        // creates. Position 0 is labelled 4 and position 1 is labelled 5, continuing the ranking
        // after the header.
        final MasterListBean.Results result = masters.get(position);
        // ranks 1 to 3 are shown outside the list
        ((MasterViewHolder) holder).countText.setText(position + 4 + "");

        ImageLoader.loadAvatar(context, result.profile.avatar, ((MasterViewHolder) holder).avatar);
        ((MasterViewHolder) holder).nameText.setText(result.profile.nickname);
        // The else branch is needed because a recycled row may still carry the badge visibility
        // set for another member.
        if (result.is_identified) {
            ((MasterViewHolder) holder).authenticationIcon.setVisibility(View.VISIBLE);
        } else {
            ((MasterViewHolder) holder).authenticationIcon.setVisibility(View.GONE);
        }
        // Gender arrives as a string code: "0" selects the female label in pink and "1" the male
        // label in blue.
        switch (result.profile.gender) {
            case "0":
                ((MasterViewHolder) holder).genderText.setText(R.string.female);
                ((MasterViewHolder) holder).genderText.setTextColor(0xFFF7669A);
                break;
            case "1":
                ((MasterViewHolder) holder).genderText.setText(R.string.male);
                ((MasterViewHolder) holder).genderText.setTextColor(0xFF2EA8E7);
                break;
        }
        ((MasterViewHolder) holder).ageText.setText(result.profile.age);
        ((MasterViewHolder) holder).locationText.setText(result.profile.hometown_detail.province);
        ((MasterViewHolder) holder).charmText.setText(result.profile.charm);
        ((MasterViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; position is the value captured when this row was bound.
                if (listener != null) {
                    listener.onMasterClick(result, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return masters.size();
    }

    public void setOnMasterClickListener(OnMasterClickListener listener) {
        this.listener = listener;
    }

    public void setMasters(ArrayList<MasterListBean.Results> masters) {
        this.masters = masters;
        // Redraws every row, since nothing records which entries changed.
        notifyDataSetChanged();
    }

    /**
     * Implemented by the hosting screen to react to a tap on one row.
     */
    public interface OnMasterClickListener {

        void onMasterClick(MasterListBean.Results result, int position);

    }

    public class MasterViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView countText;
        public ImageView avatar;
        public TextView nameText;
        public ImageTextView genderText;
        public TextView ageText;
        public TextView locationText;
        public TextView charmText;
        public ImageView authenticationIcon;

        /**
         * Looks up each child view once per inflated row, so later bindings reuse these references
         * instead of searching the view tree again.
         */
        public MasterViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.ll_item_my_master_container);
            countText = itemView.findViewById(R.id.tv_item_my_master_list_count);
            avatar = itemView.findViewById(R.id.iv_item_my_master_list_image);
            nameText = itemView.findViewById(R.id.tv_item_my_master_list_name);
            genderText = itemView.findViewById(R.id.itv_item_my_master_list_gender);
            ageText = itemView.findViewById(R.id.tv_item_my_master_list_age);
            locationText = itemView.findViewById(R.id.tv_item_my_master_list_location);
            charmText = itemView.findViewById(R.id.tv_item_my_master_list_value);
            authenticationIcon = itemView.findViewById(R.id.iv_item_my_master_list_authentication);
        }
    }
}
