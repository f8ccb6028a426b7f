// Stand-in for the AMap 3D map SDK (map renderer, not runnable here): a camera change to apply.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    // A null target or a NaN zoom leaves that part of the camera as it is.
    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
