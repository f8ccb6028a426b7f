/*
 * Fills the nested photo grid of a moments row, loading each picture through ImageLoader without
 * caching. A tap on any image calls the single no-argument PhotoClickListener, so the listener
 * learns only that a photo was tapped, not which one. Photos are appended with addPhotos, which
 * skips null input and entries already present by equals, then redraws.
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
import com.lorvenia.dotgether.support.bean.MomentsBean;

import java.util.ArrayList;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private PhotoClickListener listener;

    public ArrayList<MomentsBean.PhotoBean> items;

    public PhotoAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moments_list_album, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each bind also installs a new click listener on the image, replacing the one left from
        // the view's previous bind.
        ImageLoader.loadNoCache(context, items.get(position).url, ((PhotoViewHolder) holder).image);

        ((PhotoViewHolder) holder).image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, so a listener set after binding still
                // takes effect.
                if (listener != null)
                    listener.onPhotoClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(PhotoClickListener listener) {
        this.listener = listener;
    }

    public void addPhotos(ArrayList<MomentsBean.PhotoBean> items) {
        if (this.items == null || items == null)
            return;

        for (MomentsBean.PhotoBean result : items) {
            if (!this.items.contains(result))
                this.items.add(result);
        }

        notifyDataSetChanged();
    }

    public class PhotoViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public PhotoViewHolder(View view) {
            super(view);

            image = (ImageView) view.findViewById(R.id.iv_item_moments_list_album);
        }
    }

    public interface PhotoClickListener {
        void onPhotoClick();
    }
}
