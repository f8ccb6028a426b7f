/*
 * Wraps one AMap search PoiItem in a public field set by the constructor.
 */
package com.lorvenia.dotgether.support.event;

import com.amap.api.services.core.PoiItem;

public class PoiBean {

    public PoiItem poi;

    public PoiBean(PoiItem poi) {
        this.poi = poi;
    }
}
