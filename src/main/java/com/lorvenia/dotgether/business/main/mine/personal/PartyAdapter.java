/*
 * Drives a RecyclerView of party cards. Each card shows a type label, a year-to-minute time taken
 * from the creation timestamp, a colored status label, a cover image, the title, up to five member
 * avatars, a joined-over-total count and the location. The caller appends cards through
 * addParties, which skips parties already present, and empties the list with clearParties; both
 * redraw everything. A tap on a card goes to the PartyClickListener set through
 * setOnPartyClickListener.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.MemberBean;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;
import com.lorvenia.dotgether.util.DensityUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PartyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Context for color resources, dp-to-pixel conversion, image loading and the avatar ImageViews
     * built in code.
     */
    private Activity activity;

    /**
     * Public backing list read directly by getItemCount and onBindViewHolder.
     */
    public ArrayList<PartyDetailBean> parties;

    private PartyClickListener listener;

    public PartyAdapter(Activity activity) {
        this.activity = activity;
        parties = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_personal_party_list, parent, false);
        return new PartyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // type and status are switched on as strings, so a null in either throws
        // NullPointerException during the bind.
        final PartyDetailBean party = parties.get(position);
        // Starts empty so that a type key with no label clears whatever text a recycled holder
        // showed before.
        String typeString = "";
        // Maps the server's type key to a fixed display label; keys must match exactly, including
        // case.
        switch (party.type) {
            case "food":
                typeString = "美食";
                break;
            case "sport":
                typeString = "运动";
                break;
            case "fun":
                typeString = "玩乐";
                break;
            case "travel":
                typeString = "旅行";
                break;
            case "game":
                typeString = "游戏";
                break;
            case "photo":
                typeString = "摄影";
                break;
            case "read":
                typeString = "阅读";
                break;
            case "chess":
                typeString = "桌游";
                break;
            case "other":
                typeString = "其它";
                break;
            default:
                break;
        }
        ((PartyViewHolder) holder).typeView.setText(typeString);
        ((PartyViewHolder) holder).timeView.setText(formatTime(party.create_time));
        // Each listed status key sets both the label and its color resource; an unlisted key
        // changes neither.
        switch (party.status) {
            case "start":
                // 招募中
                ((PartyViewHolder) holder).statusView.setText("招募中");
                ((PartyViewHolder) holder).statusView.setTextColor(
                        activity.getResources().getColor(R.color.color_text_11));
                break;
            case "ready":
                // 已成团
                ((PartyViewHolder) holder).statusView.setText("已成团");
                ((PartyViewHolder) holder).statusView.setTextColor(
                        activity.getResources().getColor(R.color.color_text_4));
                break;
            case "over":
                // 已完成
                ((PartyViewHolder) holder).statusView.setText("已完成");
                ((PartyViewHolder) holder).statusView.setTextColor(
                        activity.getResources().getColor(R.color.color_text_7));
                break;
            case "stop":
                // 已关闭
                ((PartyViewHolder) holder).statusView.setText("已关闭");
                ((PartyViewHolder) holder).statusView.setTextColor(
                        activity.getResources().getColor(R.color.color_text_3));
                break;
            default:
                break;
        }
        // A non-empty cover url wins. Otherwise the first entry of the image list is used, and
        // when that list is empty no load call is made.
        if (TextUtils.isEmpty(party.cover)) {
            // image is dereferenced without a null check, so the list must exist whenever cover is
            // empty.
            if (party.image.size() > 0) {
                ImageLoader.loadRounded(activity, party.image.get(0).image,
                        ((PartyViewHolder) holder).imageView);
            }
        } else {
            ImageLoader.loadRounded(activity, party.cover,
                    ((PartyViewHolder) holder).imageView);
        }
        ((PartyViewHolder) holder).titleView.setText(party.title);
        // 增加用户头像
        ((PartyViewHolder) holder).membersView.removeAllViews();
        // members is dereferenced without a null check, so every party needs a list, possibly
        // empty.
        ArrayList<MemberBean> members = party.members;
        // At most five avatars are shown; with 8 members i runs from 0 to 4, and the other three
        // appear only in the count text.
        for (int i = 0; i < members.size() && i < 5; i++) {
            // Avatars are created anew on every bind; removeAllViews above keeps a recycled row
            // from piling them up.
            ImageView avatar = new ImageView(activity);
            avatar.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each avatar is a 20dp square converted to pixels for the screen density, with a 2dp
            // right margin between neighbours.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    DensityUtils.dpToPx(activity, 20.0F), DensityUtils.dpToPx(activity, 20.0F));
            params.setMargins(0, 0, DensityUtils.dpToPx(activity, 2.0F), 0);
            avatar.setLayoutParams(params);
            ImageLoader.loadAvatar(activity, members.get(i).profile.avatar, avatar);
            ((PartyViewHolder) holder).membersView.addView(avatar);
        }
        ((PartyViewHolder) holder).countView.setText("(" + party.joined_count +
                "/" + party.total_count + ")");
        ((PartyViewHolder) holder).locationView.setText(party.location);

        // 监听点击事件
        final int finalPosition = position;
        ((PartyViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // With no listener set the tap is ignored; the position is the one captured at
                    // bind time.
                    listener.onPartyClick(party, finalPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return parties.size();
    }

    public void setOnPartyClickListener(PartyClickListener listener) {
        this.listener = listener;
    }

    /**
     * contains relies on PartyDetailBean.equals and scans the list once per incoming party. A null
     * argument does nothing and triggers no redraw.
     */
    public void addParties(ArrayList<PartyDetailBean> partiesList) {
        if (parties != null && partiesList != null) {
            // 添加活动（去重）
            for (PartyDetailBean party : partiesList) {
                if (!parties.contains(party)) {
                    parties.add(party);
                }
            }
            // The whole list is redrawn even when nothing new was added.
            notifyDataSetChanged();
        }
    }

    public void clearParties() {
        parties.clear();
        notifyDataSetChanged();
    }

    /**
     * Seconds become milliseconds by appending "000", e.g. "1500000000" becomes 1500000000000. The
     * result is formatted as year-month-day hour:minute in the default time zone, and a
     * non-numeric string makes Long.valueOf throw NumberFormatException.
     */
    private String formatTime(String time) {
        StringBuffer timeBuffer = new StringBuffer();
        timeBuffer.append(time).append("000");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        long longtime = Long.valueOf(timeBuffer.toString());
        return format.format(new Date(longtime));
    }

    /**
     * Holds the views of one party card, looked up once per inflated row.
     */
    public class PartyViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView typeView;
        public TextView timeView;
        public TextView statusView;
        public ImageView imageView;
        public TextView titleView;
        public LinearLayout membersView;
        public TextView countView;
        public TextView locationView;

        public PartyViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_item_personal_party_list_container);
            typeView = view.findViewById(R.id.tv_item_personal_party_list_type);
            timeView = view.findViewById(R.id.tv_item_personal_party_list_time);
            statusView = view.findViewById(R.id.tv_item_personal_party_list_status);
            imageView = view.findViewById(R.id.iv_item_personal_party_list_image);
            titleView = view.findViewById(R.id.tv_item_personal_party_list_title);
            membersView = view.findViewById(R.id.ll_item_personal_party_list_members);
            countView = view.findViewById(R.id.tv_item_personal_party_list_count);
            locationView = view.findViewById(R.id.tv_item_personal_party_list_location);
        }
    }

    /**
     * Callback for taps on a whole party card, given the bean and its bound position.
     */
    public interface PartyClickListener {

        void onPartyClick(PartyDetailBean party, int position);

    }

}
