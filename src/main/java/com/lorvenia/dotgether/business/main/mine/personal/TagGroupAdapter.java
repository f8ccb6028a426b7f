/*
 * Lists tag categories, each a name above a four-column grid of its tags that is driven by a
 * nested TagDetailAdapter. selectedTags is the shared record of picked pks across all categories.
 * Each nested adapter starts from a copy of it at bind time, and its tap handler updates both the
 * copy and the shared list so the two agree. UpdateTagActivity reads selectedTags when it submits.
 */
package com.lorvenia.dotgether.business.main.mine.personal;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.TagBean;

import java.util.ArrayList;

public class TagGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * Categories in insertion order, one row each.
     */
    public ArrayList<TagBean> groups;

    /**
     * pk values picked across every category, in tap order; this is what gets submitted.
     */
    public ArrayList<String> selectedTags;

    public TagGroupAdapter(Activity activity) {
        this.activity = activity;
        groups = new ArrayList<>();
        selectedTags = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tag_list,
                parent, false);
        return new TagGroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A new GridLayoutManager is attached on each bind, replacing the one from the row this
        // holder showed before.
        final TagBean group = groups.get(position);
        ((TagGroupViewHolder) holder).nameView.setText(group.name);
        ((TagGroupViewHolder) holder).tagList.setLayoutManager(new GridLayoutManager(
                activity, 4, GridLayoutManager.VERTICAL, false));
        // Each bind makes a new inner adapter; it starts from selectedTags, so a rebound row keeps
        // its highlights and a second tap on a picked tag removes it.
        final TagDetailAdapter tagAdapter = new TagDetailAdapter(activity);
        // Copied, not shared; the tap handler below has to update both lists itself.
        tagAdapter.selectedKeys.addAll(selectedTags);
        ((TagGroupViewHolder) holder).tagList.setAdapter(tagAdapter);
        // The details are added after setAdapter, so the notifyDataSetChanged inside addDetails
        // reaches the attached grid.
        tagAdapter.addDetails(group.tags);
        tagAdapter.setOnTagDetailClickListener(new TagDetailAdapter.TagDetailClickListener() {
            @Override
            public void onTagDetailClick(TagBean.TagDetail detail, int position) {
                // 切换标签的选中状态
                if (tagAdapter.selectedKeys.contains(detail.pk)) {
                    // The nested adapter's list decides the toggle, and selectedTags follows; e.g.
                    // a first tap on pk "a" adds it to both lists, and a second tap removes it
                    // from both.
                    tagAdapter.deselectTag(detail.pk, position);
                    selectedTags.remove(detail.pk);
                } else {
                    tagAdapter.selectTag(detail.pk, position);
                    selectedTags.add(detail.pk);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    /**
     * contains relies on TagBean.equals; a null argument does nothing, and otherwise the whole
     * list is redrawn.
     */
    public void addGroups(ArrayList<TagBean> groupsList) {
        if (groups != null && groupsList != null) {
            // 添加标签分组（去重）
            for (TagBean group : groupsList) {
                if (!groups.contains(group)) {
                    groups.add(group);
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the category name view and the nested tag grid for one row.
     */
    public class TagGroupViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout container;
        public TextView nameView;
        public RecyclerView tagList;

        public TagGroupViewHolder(View view) {
            super(view);
            container = view.findViewById(R.id.ll_item_tag_list_container);
            nameView = view.findViewById(R.id.tv_item_tag_list_name);
            tagList = view.findViewById(R.id.rv_item_tag_list);
        }
    }

}
