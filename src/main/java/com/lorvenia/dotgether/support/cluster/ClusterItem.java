/*
 * A map point that can be clustered, carrying its position and a member profile.
 */
package com.lorvenia.dotgether.support.cluster;

import com.amap.api.maps.model.LatLng;
import com.lorvenia.dotgether.support.bean.ProfileBean;

/**
 * 地图上可聚合的点
 */
public interface ClusterItem {

    LatLng getPosition();

    ProfileBean getProfile();
}
