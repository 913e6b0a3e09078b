/*
 * Checks whether the Baidu or Gaode map app is installed by looking up its package, and builds the
 * driving-route URI each app accepts. Every name placed in a URI goes through encode. The Gaode
 * route converts the Baidu coordinates it is given before building its query.
 */
package com.app.utils;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.app.application.QXApplication;

/**
 * 本机地图应用(百度地图, 高德地图)是否安装, 以及交给它们导航的路线 URI
 */
public class OpenLocalMapUtil {

    public static final String BAIDU_MAP_PACKAGE = "com.baidu.BaiduMap";
    public static final String GD_MAP_PACKAGE = "com.autonavi.minimap";

    public static boolean isBaiduMapInstalled() {
        return isInstalled(BAIDU_MAP_PACKAGE);
    }

    public static boolean isGdMapInstalled() {
        return isInstalled(GD_MAP_PACKAGE);
    }

    /**
     * 百度地图驾车路线: 起点终点为 bd09ll 经纬度加名称
     */
    public static String getAppBaiduMapUri(String originLon, String originLat, String originName,
                                           String desLon, String desLat, String desName) {
        // This method takes longitude before latitude, but the URI writes latitude first. The
        // source parameter is this app's package name.
        return "baidumap://map/direction?origin=latlng:" + originLat + "," + originLon
                + "|name:" + encode(originName)
                + "&destination=latlng:" + desLat + "," + desLon
                + "|name:" + encode(desName)
                + "&coord_type=bd09ll&mode=driving&src=" + encode(QXApplication.getContext().getPackageName());
    }

    /**
     * 高德地图驾车路线(t=0), sourceApplication 为本应用名; 传入的百度坐标先换成高德(火星)坐标
     */
    public static String getAppGdMapUri(String appName, String originLat, String originLon, String originName,
                                        String desLat, String desLon, String desName) {
        // Unlike the Baidu method, this one takes latitude before longitude. Each pair becomes
        // {lat, lon} doubles, and an unparsable string throws NumberFormatException.
        double[] origin = bd09ToGcj02(originLat, originLon);
        double[] des = bd09ToGcj02(desLat, desLon);
        return "amapuri://route/plan/?sourceApplication=" + encode(appName)
                + "&slat=" + origin[0] + "&slon=" + origin[1] + "&sname=" + encode(originName)
                + "&dlat=" + des[0] + "&dlon=" + des[1] + "&dname=" + encode(desName)
                + "&dev=0&t=0";
    }

    /**
     * 百度 bd09 经纬度 -> 高德 gcj02, 返回 {纬度, 经度}
     */
    private static double[] bd09ToGcj02(String lat, String lon) {
        // Removes fixed offsets from both axes, turns the point into a radius and angle, corrects
        // each by a small sine or cosine term, then turns it back into x and y.
        double x = Double.parseDouble(lon) - 0.0065;
        double y = Double.parseDouble(lat) - 0.006;
        double piX = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * piX);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * piX);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, and that exception is the
     * "not installed" answer.
     */
    private static boolean isInstalled(String packageName) {
        try {
            QXApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Null becomes "", then percent-encoding keeps characters such as & and | inside a name from
     * breaking the query.
     */
    private static String encode(String value) {
        return Uri.encode(CommonUtil.setAttributeText(value));
    }
}
