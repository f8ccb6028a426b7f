/*
 * Binds recommended parties to cards showing a rounded cover, the nickname from the bean's member
 * profile, title, start date and location. As in the party list, each card is tagged with its
 * bound position and the single onClick passes that position to the registered listener. addItems
 * appends entries not yet present to the public items list and redraws every card.
 */
package com.lorvenia.dotgether.business.main.party;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RecommendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;

    public ArrayList<PartyDetailBean> items;

    public RecommendAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend, parent, false);
        // This adapter handles the clicks of every card it inflates.
        v.setOnClickListener(this);
        return new RecommendViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(position);

        PartyDetailBean bean = items.get(position);

        // With no cover and no images the bundled party picture is loaded, so a recycled view
        // does not keep its previous picture.
        if (TextUtils.isEmpty(bean.cover)) {
            if (bean.image.size() > 0) {
                ImageLoader.loadRounded(context, bean.image.get(0).image, ((RecommendViewHolder) holder).cover);
            } else {
                ImageLoader.loadResource(context, R.mipmap.party, ((RecommendViewHolder) holder).cover);
            }
        } else {
            ImageLoader.loadRounded(context, bean.cover, ((RecommendViewHolder) holder).cover);
        }

        ((RecommendViewHolder) holder).name.setText(bean.member.profile.nickname);
        ((RecommendViewHolder) holder).title.setText(bean.title);
        ((RecommendViewHolder) holder).time.setText(formatDate(bean.start_time));
        ((RecommendViewHolder) holder).address.setText(bean.location);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    private OnItemClickListener listener;

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The position is the one tagged at the card's latest bind, not a live adapter
            // position.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    /**
     * Appends items not already present, judged by PartyDetailBean equality, then notifies; a null
     * argument returns before any notify.
     */
    public void addItems(ArrayList<PartyDetailBean> items) {
        if (this.items == null || items == null) {
            return;
        }
        for (PartyDetailBean item : items) {
            if (!this.items.contains(item)) {
                this.items.add(item);
            }
        }
        notifyDataSetChanged();
    }

    public class RecommendViewHolder extends RecyclerView.ViewHolder {

        public ImageView cover;

        public TextView name;

        public TextView title;

        public TextView time;

        public TextView address;

        public RecommendViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_item_recommend_cover);
            name = (TextView) view.findViewById(R.id.tv_item_recommend_name);
            title = (TextView) view.findViewById(R.id.tv_item_recommend_title);
            time = (TextView) view.findViewById(R.id.tv_item_recommend_time);
            address = (TextView) view.findViewById(R.id.tv_item_recommend_address);
        }
    }

    // the timestamp is in seconds; appending "000" turns it into milliseconds
    private String formatDate(String date) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(date).append("000");

        // Example: "1000000000" becomes "1000000000000" milliseconds, shown as 09月09日 in UTC;
        // other time zones can show a different day.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
        String time = stringBuffer.toString();
        long lt = new Long(time);
        Date d = new Date(lt);
        return sdf.format(d);
    }
}
