/*
 * Binds store goods to list rows showing the quantity and a price with a currency sign. The
 * activity appends pages through addStores and clears the list through clearStores, each redrawing
 * the whole list. A StoreItemListener, when set, receives taps on the whole row and, separately,
 * taps on the price text.
 */
package com.lorvenia.dotgether.business.main.mine.present;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.StoreBean;

import java.util.ArrayList;

public class StoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private StoreItemListener listener;
    /**
     * Backing list for the rows, filled by addStores and emptied by clearStores.
     */
    public ArrayList<StoreBean> stores;

    public StoreAdapter(@NonNull Activity activity) {
        this.activity = activity;
        stores = new ArrayList<>();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_store_list, parent, false);
        return new StoreViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        final StoreBean bean = stores.get(position);
        ((StoreViewHolder)holder).amountText.setText("+"+bean.quantity);
        ((StoreViewHolder)holder).priceText.setText("\uffe5 "+bean.price);

        ((StoreViewHolder)holder).container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClick(bean, position);
                }
            }
        });
        ((StoreViewHolder)holder).priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onPriceClick(bean, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return stores.size();
    }

    /**
     * 添加若干个清单条目
     */
    public void addStores(ArrayList<StoreBean> list) {
        // A null page is ignored, and goods already listed, as judged by StoreBean's equals, are
        // not added again.
        if (stores == null || list == null) {
            return;
        }
        for (StoreBean bean : list) {
            if (!stores.contains(bean)) {
                stores.add(bean);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 清空清单
     */
    public void clearStores() {
        // Used on refresh, before the first page is requested again.
        stores.clear();
        notifyDataSetChanged();
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout container;
        public TextView amountText;
        public TextView priceText;

        public StoreViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.ll_item_store_list_container);
            amountText = itemView.findViewById(R.id.tv_item_store_list_amount);
            priceText = itemView.findViewById(R.id.tv_item_store_list_price);
        }
    }

    public interface StoreItemListener {
        void onItemClick(StoreBean bean, int position);

        void onPriceClick(StoreBean bean, int position);
    }
}
