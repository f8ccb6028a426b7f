/*
 * Shows the tags of one category as chips that can be selected; a chip is drawn selected when its
 * pk is in selectedKeys. The adapter does not toggle anything itself on a tap. It reports the tap
 * to TagDetailClickListener, and the caller then calls selectTag or deselectTag. Those two methods
 * change the key list and redraw only the tapped row.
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
import com.lorvenia.dotgether.support.bean.TagBean;

import java.util.ArrayList;

public class TagDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * Tags shown, in insertion order; positions passed to the listener index into this list.
     */
    public ArrayList<TagBean.TagDetail> details;

    /**
     * pk values of selected tags, not display names; the owner may fill this list before the first
     * bind.
     */
    public ArrayList<String> selectedKeys;

    private TagDetailClickListener listener;

    public TagDetailAdapter(Activity activity) {
        this.activity = activity;
        details = new ArrayList<>();
        selectedKeys = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag,
                parent, false);
        return new TagDetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Selection is recomputed on every bind from selectedKeys, and both branches set it, so a
        // recycled chip shows only its own tag's state.
        final TagBean.TagDetail detail = details.get(position);
        ((TagDetailViewHolder) holder).contentView.setText(detail.name);
        // 设置标签选中状态
        if (selectedKeys.contains(detail.pk)) {
            // 选中的标签
            ((TagDetailViewHolder) holder).contentView.setSelected(true);
        } else {
            // 未选中的标签
            ((TagDetailViewHolder) holder).contentView.setSelected(false);
        }
        // 监听点击事件
        final int finalPosition = position;
        ((TagDetailViewHolder) holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // With no listener set, a tap neither toggles nor reports anything.
                    listener.onTagDetailClick(detail, finalPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return details.size();
    }

    public void setOnTagDetailClickListener(TagDetailClickListener listener) {
        this.listener = listener;
    }

    /**
     * contains relies on TagBean.TagDetail.equals; a null argument does nothing and triggers no
     * redraw.
     */
    public void addDetails(ArrayList<TagBean.TagDetail> detailsList) {
        if (details != null && detailsList != null) {
            // 添加标签（去重）
            for (TagBean.TagDetail tag : detailsList) {
                if (!details.contains(tag)) {
                    details.add(tag);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without a duplicate check. TagGroupAdapter calls this only after contains returns
     * false, so there each key appears once.
     */
    public void selectTag(String key, int position) {
        selectedKeys.add(key);
        // notifyItemChanged rebinds just this position, which reads selectedKeys again to update
        // the chip.
        notifyItemChanged(position);
    }

    /**
     * ArrayList.remove(Object) drops the first equal string only; a key that is not present leaves
     * the list unchanged.
     */
    public void deselectTag(String key, int position) {
        selectedKeys.remove(key);
        notifyItemChanged(position);
    }

    public class TagDetailViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView contentView;

        public TagDetailViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_item_tag_container);
            contentView = view.findViewById(R.id.tv_item_tag_content);
        }
    }

    public interface TagDetailClickListener {

        void onTagDetailClick(TagBean.TagDetail detail, int position);

    }

}
