package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.model.LatLng;

import java.util.Collection;

/**
 * A collection of ClusterItems that are nearby each other.
 */
public interface Cluster<T extends ClusterItem> {
    /**
     * Single map point standing for the whole group of nearby items.
     */
    public LatLng getPosition();

    public Collection<T> getItems();

    public int getSize();
}
