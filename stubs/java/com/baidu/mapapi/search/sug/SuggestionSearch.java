// Stand-in for the Baidu suggestion server (not served by any registry). It answers places built
// from the keyword and the city: the keyword itself and a few places named after it, each at a
// fixed spot within a few kilometres of the city centre. The centre is the device position the
// location stand-in reports (system properties qyg.lat and qyg.lng, default 40.8414, 111.7519).
// Results reach the listener on the main thread, as a server's answer would.
package com.baidu.mapapi.search.sug;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {

    private static final String[] PLACES = {"", "站", "广场", "小区", "路"};

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;
    private boolean destroyed;

    private SuggestionSearch() {
    }

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (destroyed || option == null) {
            return false;
        }
        final SuggestionResult result = new SuggestionResult();
        String keyword = option.keyword == null ? "" : option.keyword.trim();
        if (keyword.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            LatLng centre = new LatLng(readDouble("qyg.lat", 40.8414), readDouble("qyg.lng", 111.7519));
            List<SuggestionResult.SuggestionInfo> infos = new ArrayList<>();
            for (String place : PLACES) {
                String key = keyword.endsWith(place) ? keyword : keyword + place;
                boolean known = false;
                for (SuggestionResult.SuggestionInfo info : infos) {
                    known |= info.key.equals(key);
                }
                if (!known) {
                    infos.add(suggestion(key, option.city, centre));
                }
            }
            result.suggestions = infos;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetSuggestionResult(result);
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
     * The same key and city always give the same place, up to 4 km from the centre.
     */
    private static SuggestionResult.SuggestionInfo suggestion(String key, String city, LatLng centre) {
        int hash = (key + "|" + city).hashCode();
        double metres = 300 + Math.abs(hash % 3700);
        double bearing = Math.toRadians(Math.abs((hash / 3700) % 360));
        SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
        info.key = key;
        info.city = city;
        info.district = "";
        info.uid = "sug-" + Integer.toHexString(hash);
        info.pt = new LatLng(centre.latitude + metres * Math.cos(bearing) / 111320.0,
                centre.longitude + metres * Math.sin(bearing) / (111320.0 * Math.cos(Math.toRadians(centre.latitude))));
        return info;
    }

    private static double readDouble(String property, double defaultValue) {
        try {
            return Double.parseDouble(System.getProperty(property, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
