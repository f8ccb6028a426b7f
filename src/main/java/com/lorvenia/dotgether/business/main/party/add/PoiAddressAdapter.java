/*
 * Lists POIs with a title and an address line and marks at most one row as selected. One shared
 * click listener handles every row: each bound view is tagged with its position, and onClick
 * passes that tag to the PoiItemClickListener. The adapter never changes the selection on a tap.
 * The caller sets it through setSelectedPosition, which redraws every row. addPois appends only
 * items not already present, and clearPois empties the list; both end in a full refresh.
 */
package com.lorvenia.dotgether.business.main.party.add;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.view.ImageTextView;

import java.util.ArrayList;

public class PoiAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * A value of -1 means nothing is selected. No position equals it, so every row hides its mark.
     */
    private int selectedPosition = -1;

    public PoiAddressAdapter(Context context) {
        this.context = context;
        pois = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_party_address_choose, parent, false);
        // The adapter itself is the click listener for all rows. The position comes from the tag
        // set at bind time.
        view.setOnClickListener(this);
        return new PoiViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag is reset on every bind because a holder can be reused for another position.
        holder.itemView.setTag(position);
        PoiItem item = pois.get(position);
        ((PoiViewHolder)holder).nameView.setText(item.getTitle());
        ((PoiViewHolder) holder).addressView.setText(item.getSnippet());
        // Only the row at selectedPosition shows the choose mark. Every other row sets it to GONE,
        // so a reused holder does not keep an old mark.
        if (selectedPosition == position) {
            ((PoiViewHolder) holder).chooseView.setVisibility(View.VISIBLE);
        } else {
            ((PoiViewHolder) holder).chooseView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return pois.size();
    }

    @Override
    public void onClick(View v) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (Integer)v.getTag());
        }
    }

    public interface PoiItemClickListener {
        void onItemClick(View v, int position);
    }

    private PoiItemClickListener itemClickListener;

    public void setItemClickListener(PoiItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Public so the activity can read items by position. The selection index refers to this list.
     */
    public ArrayList<PoiItem> pois;


    public void addPois(ArrayList<PoiItem> list) {
        // A null list is ignored with no refresh. contains uses PoiItem equality, so a page of 10
        // with 3 items already present adds 7.
        if (pois != null && list != null) {
            for (PoiItem item : list) {
                if (!pois.contains(item)) {
                    pois.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearPois() {
        // The selection index is left as it was, not reset, when the list is cleared.
        pois.clear();
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView addressView;
        public ImageTextView chooseView;
        public PoiViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.tv_item_party_address_choose_name);
            addressView = (TextView) view.findViewById(R.id.tv_item_party_address_choose_address);
            chooseView = (ImageTextView) view.findViewById(R.id.itv_item_party_address_choose_choose);
        }
    }
}
