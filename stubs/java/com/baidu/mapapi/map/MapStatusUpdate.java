// Stand-in for the Baidu map SDK's camera change (the map SDK is not served by any registry).
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;

    MapStatusUpdate(LatLng target, Float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus current, int viewWidth, int viewHeight) {
        LatLng newTarget = target != null ? target : current.target;
        float newZoom = zoom != null ? zoom : current.zoom;
        if (bounds != null) {
            newTarget = bounds.getCenter();
            newZoom = fitZoom(bounds, viewWidth > 0 ? viewWidth : 1080, viewHeight > 0 ? viewHeight : 1920);
        }
        return new MapStatus(newTarget, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom)));
    }

    /**
     * The largest zoom at which the bounds fit the view, with 256 px tiles that cover the whole
     * world at zoom 0.
     */
    private static float fitZoom(LatLngBounds bounds, int width, int height) {
        double lngSpan = Math.max(bounds.northeast.longitude - bounds.southwest.longitude, 1e-6);
        double latSpan = Math.max(bounds.northeast.latitude - bounds.southwest.latitude, 1e-6);
        double zoomX = Math.log(width / 256.0 * 360.0 / lngSpan) / Math.log(2);
        double zoomY = Math.log(height / 256.0 * 180.0 / latSpan) / Math.log(2);
        return (float) Math.min(zoomX, zoomY);
    }
}
