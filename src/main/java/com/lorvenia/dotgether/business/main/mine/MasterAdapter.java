/*
 * Shows a list of MasterListBean.Results rows, each with an avatar, a nickname and a charm text,
 * and reports row taps to one optional OnMasterClickListener. The list starts empty. setMasters
 * swaps in a new list and redraws every row. RecyclerView then asks getItemCount and binds each
 * visible position through MasterViewHolder, which looks up the row's views once, when the row is
 * created.
 */
package com.lorvenia.dotgether.business.main.mine;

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

import java.util.ArrayList;

public class MasterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private Context context;
    private OnMasterClickListener listener;

    /**
     * Public, and setMasters replaces it by reference, so it is the very list object the caller
     * passed in rather than a copy.
     */
    public ArrayList<MasterListBean.Results> masters;

    public MasterAdapter(Context context) {
        this.context = context;
        masters = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mine_master_list,
                parent, false);
        return new MasterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The casts below hold because onCreateViewHolder only ever builds MasterViewHolder rows.
        final MasterListBean.Results master = masters.get(position);
        ImageLoader.loadAvatar(context, master.profile.avatar, ((MasterViewHolder) holder).avatarView);
        ((MasterViewHolder) holder).nameView.setText(master.profile.nickname);
        ((MasterViewHolder) holder).valueView.setText(master.profile.charm);
        ((MasterViewHolder) holder).containerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, taps are ignored.
                if (listener != null) {
                    listener.onMasterClick(master, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return masters.size();
    }

    public void setOnItemClickListener(OnMasterClickListener listener) {
        this.listener = listener;
    }

    public void setMasters(ArrayList<MasterListBean.Results> masters) {
        this.masters = masters;
        // Every row is redrawn because the whole list may have changed.
        notifyDataSetChanged();
    }

    public class MasterViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout containerView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView valueView;

        public MasterViewHolder(View itemView) {
            super(itemView);
            containerView = (LinearLayout) itemView.findViewById(R.id.ll_item_master_list_container);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_item_master_list_image);
            nameView = (TextView) itemView.findViewById(R.id.tv_item_master_list_name);
            valueView = (TextView) itemView.findViewById(R.id.tv_item_master_list_value);
        }
    }

    public interface OnMasterClickListener {
        void onMasterClick(MasterListBean.Results master, int position);
    }
}
