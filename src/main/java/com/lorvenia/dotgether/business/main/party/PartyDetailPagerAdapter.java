/*
 * Pages through a party's images, one page for each PartyDetailBean.ImageDetail in the public
 * images list. instantiateItem inflates a new page for a position, loads its image and adds the
 * page to the container. The page view itself is returned as the key, so isViewFromObject is an
 * identity check and destroyItem removes that same view.
 */
package com.lorvenia.dotgether.business.main.party;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.image.ImageLoader;
import com.lorvenia.dotgether.support.bean.PartyDetailBean;

import java.util.ArrayList;

public class PartyDetailPagerAdapter extends PagerAdapter {

    private PartyDetailActivity activity;

    public ArrayList<PartyDetailBean.ImageDetail> images;

    public PartyDetailPagerAdapter(PartyDetailActivity activity) {
        this.activity = activity;
        this.images = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(activity, R.layout.item_party_detail_image, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_item_party_detail);
        ImageLoader.load(activity, images.get(position).image, imageView);

        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Appends images not already present by equality, then notifies; a null argument changes
     * nothing.
     */
    public void addImages(ArrayList<PartyDetailBean.ImageDetail> images) {
        if (this.images == null || images == null) {
            return;
        }
        for (PartyDetailBean.ImageDetail image : images) {
            if (!this.images.contains(image)) {
                this.images.add(image);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Drops every image and notifies, so getCount becomes zero.
     */
    public void clear() {
        images.clear();
        notifyDataSetChanged();
    }

}
