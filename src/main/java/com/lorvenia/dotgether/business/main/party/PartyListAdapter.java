/*
 * Binds PartyDetailBean objects to grid cards showing a cover, title, start date, place, a type
 * label and up to five member avatars. Each bound card is tagged with its position, and the shared
 * onClick reads that tag back to tell the listener which entry was tapped. The owning screen fills
 * the public parties list through addParties and empties it with clear, each followed by a full
 * redraw.
 */
package com.lorvenia.dotgether.business.main.party;

import android.content.Context;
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

public class PartyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;


    public ArrayList<PartyDetailBean> parties;

    public PartyListAdapter(Context context) {
        this.context = context;
        this.parties = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_party_list, parent, false);
        // One listener, this adapter, serves every card; the position comes from the tag set in
        // onBindViewHolder, so it reflects the latest bind.
        v.setOnClickListener(this);
        return new PartyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        PartyDetailBean bean = parties.get(position);

        // Uses the cover URL if one is set, else the first image, both in grayscale, else the
        // bundled party picture, so a reused card never keeps an old cover.
        if (TextUtils.isEmpty(bean.cover)) {
            if (bean.image.size() > 0) {
                ImageLoader.loadGrayscale(context, bean.image.get(0).image, ((PartyViewHolder) holder).cover);
            } else {
                ImageLoader.loadResource(context, R.mipmap.party, ((PartyViewHolder) holder).cover);
            }
        } else {
            ImageLoader.loadGrayscale(context, bean.cover, ((PartyViewHolder) holder).cover);
        }

        ((PartyViewHolder) holder).title.setText(bean.title);

        ((PartyViewHolder) holder).time.setText(formatDate(bean.start_time));

        // "online" shows a fixed online label and "offline" shows the location text; other values
        // leave the field as it was.
        switch (bean.line_way) {
            case "online":
                ((PartyViewHolder) holder).location.setText("线上");
                break;
            case "offline":
                ((PartyViewHolder) holder).location.setText(bean.location);
                break;
        }

        String type = "";
        // Known type codes map to fixed labels; an unknown code leaves the label empty.
        switch (bean.type) {
            case "sport":
                type = "运动";
                break;
            case "food":
                type = "美食";
                break;
            case "fun":
                type = "玩乐";
                break;
            case "game":
                type = "游戏";
                break;
            case "chess":
                type = "桌游";
                break;
            case "read":
                type = "阅读";
                break;
            case "travel":
                type = "旅行";
                break;
            case "photo":
                type = "摄影";
                break;
            case "other":
                type = "其它";
                break;
        }
        ((PartyViewHolder) holder).type.setText(type);

        ((PartyViewHolder) holder).members.removeAllViews();
        // The old avatars are removed just above because the holder's row may hold another party's
        // members.
        ArrayList<MemberBean> members = bean.members;
        // show at most five member avatars
        for (int i = 0; i< members.size(); i++) {
            // Stops at the sixth member, so a party with seven members shows five avatars.
            if (i == 5) {break;}

            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Each avatar is 20 dp square with a 2 dp gap on its right, converted to pixels for
            // this screen.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtils.dpToPx(context, 20.0F), DensityUtils.dpToPx(context, 20.0F));
            lp.setMargins(0, 0, DensityUtils.dpToPx(context, 2.0F), 0);
            imageView.setLayoutParams(lp);
            ImageLoader.loadAvatar(context, members.get(i).profile.avatar, imageView);

            ((PartyViewHolder) holder).members.addView(imageView);
        }
    }

    @Override
    public int getItemCount() {
        return parties.size();
    }


    private OnItemClickListener listener;

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, (int)view.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }


    /**
     * Appends parties not already present by equality and redraws; a null argument changes
     * nothing.
     */
    public void addParties(ArrayList<PartyDetailBean> parties) {
        if (this.parties == null || parties == null) {
            return;
        }
        for (PartyDetailBean party : parties) {
            if (!this.parties.contains(party)) {
                this.parties.add(party);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        parties.clear();
        notifyDataSetChanged();
    }


    public class PartyViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;

        public TextView title;

        public TextView time;

        public TextView location;

        public TextView type;

        public LinearLayout members;

        public PartyViewHolder(View v) {
            super(v);
            cover = (ImageView) v.findViewById(R.id.iv_item_party_list_cover);
            title = (TextView) v.findViewById(R.id.tv_item_party_list_title);
            time = (TextView) v.findViewById(R.id.tv_item_party_list_time);
            location = (TextView) v.findViewById(R.id.tv_item_party_list_location);
            type = (TextView) v.findViewById(R.id.tv_item_party_list_type);
            members = (LinearLayout) v.findViewById(R.id.ll_item_party_list_members);
        }

    }


    // the timestamp is in seconds; appending "000" turns it into milliseconds
    private String formatDate(String date) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(date).append("000");

        // Example: "86400" becomes "86400000" milliseconds, one day after the epoch, shown as
        // month and day in the device's default time zone, such as 01月02日 in UTC.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        String time = stringBuffer.toString();
        // Only digits parse: any other text, including a null date appended as "null", makes new
        // Long throw NumberFormatException.
        long lt = new Long(time);
        Date d = new Date(lt);
        return sdf.format(d);
    }

}
