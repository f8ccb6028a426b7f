/*
 * Shows cities as a single-choice list, one name per row, using the shared choose-item layout.
 * addCities appends cities not already present and then refreshes the list. Callers mark a row by
 * setting selectedPosition, and getView draws the row at that index with a highlight color and a
 * visible check icon.
 */
package com.lorvenia.dotgether.business.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.AddressBean;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<AddressBean.ChildrenBean> cities;

    /**
     * -1 matches no row because positions start at 0. Assigning this field does not redraw rows
     * already on screen by itself.
     */
    public int selectedPosition = -1;

    public CityAdapter(Context context) {
        this.context = context;
        cities = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    /**
     * Every position returns null here and id 0 below, so callers must read the chosen bean from
     * cities by index.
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
        CityViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose, null);
            holder = new CityViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_item_choose_name);
            holder.selectedIconView = (ImageTextView)convertView.findViewById(R.id.itv_item_choose_selected);
            convertView.setTag(holder);
        } else holder = (CityViewHolder)convertView.getTag();

        AddressBean.ChildrenBean cityBean = cities.get(position);

        holder.nameView.setText(cityBean.name);
        // Both branches set the color and the icon visibility, because a recycled convertView may
        // still show the highlight of the row it displayed before.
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
     * A null argument does nothing. contains uses the bean's equals, so passing the same list
     * twice leaves the count unchanged, and the first occurrence keeps its position. The list is
     * refreshed even when nothing new was added.
     */
    public void addCities(ArrayList<AddressBean.ChildrenBean> cityBeans) {
        if (cities != null && cityBeans != null) {
            for (AddressBean.ChildrenBean city : cityBeans) {
                if (!cities.contains(city)) {
                    cities.add(city);
                }
            }
            notifyDataSetChanged();
        }
    }

    class CityViewHolder {
        TextView nameView;
        ImageTextView selectedIconView;
    }
}
