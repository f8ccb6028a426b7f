// Stand-in for the AMap location SDK (a location device, not available here): receives fixes.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
