/*
 * Shows a list of tag strings as chips, giving each row a background chosen at random from a set
 * of rounded drawables each time it is bound. Tags arrive through addTags, which skips strings
 * already in the list and redraws everything. A tap on a chip goes to the TagClickListener held in
 * the listener field when one is present.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;

import java.util.ArrayList;
import java.util.Random;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * Public backing list of tag texts, read directly by getItemCount and onBindViewHolder.
     */
    public ArrayList<String> tags;

    private TagClickListener listener;

    public TagAdapter(Activity activity) {
        this.activity = activity;
        tags = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag,
                parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final String tag = tags.get(position);
        ((TagViewHolder) holder).contentView.setText(tag);
        // 随机设置标签背景
        Random random = new Random();
        // nextInt(5) returns 0 to 4, so index runs from 1 to 5. Because a new pick happens on
        // every bind, a chip can change color when it scrolls back into view.
        int index = random.nextInt(5) + 1;
        // Each index selects one background drawable; the text itself is the same for all of them.
        switch (index) {
            case 1:
                ((TagViewHolder) holder).contentView
                        .setBackgroundResource(R.drawable.shape_radius_color_4_full_tag);
                break;
            case 2:
                ((TagViewHolder) holder).contentView
                        .setBackgroundResource(R.drawable.shape_radius_color_6_full_tag);
                break;
            case 3:
                ((TagViewHolder) holder).contentView
                        .setBackgroundResource(R.drawable.shape_radius_color_7_full_tag);
                break;
            case 4:
                ((TagViewHolder) holder).contentView
                        .setBackgroundResource(R.drawable.shape_radius_color_8_full_tag);
                break;
            case 5:
                ((TagViewHolder) holder).contentView
                        .setBackgroundResource(R.drawable.shape_radius_color_10_full_tag);
                break;
            case 6:
                ((TagViewHolder) holder).contentView
                        .setBackgroundResource(R.drawable.shape_radius_color_11_full_tag);
                break;
            default:
                break;
        }
        // 监听点击事件
        final int finalPosition = position;
        ((TagViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null listener makes the tap do nothing; the tag text and bound position are
                // passed on otherwise.
                if (listener != null) {
                    listener.onTagClick(tag, finalPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * String.equals drives the duplicate check, so only identical texts are dropped; a null
     * argument does nothing and triggers no redraw.
     */
    public void addTags(ArrayList<String> tagsList) {
        if (tags != null && tagsList != null) {
            // 添加标签（去重）
            for (String tag : tagsList) {
                if (!tags.contains(tag)) {
                    tags.add(tag);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the chip container that takes taps and the text view that carries the background.
     */
    public class TagViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView contentView;

        public TagViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_item_tag_container);
            contentView = view.findViewById(R.id.tv_item_tag_content);
        }
    }

    public interface TagClickListener {

        void onTagClick(String tag, int position);

    }

}
