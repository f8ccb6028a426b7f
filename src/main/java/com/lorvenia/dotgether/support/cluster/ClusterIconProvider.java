/*
 * Supplies the marker drawable for a cluster of a given size.
 */
package com.lorvenia.dotgether.support.cluster;

import android.graphics.drawable.Drawable;

/**
 * 聚合点图标，clusterNum 为聚合的个数
 */
public interface ClusterIconProvider {

    Drawable getIcon(int clusterNum);
}
