/*
 * Backs an image picker grid in which each row shows a rounded image and a label that reads choose
 * or choose_not, depending on whether its position is in selectedPositions. Taps reach the
 * listener through the adapter's shared click handler, which reads the position from the item
 * view's tag. selectPosition and deselectPosition change the selection and rebind every row so the
 * labels match; the caller decides which one to call.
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
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class ImageChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    public ArrayList<PartyDetailBean.ImageDetail> images;
    /**
     * Holds positions, not images, in the order they were picked; they index into images and stay
     * valid only while images keeps its order.
     */
    public ArrayList<Integer> selectedPositions;

    private Context context;
    private OnImageChooseClickListener listener;

    public ImageChooseAdapter(Context context) {
        this.context = context;
        this.images = new ArrayList<>();
        this.selectedPositions = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_choose, parent, false);
        v.setOnClickListener(this);
        return new ImageChooseViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        holder.itemView.setTag(position);
        ImageLoader.loadRounded(context, images.get(position).image, ((ImageChooseViewHolder) holder).imageView);
        // contains boxes position and compares it with Integer equals, so entries match by value.
        if (selectedPositions.contains(position)) {
            ((ImageChooseViewHolder) holder).chooseButton.setText(R.string.choose);
        } else {
            ((ImageChooseViewHolder) holder).chooseButton.setText(R.string.choose_not);
        }
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    public void setOnItemClickListener(OnImageChooseClickListener listener) {
        this.listener = listener;
    }

    public class ImageChooseViewHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ImageTextView chooseButton;

        public ImageChooseViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.iv_item_image);
            chooseButton = (ImageTextView) view.findViewById(R.id.itv_item_choose);
        }

    }

    public interface OnImageChooseClickListener {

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

    /**
     * Appends without checking, so calling this twice for one position stores it twice.
     */
    public void selectPosition(int position) {
        selectedPositions.add(position);
        notifyDataSetChanged();
    }

    public void deselectPosition(int position) {
        // Removes only the first match, by index: with [2, 5, 2], deselecting 2 removes index 0
        // and leaves [5, 2]. The index loop is needed because remove(int) on a List of Integer
        // removes by index, not by value.
        for (int i = 0; i < selectedPositions.size(); i++) {
            if (position == selectedPositions.get(i)) {
                selectedPositions.remove(i);
                break;
            }
        }
        notifyDataSetChanged();
    }
}
