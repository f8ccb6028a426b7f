/*
 * Pages through a list of bitmaps, one inflated banner view per page with the bitmap at that
 * position in its image view. Each inflated view is also the page key: instantiateItem adds it to
 * the container and returns it, isViewFromObject matches by identity, and destroyItem removes that
 * same view.
 */
package com.lorvenia.dotgether.business.account;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvenia.dotgether.R;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {
    private BannerActivity activity;

    /**
     * getCount reads this list directly, so after replacing or resizing it the pager sees the
     * change only after notifyDataSetChanged.
     */
    public ArrayList<Bitmap> bitmaps;

    public BannerPagerAdapter(BannerActivity activity, ArrayList<Bitmap> bitmaps) {
        this.activity = activity;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = View.inflate(activity, R.layout.item_banner, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_item_banner);
        imageView.setImageBitmap(bitmaps.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
}
