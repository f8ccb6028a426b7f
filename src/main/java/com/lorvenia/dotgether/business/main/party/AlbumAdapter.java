/*
 * Shows party images as rounded thumbnails and reports taps through OnAlbumClickListener. The
 * adapter itself is the one click handler for every row, and each bind stores the row's position
 * in the item view's tag so the handler can tell which item was tapped. addImages appends images
 * not already present, clearImages empties the list, and both rebind every row.
 */
package com.lorvenia.dotgether.business.main.party;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public ArrayList<PartyDetailBean.ImageDetail> images;

    private Context context;
    private OnAlbumClickListener listener;

    public AlbumAdapter(Context context) {
        this.context = context;
        this.images = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_album, parent, false);
        // Set once, when the view is created; the position is read from the tag at click time, not
        // fixed here.
        v.setOnClickListener(this);
        return new AlbumViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Refreshed on every bind, because a recycled view would otherwise report the position of
        // its previous item.
        holder.itemView.setTag(position);
        ImageLoader.loadRounded(context, images.get(position).image, ((AlbumViewHolder) holder).imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The tag is the Integer stored in onBindViewHolder, and this cast unboxes it.
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;

        public AlbumViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_item_album);
        }

    }

    public interface OnAlbumClickListener {

        void onItemClick(View view, int position);
    }

    public void addImages(ArrayList<PartyDetailBean.ImageDetail> list) {
        if (images == null || list == null) {
            return;
        }
        for (PartyDetailBean.ImageDetail detail : list) {
            if (!images.contains(detail)) {
                images.add(detail);
            }
        }
        notifyDataSetChanged();
    }

    public void clearImages() {
        images.clear();
        notifyDataSetChanged();
    }
}
