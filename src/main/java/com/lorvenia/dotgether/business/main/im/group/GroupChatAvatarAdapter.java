/*
 * Shows a group's members as a grid of circular avatars, where rows flagged isAdd or isSubtract
 * are drawn as fixed add and remove icons instead of a photo. Each item view stores its position
 * as a tag when it is bound. The adapter is its own click listener: it reads that tag back and
 * passes the position to an OnItemClickListener set from outside. The public results list is
 * shared with the caller, which uses the same position to look up the clicked row.
 */
package com.lorvenia.dotgether.business.main.im.group;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.PartyMemberListBean;

import java.util.ArrayList;

public class GroupChatAvatarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    public ArrayList<PartyMemberListBean.Results> results;
    private OnItemClickListener listener;

    public GroupChatAvatarAdapter(Context context) {
        this.context = context;
        results = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_group_chat_avatar_normal, parent, false);
        view.setOnClickListener(this);
        return new AvatarViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The tag is set on every bind, so a recycled view always carries the position it now
        // shows; onClick depends on it.
        viewHolder.itemView.setTag(i);
        PartyMemberListBean.Results result = results.get(i);
        // The flags are checked before the profile is read because the add and remove rows carry
        // no profile.
        if (result.isAdd) {
            ((AvatarViewHolder) viewHolder).avatarView.setImageResource(R.mipmap.add);
        } else if (result.isSubtract) {
            ((AvatarViewHolder) viewHolder).avatarView.setImageResource(R.mipmap.subtract);
        } else {
            ImageLoader.loadCircle(context, results.get(i).profile.avatar, ((AvatarViewHolder) viewHolder).avatarView);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public void addResults(ArrayList<PartyMemberListBean.Results> results) {
        // A null list is ignored and the grid is not refreshed.
        if (this.results != null && results != null) {
            for (PartyMemberListBean.Results result : results) {
                // Rows that contains already finds are skipped, so passing the same objects again
                // adds no duplicates.
                if (!this.results.contains(result)) {
                    this.results.add(result);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearResults() {
        results.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The cast holds because every bound view has an Integer tag.
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public class AvatarViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatarView;

        public AvatarViewHolder(View view) {
            super(view);
            avatarView = view.findViewById(R.id.iv_avatar);
        }
    }
}
