package com.baidu.mapapi.overlayutil;

import android.graphics.Color;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route: a start marker, an end marker and one line through every step's way
 * points. Subclasses give the marker images.
 */
public class DrivingRouteOverlay extends OverlayManager {

    /**
     * Extra key under which a step marker keeps its step index.
     */
    static final String EXTRA_INDEX = "index";

    private DrivingRouteLine mRouteLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(DrivingRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (mRouteLine == null) {
            return null;
        }
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        List<LatLng> points = new ArrayList<LatLng>();
        List<DrivingRouteLine.DrivingStep> steps = mRouteLine.getAllStep();
        if (steps != null) {
            for (DrivingRouteLine.DrivingStep step : steps) {
                if (step.getWayPoints() != null) {
                    for (LatLng point : step.getWayPoints()) {
                        // Neighbouring steps share their joint, which is kept once.
                        if (points.isEmpty() || !points.get(points.size() - 1).equals(point)) {
                            points.add(point);
                        }
                    }
                }
            }
        }
        if (points.size() >= 2) {
            options.add(new PolylineOptions().points(points).width(10).color(getLineColor()).zIndex(0));
        }
        if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(getStartMarker()).zIndex(10).extraInfo(indexExtra(0)));
        }
        if (mRouteLine.getTerminal() != null && mRouteLine.getTerminal().getLocation() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(getTerminalMarker()).zIndex(10)
                    .extraInfo(indexExtra(steps == null ? 0 : Math.max(0, steps.size() - 1))));
        }
        return options;
    }

    static Bundle indexExtra(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_INDEX, index);
        return bundle;
    }

    /**
     * Start marker image; null leaves the marker without an image.
     */
    public BitmapDescriptor getStartMarker() {
        return null;
    }

    /**
     * End marker image; null leaves the marker without an image.
     */
    public BitmapDescriptor getTerminalMarker() {
        return null;
    }

    public int getLineColor() {
        return Color.argb(178, 0, 78, 255);
    }

    /**
     * Called with the index of the step whose marker was tapped.
     */
    public boolean onRouteNodeClick(int index) {
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if (!mOverlayList.contains(marker)) {
            return false;
        }
        Bundle extra = marker.getExtraInfo();
        return extra != null && onRouteNodeClick(extra.getInt(EXTRA_INDEX));
    }
}
