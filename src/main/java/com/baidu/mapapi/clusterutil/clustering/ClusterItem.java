package com.baidu.mapapi.clusterutil.clustering;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

/**
 * ClusterItem represents a marker on the map.
 */
public interface ClusterItem {
    public LatLng getPosition();

    /**
     * Icon used when this item is drawn as its own marker.
     */
    public BitmapDescriptor getBitmapDescriptor();
}
