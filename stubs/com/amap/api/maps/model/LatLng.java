// Stand-in for the AMap 3D map SDK (map renderer, not runnable here): a latitude/longitude pair.
package com.amap.api.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    // isCheck asks the real SDK to bring the values into range; the app's coordinates always are.
    public LatLng(double latitude, double longitude, boolean isCheck) {
        this(latitude, longitude);
    }
}
