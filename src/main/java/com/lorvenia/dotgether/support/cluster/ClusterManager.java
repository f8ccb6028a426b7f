/*
 * Groups map items once, at the camera position current at construction, into clusters of nearby
 * screen points, and shows one marker per cluster. Each marker stores its item list as its object,
 * and the map's marker-click listener hands that list to the registered ClusterClickListener.
 * Markers are added on a later main-thread turn, so the icon provider and listener must be set
 * right after the constructor returns. Moving the camera later does not regroup.
 */
package com.lorvenia.dotgether.support.cluster;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 点聚合：屏幕上相距不到 clusterSize 像素的条目合成一个标注点
 */
public class ClusterManager {

    private AMap map;
    private List<List<ClusterItem>> clusters = new ArrayList<>();
    private ClusterIconProvider iconProvider;
    private ClusterClickListener markerListener;

    public ClusterManager(AMap map, List<ClusterItem> items, int clusterSize, Context context) {
        this.map = map;
        // Each item joins the first cluster whose first item is within clusterSize on screen at the
        // current camera, else starts a cluster of its own.
        Projection projection = map.getProjection();
        List<Point> centers = new ArrayList<>();
        for (ClusterItem item : items) {
            Point point = projection.toScreenLocation(item.getPosition());
            int i = 0;
            // Distance is measured to a cluster's first item only. With clusterSize 100, points
            // (0,0) and (60,80) are exactly 100 apart, not under it, so the second starts a new
            // cluster, while (30,40), 50 away, joins the first.
            while (i < centers.size() && Math.hypot(point.x - centers.get(i).x, point.y - centers.get(i).y) >= clusterSize) {
                i++;
            }
            if (i == centers.size()) {
                centers.add(point);
                clusters.add(new ArrayList<ClusterItem>());
            }
            clusters.get(i).add(item);
        }
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Every marker on this map goes through here and its object is cast to a cluster
                // list, so markers added elsewhere on this map need such an object too.
                markerListener.onMarkerClick(marker, (List<ClusterItem>) marker.getObject());
                return true;
            }
        });
        // Markers are added on the next main-thread turn, after the caller has set the icon provider.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                addMarkers();
            }
        });
    }

    public void setIconProvider(ClusterIconProvider iconProvider) {
        this.iconProvider = iconProvider;
    }

    public void setMarkerListener(ClusterClickListener markerListener) {
        this.markerListener = markerListener;
    }

    private void addMarkers() {
        for (List<ClusterItem> cluster : clusters) {
            MarkerOptions options = new MarkerOptions();
            options.position(cluster.get(0).getPosition());
            // The home screen's cluster icons are all bitmaps, shared by size; a cluster's copy
            // shows its member count.
            Bitmap icon = ((BitmapDrawable) iconProvider.getIcon(cluster.size())).getBitmap();
            if (cluster.size() > 1) {
                // Copying gives a mutable bitmap to draw on, leaving the provider's shared icon
                // unmarked.
                icon = icon.copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.WHITE);
                paint.setTextSize(icon.getHeight() / 2f);
                paint.setTextAlign(Paint.Align.CENTER);
                // Text is half the icon's height; since ascent is negative, (height - ascent -
                // descent) / 2 puts the baseline where the glyphs sit centred vertically.
                new Canvas(icon).drawText(String.valueOf(cluster.size()), icon.getWidth() / 2f, (icon.getHeight() - paint.ascent() - paint.descent()) / 2f, paint);
            }
            options.icon(BitmapDescriptorFactory.fromBitmap(icon));
            Marker marker = map.addMarker(options);
            marker.setObject(cluster);
        }
    }
}
