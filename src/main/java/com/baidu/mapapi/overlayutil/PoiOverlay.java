package com.baidu.mapapi.overlayutil;

import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

import java.util.ArrayList;
import java.util.List;

import phone.qyg.com.qyg.R;

/**
 * Puts one marker per POI of a search result on the map, at most MAX_POI_SIZE. A tap on a marker
 * calls onPoiClick with the POI's index in the result's list.
 */
public class PoiOverlay extends OverlayManager {

    private static final int MAX_POI_SIZE = 10;
    private static final String EXTRA_INDEX = "index";

    private PoiResult mPoiResult;

    public PoiOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    public void setData(PoiResult poiResult) {
        mPoiResult = poiResult;
    }

    public PoiResult getPoiResult() {
        return mPoiResult;
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        if (mPoiResult == null || mPoiResult.getAllPoi() == null) {
            return null;
        }
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        List<PoiInfo> pois = mPoiResult.getAllPoi();
        for (int i = 0, j = Math.min(pois.size(), MAX_POI_SIZE); i < j; i++) {
            PoiInfo poi = pois.get(i);
            if (poi.location == null) {
                continue;
            }
            Bundle bundle = new Bundle();
            bundle.putInt(EXTRA_INDEX, i);
            options.add(new MarkerOptions().position(poi.location).icon(getPoiMarker(i))
                    .zIndex(10).extraInfo(bundle));
        }
        return options;
    }

    /**
     * Marker image of the POI at index; by default the app's map marker.
     */
    public BitmapDescriptor getPoiMarker(int index) {
        return BitmapDescriptorFactory.fromResource(R.drawable.find_map_icon);
    }

    /**
     * Called with the index in getPoiResult().getAllPoi() of the tapped POI.
     */
    public boolean onPoiClick(int index) {
        return false;
    }

    @Override
    public final boolean onMarkerClick(Marker marker) {
        if (!mOverlayList.contains(marker) || marker.getExtraInfo() == null) {
            return false;
        }
        return onPoiClick(marker.getExtraInfo().getInt(EXTRA_INDEX));
    }
}
