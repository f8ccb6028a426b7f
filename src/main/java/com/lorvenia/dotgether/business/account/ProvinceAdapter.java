/*
 * Displays provinces, each an AddressBean name, as a single-choice list built from the shared
 * choose-item row. Provinces arrive through addProvinces, which appends only beans not already
 * contained and refreshes the view. The public selectedPosition decides which row getView draws
 * with the highlight color and a visible icon; all other rows get the plain color with the icon
 * hidden.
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

public class ProvinceAdapter extends BaseAdapter {
    private Context context;
    public ArrayList<AddressBean> provinces;

    /**
     * The initial -1 is below every valid position, so no province is highlighted until a caller
     * assigns an index and calls notifyDataSetChanged.
     */
    public int selectedPosition = -1;

    public ProvinceAdapter(Context context) {
        this.context = context;
        provinces = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return provinces.size();
    }

    /**
     * null and 0 are returned for every position, so the chosen AddressBean must be read from
     * provinces by index.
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
        ProvinceViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_choose, null);
            holder = new ProvinceViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.tv_item_choose_name);
            holder.selectedIconView = (ImageTextView)convertView.findViewById(R.id.itv_item_choose_selected);
            convertView.setTag(holder);
        } else holder = (ProvinceViewHolder)convertView.getTag();

        AddressBean province = provinces.get(position);

        holder.nameView.setText(province.name);
        // Each branch sets both the text color and the icon visibility, so a recycled row never
        // carries the previous row's highlight.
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
     * If provinceBeans is null, nothing happens. Otherwise beans equal to one already in the list
     * are skipped, and the notify runs even when none was added.
     */
    public void addProvinces(ArrayList<AddressBean> provinceBeans) {
        if (provinces != null && provinceBeans != null) {
            for (AddressBean province : provinceBeans) {
                if (!provinces.contains(province)) {
                    provinces.add(province);
                }
            }
            notifyDataSetChanged();
        }
    }

    class ProvinceViewHolder {
        TextView nameView;
        ImageTextView selectedIconView;
    }
}
