/*
 * Backs a RecyclerView of images for a party being added, with one cell for each AddPartyImageBean
 * in the images list. A bean flagged isAdd shows a fixed add icon and hides the delete badge. Any
 * other bean loads its image with rounded corners and shows the badge. Taps on the image or the
 * badge go to the single ImageActionListener, along with the bean and the position it was bound
 * at; if no listener is set, taps do nothing. setImages swaps in a whole list and redraws every
 * row.
 */
package com.lorvenia.dotgether.business.main.party.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.AddPartyImageBean;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class AddPartyImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is public so callers can read or change it directly. The constructor starts it
     * empty, so getItemCount returns 0 until setImages is called or a caller adds to it.
     */
    public ArrayList<AddPartyImageBean> images;
    private Context context;

    public AddPartyImageAdapter(Context context) {
        this.context = context;
        images = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_add_party_image_list, parent, false);
        return new ImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AddPartyImageBean bean = images.get(position);
        if (bean.isAdd) {
            ((ImageViewHolder) holder).deleteView.setVisibility(View.GONE);
            // The add icon is decoded from resources on every bind of an add cell and then handed
            // to ImageLoader like any other bitmap.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.mipmap.add_2nd);
            ImageLoader.loadBitmap(context, bitmap, ((ImageViewHolder) holder).imageView);
        } else {
            ((ImageViewHolder) holder).deleteView.setVisibility(View.VISIBLE);
            ImageLoader.loadRounded(context, bean.image, ((ImageViewHolder) holder).imageView);
        }
        ((ImageViewHolder) holder).imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageActionListener != null) {
                    imageActionListener.onImageClick(bean, position);
                }
            }
        });
        ((ImageViewHolder) holder).deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageActionListener != null) {
                    imageActionListener.onImageDelete(bean, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    private ImageActionListener imageActionListener;

    public void setImageActionListener(ImageActionListener imageActionListener) {
        this.imageActionListener = imageActionListener;
    }

    public interface ImageActionListener {
        void onImageClick(AddPartyImageBean bean, int position);
        void onImageDelete(AddPartyImageBean bean, int position);
    }

    public void setImages(ArrayList<AddPartyImageBean> images) {
        // The adapter keeps the caller's list object itself rather than a copy, so later changes
        // the caller makes to it show after the next notify.
        this.images = images;
        notifyDataSetChanged();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public ImageTextView deleteView;
        public ImageViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.iv_item_add_party_image);
            deleteView = (ImageTextView) itemView.findViewById(R.id.itv_item_add_party_delete);
        }
    }
}
