/*
 * Receives taps on cluster markers together with the items grouped into that marker.
 */
package com.lorvenia.dotgether.support.cluster;

import com.amap.api.maps.model.Marker;

import java.util.List;

/**
 * 聚合点点击，items 为该点聚合的全部条目
 */
public interface ClusterClickListener {

    void onMarkerClick(Marker marker, List<ClusterItem> items);
}
