package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the overlays that put a group of markers and lines on a BaiduMap and take them off
 * again. Subclasses say what the group holds; marker clicks arrive through onMarkerClick once the
 * overlay is set as the map's marker click listener.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {

    BaiduMap mBaiduMap;
    private List<OverlayOptions> mOverlayOptionList;
    List<Overlay> mOverlayList;

    public OverlayManager(BaiduMap baiduMap) {
        mBaiduMap = baiduMap;
        mOverlayList = new ArrayList<Overlay>();
    }

    /**
     * The markers and lines of this overlay, built from its data.
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Replaces what this overlay put on the map with the current data.
     */
    public final void addToMap() {
        if (mBaiduMap == null) {
            return;
        }
        removeFromMap();
        mOverlayOptionList = getOverlayOptions();
        if (mOverlayOptionList != null) {
            for (OverlayOptions options : mOverlayOptionList) {
                Overlay overlay = mBaiduMap.addOverlay(options);
                if (overlay != null) {
                    mOverlayList.add(overlay);
                }
            }
        }
    }

    public final void removeFromMap() {
        for (Overlay overlay : mOverlayList) {
            overlay.remove();
        }
        mOverlayList.clear();
    }

    /**
     * Moves the camera so that every marker and line point of this overlay is in view.
     */
    public void zoomToSpan() {
        if (mBaiduMap == null || mOverlayList.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : mOverlayList) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            } else if (overlay instanceof Polyline) {
                for (LatLng point : ((Polyline) overlay).getPoints()) {
                    builder.include(point);
                }
            }
        }
        LatLngBounds bounds = builder.build();
        if (bounds != null) {
            mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(bounds));
        }
    }

    /**
     * The markers and lines this overlay has on the map now.
     */
    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlayList);
    }
}
