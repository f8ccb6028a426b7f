// Stand-in for the AMap 3D map SDK (map renderer, not runnable here): map controls, none of which are drawn here.
package com.amap.api.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setLogoBottomMargin(int margin) {
    }
}
