/*
 * Pairs a map coordinate with a profile so the ClusterItem interface can hand both out.
 * getPosition and getProfile return exactly the references the constructor received, with no
 * checks or copying.
 */
package com.lorvenia.dotgether.support.cluster.item;

import com.amap.api.maps.model.LatLng;
import com.lorvenia.dotgether.support.bean.ProfileBean;
import com.lorvenia.dotgether.support.cluster.ClusterItem;

/**
 * 附近的人
 */
public class MemberClusterItem implements ClusterItem {

    private LatLng latLng;
    private ProfileBean member;

    public MemberClusterItem(LatLng latLng, ProfileBean member) {
        this.latLng = latLng;
        this.member = member;
    }

    @Override
    public LatLng getPosition() {
        return latLng;
    }

    @Override
    public ProfileBean getProfile() {
        return member;
    }
}
