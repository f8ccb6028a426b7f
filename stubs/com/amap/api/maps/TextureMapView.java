// Stand-in for the AMap 3D map SDK (map renderer, not runnable here): a plain view that draws the markers on a blank map.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

public class TextureMapView extends FrameLayout {
    private final AMap map = new AMap(this);

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    // Nothing is rendered in the background, so there is nothing to create, pause, resume or free.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    // The map counts as loaded once it is shown: the listener is told on the main thread.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                map.onMapLoaded();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a lifted finger counts, as a tap; unlike the SDK, dragging and pinching never move
        // the camera.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            return map.onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xfff2efe9);
        Projection projection = map.getProjection();
        for (Marker marker : map.markers) {
            Point point = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon().getBitmap();
            canvas.drawBitmap(icon, point.x - icon.getWidth() / 2f, point.y - icon.getHeight(), null);
        }
    }
}
