/*
 * Feeds a tag-cloud view from the tagcloudlib library with one view per MasterListBean result held
 * in items. Each view is inflated fresh and its dot starts an endless fade-out-and-in animation.
 * Items are appended by addItems without duplicates, which then tells the cloud to rebuild.
 */
package com.lorvenia.dotgether.business.main.game;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.moxun.tagcloudlib.view.TagsAdapter;
import com.lorvenia.dotgether.R;
import com.lorvenia.dotgether.support.bean.MasterListBean;

import java.util.ArrayList;

public class MasterTagAdapter extends TagsAdapter {

    public ArrayList<MasterListBean.Results> items;
    private Activity activity;

    public MasterTagAdapter(Activity activity) {

        this.activity = activity;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(Context context, int position, ViewGroup parent) {

        MasterListBean.Results data = items.get(position);
        View root = View.inflate(context, R.layout.item_3d_ball_tag, null);
        final TextView tagDot = (TextView) root.findViewById(R.id.tv_item_3d_ball_tag_dot);
        tagDot.clearAnimation();
        // Each tag gets its own animation instance from createBlinkAnimation, so the dots blink
        // independently of one another.
        tagDot.startAnimation(createBlinkAnimation());
        return root;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getPopularity(int position) {
        // Every tag reports the same popularity of 0.
        return 0;
    }

    @Override
    public void onThemeColorChanged(View view, int themeColor) {
    }

    /**
     * Appends only results not already present, compared with contains and so with the result
     * type's equals, then notifies the cloud. Nothing changes if either list is null.
     */
    public void addItems(ArrayList<MasterListBean.Results> items) {

        if (this.items != null && items != null) {
            for (MasterListBean.Results item : items) {
                if (!this.items.contains(item)) {
                    this.items.add(item);
                }
            }
            notifyDataSetChanged();
        }
    }

    public AlphaAnimation createBlinkAnimation() {

        // Fades from fully opaque to invisible over 300 ms, then reverses, repeating forever, so
        // one full blink lasts 600 ms.
        AlphaAnimation blinkAnim = new AlphaAnimation(1.0f, 0.0f);
        blinkAnim.setDuration(300);
        blinkAnim.setRepeatCount(Animation.INFINITE);
        blinkAnim.setRepeatMode(Animation.REVERSE);
        return blinkAnim;
    }
}
