/*
 * Shows album pictures in a RecyclerView, one inflated item per entry, each loaded through
 * ImageLoader without caching. The adapter itself is the click listener for every item view.
 * Binding stores the item's position in the view's tag, and onClick reads it back to tell the
 * registered AlbumClickListener which entry was tapped. Entries are appended through addAlbums and
 * emptied through clear, and each call redraws the whole list.
 */
package com.lorvenia.dotgether.business.main.mine.moments;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.MomentsAlbumListBean;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    private AlbumClickListener listener;

    public ArrayList<MomentsAlbumListBean.Results> items;

    public AlbumAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moments_album, parent, false);
        // One listener instance serves every row, so the row is identified later from the tag set
        // during binding.
        view.setOnClickListener(this);
        return new AlbumViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag must be an Integer because onClick unboxes it. Rebinding a recycled view
        // overwrites the tag with the new position.
        holder.itemView.setTag(position);

        ImageLoader.loadNoCache(context, items.get(position).url, ((AlbumViewHolder) holder).image);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null)
            listener.onItemClick(v, (Integer) v.getTag());
    }

    public void setListener(AlbumClickListener listener) {
        this.listener = listener;
    }

    public void addAlbums(ArrayList<MomentsAlbumListBean.Results> items) {
        // A null argument leaves the list untouched. Entries already present, judged by contains
        // and so by the beans' equals, are skipped, which keeps a page loaded twice from adding
        // duplicates.
        if (this.items == null || items == null)
            return;

        for (MomentsAlbumListBean.Results result : items) {
            if (!this.items.contains(result))
                this.items.add(result);
        }

        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public AlbumViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.iv_item_moments_album);
        }
    }

    public interface AlbumClickListener {
        void onItemClick(View v, int position);
    }
}
