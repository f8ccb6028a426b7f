/*
 * Presents the subcategories of a job as a single-choice list in the shared choose-item row,
 * showing each child bean's name. addJobSubcategories is the only method here that grows the list;
 * it skips beans already contained and then notifies the view. selectedPosition marks one row,
 * which getView paints with the highlight color and the shown icon, while every other row is reset
 * to the plain color with the icon gone.
 */
package com.lorvenia.dotgether.business.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.JobBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class JobSubcategoryAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<JobBean.ChildrenBean> subcategories;

    /**
     * Starts at -1, which equals no row index, so no subcategory is highlighted until a caller
     * sets it and refreshes the list.
     */
    public int selectedPosition = -1;

    public JobSubcategoryAdapter(Context context) {
        this.context = context;
        subcategories = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return subcategories.size();
    }

    /**
     * Both overrides return constants, null and 0, so the selected ChildrenBean is reached through
     * subcategories at the chosen index.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        JobSubcategoryViewHolder holder;
        // Child views are looked up only when a new row is inflated; a reused row gets them back
        // from the holder stored in its tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose, null);
            holder = new JobSubcategoryViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_item_choose_name);
            holder.selectedIconView = (ImageTextView)convertView.findViewById(R.id.itv_item_choose_selected);
            convertView.setTag(holder);
        } else holder = (JobSubcategoryViewHolder)convertView.getTag();

        JobBean.ChildrenBean job = subcategories.get(position);

        holder.nameView.setText(job.name);
        if (selectedPosition == position) {
            holder.nameView.setTextColor(0xFFFB8892);
            holder.selectedIconView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(0xFF24253D);
            holder.selectedIconView.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Null input leaves the list untouched. Equality comes from contains, so a repeated bean keeps
     * its first position, and notifyDataSetChanged runs even if nothing was appended.
     */
    public void addJobSubcategories(ArrayList<JobBean.ChildrenBean> jobs) {
        if (subcategories != null && jobs != null) {
            for (JobBean.ChildrenBean job : jobs) {
                if (!subcategories.contains(job)) {
                    subcategories.add(job);
                }
            }
            notifyDataSetChanged();
        }
    }

    class JobSubcategoryViewHolder {
        TextView nameView;
        ImageTextView selectedIconView;
    }
}
