// Stand-in for the AMap 3D map SDK (map renderer, not runnable here): a marker kept by the map.
package com.amap.api.maps.model;

public final class Marker {
    private final MarkerOptions options;
    private Object object;

    // Made by AMap.addMarker.
    public Marker(MarkerOptions options) {
        this.options = options;
        if (options.icon == null) {
            options.icon = BitmapDescriptorFactory.defaultMarker();
        }
    }

    public LatLng getPosition() {
        return options.position;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
