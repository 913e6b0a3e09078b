// Stand-in for the Baidu POI search server (not served by any registry). A nearby search answers a
// few POIs inside the radius around the given point, named from the keyword (the keyword itself,
// then its east, south, west and north branches); a detail search answers any POI an earlier
// search returned. Results reach the listener on the main thread, as a server's answer would.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    private static final String[] BRANCHES = {"", "(东)", "(南)", "(西)", "(北)"};
    // Share of the radius each POI lies from the centre, and its bearing in degrees.
    private static final double[] RADIUS_SHARE = {0.1, 0.3, 0.5, 0.7, 0.9};
    private static final double[] BEARINGS = {45, 90, 180, 270, 0};
    /**
     * Static, so uids found by any instance stay known to every PoiSearch, even after destroy.
     */
    private static final Map<String, PoiInfo> KNOWN = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(PoiNearbySearchOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        final PoiResult result = new PoiResult();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (keyword.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            final LatLng centre = option.location;
            List<PoiInfo> all = new ArrayList<>();
            for (int i = 0; i < BRANCHES.length; i++) {
                all.add(poi(keyword, i, centre, option.radius));
            }
            if (option.sortType == PoiSortType.distance_from_near_to_far) {
                Collections.sort(all, new Comparator<PoiInfo>() {
                    @Override
                    public int compare(PoiInfo a, PoiInfo b) {
                        return Double.compare(LatLng.distance(centre, a.location), LatLng.distance(centre, b.location));
                    }
                });
            }
            // Only five POIs ever exist; a page size below 1 counts as 1, so with capacity 10 page
            // 0 holds all five and page 1 is RESULT_NOT_FOUND.
            int capacity = Math.max(1, option.pageCapacity);
            int from = option.pageNum * capacity;
            if (from < 0 || from >= all.size()) {
                result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            } else {
                result.allPoi = new ArrayList<>(all.subList(from, Math.min(all.size(), from + capacity)));
                synchronized (KNOWN) {
                    for (PoiInfo info : result.allPoi) {
                        KNOWN.put(info.uid, info);
                    }
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final PoiDetailResult result = new PoiDetailResult();
        PoiInfo info;
        synchronized (KNOWN) {
            info = KNOWN.get(option.uid);
        }
        if (info == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            result.name = info.name;
            result.address = info.address;
            result.location = info.location;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiDetailResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Places POI index at a share of the radius (at least 100 m) along its bearing: radius 1000,
     * index 1 gives 300 m due east, longitude up by 300 / (111320 × cos latitude).
     */
    private static PoiInfo poi(String keyword, int index, LatLng centre, int radius) {
        double metres = Math.max(radius, 100) * RADIUS_SHARE[index];
        double bearing = Math.toRadians(BEARINGS[index]);
        double north = metres * Math.cos(bearing);
        double east = metres * Math.sin(bearing);
        double latitude = centre.latitude + north / 111320.0;
        double longitude = centre.longitude + east / (111320.0 * Math.cos(Math.toRadians(centre.latitude)));
        PoiInfo info = new PoiInfo();
        info.name = keyword + BRANCHES[index];
        info.location = new LatLng(latitude, longitude);
        info.uid = "poi-" + Integer.toHexString((keyword + "|" + index + "|" + latitude + "|" + longitude).hashCode());
        info.address = "距中心" + Math.round(metres) + "米";
        return info;
    }
}
