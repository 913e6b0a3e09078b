// Stand-in for the Baidu location SDK's client (the location SDK, a device, is not served by any
// registry). start() delivers one fix, on the main thread, to the registered listeners. The fix
// is read from system properties: qyg.lat and qyg.lng (default 40.8414, 111.7519) and the city
// qyg.city (default 呼和浩特市), which is also the address when the option asks for one.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    public static final String PROPERTY_LATITUDE = "qyg.lat";
    public static final String PROPERTY_LONGITUDE = "qyg.lng";
    public static final String PROPERTY_CITY = "qyg.city";

    private static final double DEFAULT_LATITUDE = 40.8414;
    private static final double DEFAULT_LONGITUDE = 111.7519;
    private static final String DEFAULT_CITY = "呼和浩特市";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option != null ? option : new LocationClientOption();
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                deliver();
            }
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void deliver() {
        if (!started) {
            return;
        }
        BDLocation location = readLocation();
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation readLocation() {
        BDLocation location = new BDLocation();
        location.setLatitude(readDouble(PROPERTY_LATITUDE, DEFAULT_LATITUDE));
        location.setLongitude(readDouble(PROPERTY_LONGITUDE, DEFAULT_LONGITUDE));
        location.setRadius(30f);
        String city = System.getProperty(PROPERTY_CITY, DEFAULT_CITY);
        location.setCity(city);
        if (option.isNeedAddress()) {
            location.setAddrStr(city);
        }
        return location;
    }

    private static double readDouble(String property, double defaultValue) {
        try {
            return Double.parseDouble(System.getProperty(property, String.valueOf(defaultValue)).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
