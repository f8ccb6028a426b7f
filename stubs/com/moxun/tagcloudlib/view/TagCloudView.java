// Stand-in for the TagCloudView library (com.moxun:tagcloudlib, not served by any registry): tags on a slowly spinning sphere.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays the tags on a sphere that turns about its vertical axis by itself, one step every 50 ms
 * while attached. Unlike the library, this stub reads no XML attributes and does not handle touch.
 * It also never calls the adapter's getPopularity or onThemeColorChanged, so each tag keeps the
 * look its view was given.
 */
public class TagCloudView extends ViewGroup {
    private TagsAdapter adapter;
    // Tag positions on the unit sphere, before rotation.
    private float[][] points = new float[0][];
    private float angle;

    private final Runnable spin = new Runnable() {
        @Override
        public void run() {
            angle += 0.01f;
            requestLayout();
            postDelayed(this, 50);
        }
    };

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(TagsAdapter adapter) {
        this.adapter = adapter;
        adapter.onDataSetChanged = new Runnable() {
            @Override
            public void run() {
                loadTags();
            }
        };
        loadTags();
    }

    // One view per tag, spread evenly over the sphere (Fibonacci points).
    private void loadTags() {
        removeAllViews();
        int count = adapter.getCount();
        points = new float[count][];
        double golden = Math.PI * (3 - Math.sqrt(5));
        for (int i = 0; i < count; i++) {
            float y = 1 - (i + 0.5f) * 2 / count;
            float r = (float) Math.sqrt(1 - y * y);
            points[i] = new float[]{(float) Math.cos(golden * i) * r, y, (float) Math.sin(golden * i) * r};
            addView(adapter.getView(getContext(), i, this));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(spin);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(spin);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    // Rotates each point about the Y axis; nearer tags are larger and more opaque.
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float radius = Math.min(r - l, b - t) * 0.4f;
        float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
        for (int i = 0; i < getChildCount(); i++) {
            float[] p = points[i];
            float x = p[0] * cos + p[2] * sin;
            float z = -p[0] * sin + p[2] * cos;
            float depth = (z + 1) / 2;
            View child = getChildAt(i);
            int cx = (int) ((r - l) / 2f + x * radius);
            int cy = (int) ((b - t) / 2f + p[1] * radius);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            child.layout(cx - w / 2, cy - h / 2, cx - w / 2 + w, cy - h / 2 + h);
            child.setScaleX(0.5f + depth / 2);
            child.setScaleY(0.5f + depth / 2);
            child.setAlpha(0.3f + depth * 0.7f);
        }
    }
}
