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
import com.baidu.mapapi.search.route.MassTransitRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a public transport route: a start marker, an end marker and one line per step, ridden
 * steps in the transit colour and walked steps in the walking colour. Subclasses give the marker
 * images.
 */
public class MassTransitRouteOverlay extends OverlayManager {

    private MassTransitRouteLine mRouteLine;

    public MassTransitRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(MassTransitRouteLine line) {
        mRouteLine = line;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (mRouteLine == null) {
            return null;
        }
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        int index = 0;
        List<List<MassTransitRouteLine.TransitStep>> groups = mRouteLine.getNewSteps();
        if (groups != null) {
            for (List<MassTransitRouteLine.TransitStep> steps : groups) {
                for (MassTransitRouteLine.TransitStep step : steps) {
                    List<LatLng> points = step.getWayPoints();
                    if (points != null && points.size() >= 2) {
                        options.add(new PolylineOptions().points(points).width(10)
                                .color(step.getBusInfo() == null ? getWalkColor() : getLineColor())
                                .zIndex(0).extraInfo(DrivingRouteOverlay.indexExtra(index)));
                    }
                    index++;
                }
            }
        }
        if (mRouteLine.getStarting() != null && mRouteLine.getStarting().getLocation() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getStarting().getLocation())
                    .icon(getStartMarker()).zIndex(10).extraInfo(DrivingRouteOverlay.indexExtra(0)));
        }
        if (mRouteLine.getTerminal() != null && mRouteLine.getTerminal().getLocation() != null) {
            options.add(new MarkerOptions().position(mRouteLine.getTerminal().getLocation())
                    .icon(getTerminalMarker()).zIndex(10)
                    .extraInfo(DrivingRouteOverlay.indexExtra(Math.max(0, index - 1))));
        }
        return options;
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

    public int getWalkColor() {
        return Color.argb(178, 88, 208, 0);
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
        return extra != null && onRouteNodeClick(extra.getInt(DrivingRouteOverlay.EXTRA_INDEX));
    }
}
