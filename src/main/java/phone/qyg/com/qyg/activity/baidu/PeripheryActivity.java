/*
 * Shows a map centred on one place handed in by the caller, runs a nearby keyword search around
 * it, and lets the user tap results to see their name and address. initSucessView reads the
 * caller's bundle, and initData needs those fields, so it must run afterwards; initData then sets
 * up the map, location client and search, drops the centre marker and fires one nearby search.
 * Results arrive in onGetPoiResult, which draws them as an overlay; a tap on a result goes through
 * MyPoiOverlay to a detail search answered by onGetPoiDetailResult. Location updates run from
 * onStart until onDestroy and draw the user's dot, turned by the heading kept in mCurrentX.
 */
package phone.qyg.com.qyg.activity.baidu;

import android.content.Intent;
import com.app.xutils.Xutils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.baidu.location.MyOrientationListener;
import com.app.base.tool.BaseActivity;
import com.app.utils.PromptManager;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.overlayutil.PoiOverlay;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.MapItem;

@ContentView(R.layout.periphery)
public class PeripheryActivity extends BaseActivity implements OnGetPoiSearchResultListener {

    /**
     * Bundle key under which addOverlays stores the centre MapItem in its marker's extra info.
     */
    String PARCELABLE_FITNESS = "PARCELABLE_FITNESS"; //只是key参数

    @ViewInject(R.id.bmapView)
    MapView bmapView;

    @ViewInject(R.id.back)
    TextView back;

    /**
     * 地图
     */
    BaiduMap mBaiduMap;

    /**
     * Search keyword from the caller; when isRequestStr(key) is false, initData searches with
     * suggestionInfo.key instead.
     */
    String key;
    SuggestionResult.SuggestionInfo suggestionInfo;
    /**
     * Place the map centres on and searches around; initData reads it with no null check, so the
     * caller must put it in the bundle under "info_two".
     */
    MapItem mapItem;

    PoiSearch mPoiSearch = null;
    /**
     * Radius in metres used by both nearby searches, which also sort nearest first and fetch only
     * page 0 with up to 20 results.
     */
    int radius = 2000; // 周边检索半径

    /**
     * 定位
     */
    private MyLocationConfiguration.LocationMode mLocationMode; // 定位模式
    boolean isLocalVis; // 是否隐藏本地图标
    private BitmapDescriptor mIconLocation; // 定位的图标
    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    private BitmapDescriptor mMarker;
    private MyOrientationListener myOrientationListener;
    /**
     * Latest heading from the orientation sensor, written by the listener set in initLocation and
     * read on every location fix as the dot's direction.
     */
    private float mCurrentX;
    private double mLongtitude;
    private double mLatitude;
    /**
     * Cleared on the first location fix so the block it guards runs once.
     */
    private boolean isFirstIn = true;

    @Override
    public void initSucessView() {
        // With no intent or no "intent_key" bundle, key, suggestionInfo and mapItem all stay null.
        Intent intent = this.getIntent();
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra("intent_key");
            if (bundle != null) {
                key = bundle.getString("key", "");
                suggestionInfo = bundle.getParcelable("info");//retrievalItem
                mapItem=bundle.getParcelable("info_two");
            }
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Map and location setup come first: addOverlays draws on mBaiduMap, and onStart later
        // starts the client and sensor built in initLocation.
        initBMapView();
        initLocation();
        mPoiSearch = PoiSearch.newInstance();
        // The listener is set before searchNearby so the asynchronous result is delivered to
        // onGetPoiResult.
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        LatLng latLng = new LatLng(Double.valueOf(mapItem.latitude), Double.valueOf(mapItem.longitude));
        // The centre marker is placed before the search, so the result overlay added later in
        // onGetPoiResult sits on top of it instead of being cleared by it.
        addOverlays(mapItem);
        // Both branches search the same centre, radius, sort order and page; only the keyword
        // source differs.
        if (isRequestStr(key)) {
            PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption()
                    .keyword(key)
                    .sortType(PoiSortType.distance_from_near_to_far)
                    .location(latLng)
                    .radius(radius)
                    .pageNum(0)
                    .pageCapacity(20);
            mPoiSearch.searchNearby(nearbySearchOption);
        } else {
            PoiNearbySearchOption nearbySearchOption = new PoiNearbySearchOption()
                    .keyword(suggestionInfo.key)
                    .sortType(PoiSortType.distance_from_near_to_far)
                    .location(latLng)
                    .radius(radius)
                    .pageNum(0)
                    .pageCapacity(20);
            mPoiSearch.searchNearby(nearbySearchOption);
        }
    }

    @Override
    public void initViewHandler() {

    }

    /**
     * Only the back view is bound; tapping it closes the screen.
     */
    @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
        }
    }

    /**
     * 在地图上添加Marker，并显示
     */
    private void addOverlays(MapItem mapItem) {
        // Removes every overlay already on the map, so repeated calls leave a single centre
        // marker.
        mBaiduMap.clear();
        LatLng latLng = new LatLng(Float.valueOf(mapItem.latitude), Float.valueOf(mapItem.longitude));
        //构建MarkerOption，用于在地图上添加Marker
        OverlayOptions options = new MarkerOptions().position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.find_map_icon))
                .zIndex(5);

        //在地图上添加Marker，并显示
        Marker marker = (Marker) mBaiduMap.addOverlay(options);
        //给marker添加Bundle，前端显示来回传
        Bundle extraInfo = new Bundle();
        extraInfo.putParcelable(PARCELABLE_FITNESS, mapItem);
        marker.setExtraInfo(extraInfo);

        //设置地图中心店
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
        // Pans to the marker while keeping the zoom level set in initBMapView.
        mBaiduMap.setMapStatus(msu);
    }

    private void initBMapView() {
        mBaiduMap = bmapView.getMap();
        /**
         * 设置默认缩放比例
         */
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
        // Zoom 20 is the starting view; once results arrive, zoomToSpan in onGetPoiResult replaces
        // it.
        mBaiduMap.setMapStatus(msu);
    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        bmapView.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        //开启定位
        // 开启图层定位
        mBaiduMap.setMyLocationEnabled(true);
        // The guard keeps start from being called on a running client when onStart runs again
        // after the screen returns to the foreground.
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }
        // 开启方向传感器
        myOrientationListener.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
        bmapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // 停止定位和方向传感器, 释放检索和地图
        mLocationClient.stop();
        // Everything torn down here is created in initData, so these calls rely on initData having
        // run.
        myOrientationListener.stop();
        mPoiSearch.destroy();
        bmapView.onDestroy();
        super.onDestroy();
    }

    private void initLocation() {// 定位初始化
        mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
        mLocationClient = new LocationClient(this);
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);
        // 配置定位
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 设置定位结果为百度经纬度坐标系
        option.setIsNeedAddress(true);// 设置是否需要地址信息，true，需要
        option.setOpenGps(true);// 打开GPS,默认不打开
        option.setScanSpan(1000);// 设置发起定位请求的时间间隔为1000毫秒或更多，如果设置为1000以下的话，定位SDK按照单次定位处理
        mLocationClient.setLocOption(option);
        // 初始化图标
        mIconLocation = BitmapDescriptorFactory.fromPath(Xutils.url("http://app.example//relfile/images/mapIco/venue_ico.png"));
        // 方向传感器
        myOrientationListener = new MyOrientationListener(this);
        // The listener keeps only the heading; MyLocationListener reads it on the next fix.
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });

    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        //获取POI检索结果
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
            PromptManager.showToast(R.string.find_map_empty);
            return;
        }
        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            //创建PoiOverlay
            PoiOverlay overlay = new MyPoiOverlay(mBaiduMap);
            //设置overlay可以处理标注点击事件
            mBaiduMap.setOnMarkerClickListener(overlay);
            //设置PoiOverlay数据
            overlay.setData(result);
            //添加PoiOverlay到地图中
            overlay.addToMap();
            // Pans and zooms so every result marker fits on screen.
            overlay.zoomToSpan();
        }

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
        //获取Place详情页检索结果
        if (result.error != SearchResult.ERRORNO.NO_ERROR) {
            PromptManager.showToast(R.string.find_map_empty);
        } else {
            View view = View.inflate(getApplicationContext(), R.layout.baidu_popu_address, null);
            TextView name = (TextView) view.findViewById(R.id.name);
            TextView address = (TextView) view.findViewById(R.id.address);
            name.setText(result.getName());
            address.setText(result.getAddress());

            InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
                public void onInfoWindowClick() {
                    // Tapping the window closes it.
                    mBaiduMap.hideInfoWindow();
                }
            };

            // 创建InfoWindow
            LatLng ll = result.getLocation();
            // The -47 is the window's vertical pixel offset from the result's location.
            InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(view), ll, -47, listener);

            // 显示InfoWindow
            mBaiduMap.showInfoWindow(mInfoWindow);

        }
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }

    /**
     * Each fix updates the location dot with the current heading, accuracy radius and coordinates,
     * reapplies the icon configuration and stores latitude and longitude in the fields.
     */
    private class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 构造定位数据
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(mCurrentX)// 设置方向0-360度顺时针
                    .accuracy(location.getRadius())// 设置精度
                    .latitude(location.getLatitude())// 设置纬度
                    .longitude(location.getLongitude())// 设置经度
                    .build();
            // 设置定位数据
            mBaiduMap.setMyLocationData(locData);
            // 设置自定义图标
            MyLocationConfiguration config = new MyLocationConfiguration(mLocationMode, true, mIconLocation);
            // Rebuilt on every fix from the NORMAL mode and the icon loaded in initLocation, with
            // the direction arrow enabled.
            mBaiduMap.setMyLocationConfigeration(config);
            mLatitude = location.getLatitude();
            mLongtitude = location.getLongitude();
            if (isFirstIn) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate status = MapStatusUpdateFactory.newLatLng(latLng);
                isFirstIn = false;
            }
        }

        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

    /**
     * 点击检索结果时查询该点详情
     */
    private class MyPoiOverlay extends PoiOverlay {

        public MyPoiOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        /**
         * Runs the base handler, then looks up the tapped result by index in the result passed to
         * setData and starts a detail search by its uid, which is answered in
         * onGetPoiDetailResult; returning true marks the tap as handled.
         */
        @Override
        public boolean onPoiClick(int index) {
            super.onPoiClick(index);
            PoiInfo poi = getPoiResult().getAllPoi().get(index);
            mPoiSearch.searchPoiDetail((new PoiDetailSearchOption())
                    .poiUid(poi.uid));
            return true;
        }

    }
}
