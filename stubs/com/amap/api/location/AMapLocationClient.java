// Stand-in for the AMap location SDK (a location device, not available here): reports the fix set by the system property amap.location.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    /**
     * Ignored in this stub, unlike the SDK, which applies the option's mode and once-location
     * setting.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    // One fix per start, delivered on the main thread: "latitude,longitude,city", e.g. "39.9087,116.3975,北京市".
    // Unset, the listener gets error 12, which the SDK reports when it cannot locate.
    public void startLocation() {
        final String value = System.getProperty("amap.location");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(read(value));
            }
        });
    }

    private static AMapLocation read(String value) {
        if (value == null) {
            return new AMapLocation(0, 0, "", 12, "定位失败，amap.location 未设置");
        }
        String[] parts = value.split(",");
        return new AMapLocation(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2], 0, "success");
    }
}
