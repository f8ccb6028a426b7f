/*
 * Feeds a horizontal RecyclerView with nearby members, showing a rounded avatar and nickname for
 * each. Members come in through addMembers, which skips any already in the list according to
 * equals and then refreshes every row. Tapping a row passes that member and its position to the
 * listener, if one is set.
 */
package com.lorvenia.dotgether.business.main.home;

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
import com.lorvenia.dotgether.support.bean.ProfileBean;

import java.util.ArrayList;

/**
 * 附近的人, 会员列表适配器
 */

public class NearbyMembersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Starts empty and only grows through addMembers here. Because it is public, outside code can
	 * also replace it.
	 */
	public ArrayList<ProfileBean> members;
	private Activity activity;
	private NearbyMembersAdapter.OnMemberClickListener memberClickListener;

	public interface OnMemberClickListener {
		void onMemberClick(ProfileBean profile, int position);
	}

	public class MemberViewHolder extends RecyclerView.ViewHolder {

		public LinearLayout container;
		public ImageView avatarView;
		public TextView nameView;

		public MemberViewHolder(View itemView) {
			super(itemView);
			container = (LinearLayout) itemView.findViewById(R.id.ll_item_nearby_members_list_container);
			avatarView = (ImageView) itemView.findViewById(R.id.iv_item_nearby_members_list_avatar);
			nameView = (TextView) itemView.findViewById(R.id.tv_item_nearby_members_list_name);
		}
	}

	public NearbyMembersAdapter(Activity activity) {
		this.activity = activity;
		this.members = new ArrayList<>();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nearby_members_list, parent, false);
		return new MemberViewHolder(v);
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
		final ProfileBean bean = members.get(position);
		// The cast is valid because onCreateViewHolder only creates MemberViewHolder.
		ImageLoader.loadRounded(activity, bean.profile.avatar, ((NearbyMembersAdapter.MemberViewHolder) holder).avatarView);
		((MemberViewHolder) holder).nameView.setText(bean.profile.nickname);

		((MemberViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (memberClickListener != null) {
					memberClickListener.onMemberClick(bean, position);
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return members.size();
	}

	public void setMemberClickListener(NearbyMembersAdapter.OnMemberClickListener listener) {
		this.memberClickListener = listener;
	}

	public void addMembers(ArrayList<ProfileBean> list) {
		// A null list is ignored. members would be null only if outside code replaced it.
		if (members == null || list == null) {
			return;
		}
		for (ProfileBean bean : list) {
			// contains compares with equals, so a member already present is skipped.
			if (!members.contains(bean)) {
				members.add(bean);
			}
		}
		// Refreshes every row rather than only the inserted ones.
		notifyDataSetChanged();
	}
}
