// Stand-in for the AMap 3D map SDK (map renderer, not runnable here): Web-Mercator screen projection of the camera.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final double worldSize;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.worldSize = 256 * Math.pow(2, zoom);
        this.width = width;
        this.height = height;
    }

    // Pixel of the point in a view whose centre shows the camera target.
    public Point toScreenLocation(LatLng latLng) {
        // Bearing and tilt are not modelled, unlike the SDK's projection.
        double x = width / 2.0 + (mercatorX(latLng.longitude) - mercatorX(target.longitude)) * worldSize;
        double y = height / 2.0 + (mercatorY(latLng.latitude) - mercatorY(target.latitude)) * worldSize;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
