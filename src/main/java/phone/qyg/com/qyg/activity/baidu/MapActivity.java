/*
 * Shows a venue or activity on a map beside the user's live position, and opens route or address
 * screens from there. initSucessView copies the target's string coordinates, title and address out
 * of a VenueDetail or ActivityDetail. initData sets up the map and a location client that reports
 * every 1000 ms. Each fix updates the location layer with the heading from the orientation sensor
 * and stores the current coordinates. The first fix also drops the target marker and centres the
 * map on it. The click handler combines the stored target and the latest fix into a TranInfo or a
 * MapItem for the next screen.
 */
package phone.qyg.com.qyg.activity.baidu;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.baidu.location.MyOrientationListener;
import com.app.base.tool.BaseActivity;
import com.app.utils.TransformController;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.FindAddressActivity;
import phone.qyg.com.qyg.activity.FintnessLineMapActivity;
import phone.qyg.com.qyg.model.ActivityDetail;
import phone.qyg.com.qyg.model.MapItem;
import phone.qyg.com.qyg.model.VenueDetail;
import phone.qyg.com.qyg.model.baidu.TranInfo;

@ContentView(R.layout.map)
public class MapActivity extends BaseActivity {
    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.bmapView)
    MapView bmapView;

    @ViewInject(R.id.one_rela)
    RelativeLayout one_rela;
    @ViewInject(R.id.two_rela)
    RelativeLayout two_rela;
    @ViewInject(R.id.three_rela)
    RelativeLayout three_rela;

    BaiduMap mBaiduMap;
    LocationClient mLocationClient;

    /**
     * This is the latest fix from MyMAPLocationListener; both values stay 0.0 until the first fix
     * arrives, and the click handler sends them as they are.
     */
    double mLatitude;
    double mLongtitude;
    /**
     * Heading from the orientation sensor, copied into each location fix as its direction.
     */
    float mCurrentX;
    BitmapDescriptor mIconLocation;
    /**
     * Cleared after the first fix, so the marker is added and the map is recentred only once.
     */
    boolean isFirstIn = true;
    MyOrientationListener myOrientationListener;
    MyLocationConfiguration.LocationMode mLocationMode;//枚举类

    /**
     * Holds the address of the first fix only; later fixes do not update it.
     */
    String cureentAddress;//当前地址
    /**
     * Target coordinates are kept as strings; when isRequestStr accepts them, they must parse with
     * Double.valueOf, or the marker and click paths throw NumberFormatException.
     */
    String latitude;
    String longitude;
    String title;
    String address;

    /**
     * Built only from a venue or activity, otherwise null; three_rela sends it only when both
     * coordinate strings are accepted.
     */
    MapItem mapItem;//当前地址实体

    @Override
    public void initSucessView() {

        Object obj = getTransModels();
        // Any other model type leaves every target field null, so each later use falls back on the
        // current fix.
        if (obj instanceof VenueDetail) {
            VenueDetail venueDetail = (VenueDetail) obj;
            latitude = venueDetail.latitude;
            longitude = venueDetail.longitude;
            title = venueDetail.title;
            address = venueDetail.address;

            mapItem = new MapItem(latitude, longitude);
        } else if (obj instanceof ActivityDetail) {
            ActivityDetail actDetail = (ActivityDetail) obj;
            latitude = actDetail.latitude;
            longitude = actDetail.longitude;
            title = actDetail.title;
            address = actDetail.address;

            mapItem = new MapItem(latitude, longitude);
        }

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        initBMapView();

        initLocation();

    }

    private void initBMapView() {
        //获取地图控制器
        mBaiduMap = bmapView.getMap();

        //地图的放大等级
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
        mBaiduMap.setMapStatus(msu);
    }

    private void initLocation() {
        //默认location类型
        mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;

        //定位初始化
        mLocationClient = new LocationClient(this);

        //地图管理定位监听器
        MyMAPLocationListener mLocationListener = new MyMAPLocationListener();
        //通过LocationClient注册定位监听器
        mLocationClient.registerLocationListener(mLocationListener);

        //配置定位
        LocationClientOption option = new LocationClientOption();
        // bd09ll is Baidu's latitude/longitude system, so fixes can be placed on the Baidu map
        // without conversion.
        option.setCoorType("bd09ll");      //设置坐标类型
        option.setIsNeedAddress(true);     //设置是否需要地址信息
        option.setOpenGps(true);          //打开GPS
        // A fix every 1000 ms keeps mLatitude and mLongtitude current for the click handler.
        option.setScanSpan(1000);         //多久刷新一次位置

        mLocationClient.setLocOption(option);
        //初始化方向传感器
        myOrientationListener = new MyOrientationListener(this);
        // The callback only stores the heading; it reaches the map with the next location fix.
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 开启地图的定位图层
        mBaiduMap.setMyLocationEnabled(true);

        //开始定位
        if (!mLocationClient.isStarted()) {
            mLocationClient.start();
        }

        //开启方向传感器
        myOrientationListener.start();
    }

    @Override
    public void onPause() {
        if (bmapView != null) {
            // MapView must receive pause and resume from the activity to follow its lifecycle.
            bmapView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (bmapView != null) {
            bmapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        //销毁时停止定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        //停止方向传感器
        myOrientationListener.stop();

        if (bmapView != null) {
            bmapView.onDestroy();
        }
        super.onDestroy();
    }

    @Event({R.id.back, R.id.one_rela, R.id.two_rela, R.id.three_rela})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.one_rela:
                // TranInfo receives the target latitude and longitude, then the current fix, the
                // target address, cureentAddress, and a final 0.
                LatLng oneLatLng = new LatLng(mLatitude, mLongtitude);
                if (oneLatLng != null) {
                    // As for the marker, an empty coordinate falls back on the user's current fix.
                    TransformController.transformControllerModel(QXApplication.getContext(), FintnessLineMapActivity.class,
                            new TranInfo(isRequestStr(latitude) ? Double.valueOf(latitude) : mLatitude, isRequestStr(longitude) ? Double.valueOf(longitude) : mLongtitude, oneLatLng.latitude, oneLatLng.longitude, address, cureentAddress, 0));
                }
                break;
            // Same as one_rela except that the last TranInfo argument is 1.
            case R.id.two_rela:
                LatLng twoLatLng = new LatLng(mLatitude, mLongtitude);
                if (twoLatLng != null) {
                    TransformController.transformControllerModel(QXApplication.getContext(), FintnessLineMapActivity.class,
                            new TranInfo(isRequestStr(latitude) ? Double.valueOf(latitude) : mLatitude, isRequestStr(longitude) ? Double.valueOf(longitude) : mLongtitude, twoLatLng.latitude, twoLatLng.longitude, address, cureentAddress, 1));
                }
                break;
            case R.id.three_rela:
                // These two integers are passed as they stand for FindAddressActivity to read.
                Bundle bundle = new Bundle();
                bundle.putInt("bundle_key", 1057);
                bundle.putInt("fit_map_request", 801);
                // As for the marker, a place without coordinates falls back on the user's current fix.
                bundle.putParcelable("fitness_map", isRequestStr(latitude) && isRequestStr(longitude) ? mapItem
                        : new MapItem(String.valueOf(mLatitude), String.valueOf(mLongtitude)));
                TransformController.transformControllerIntPut(QXApplication.getContext(), FindAddressActivity.class, bundle);
                break;
        }
    }

    @Override
    public void initViewHandler() {

    }

    private class MyMAPLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //构造定位数据
            MyLocationData locationData = new MyLocationData.Builder()
                    .direction(mCurrentX).accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            //设置定位数据
            mBaiduMap.setMyLocationData(locationData);

            //设置定位图层配置
            MyLocationConfiguration config = new MyLocationConfiguration(mLocationMode, true, null);
            // The layer configuration is rebuilt on every fix with the current mode and direction
            // display turned on.
            mBaiduMap.setMyLocationConfigeration(config);

            //当前经纬度
            mLatitude = location.getLatitude();
            mLongtitude = location.getLongitude();

            if (isFirstIn) {

                // Each coordinate falls back on its own: for example, an activity with an empty
                // latitude and a longitude of 116.4 places the marker at this fix's latitude and
                // 116.4.
                LatLng ll =
                        new LatLng(isRequestStr(latitude) ? Double.valueOf(latitude) : mLatitude,
                                isRequestStr(longitude) ? Double.valueOf(longitude) : mLongtitude);

                //设置Marker显示
                mIconLocation = BitmapDescriptorFactory.fromResource(R.drawable.find_map_icon);
                OverlayOptions options = new MarkerOptions().position(ll)
                        .icon(mIconLocation).zIndex(5);
                Marker marker = (Marker) mBaiduMap.addOverlay(options);//地图上添加一个覆盖物

                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
                // Centres on the marker with an animation and leaves the zoom set in initBMapView
                // unchanged.
                mBaiduMap.animateMapStatus(msu);

                isFirstIn = false;

                cureentAddress = location.getAddrStr();
            }
        }

        public void onConnectHotSpotMessage(String s, int i) {

        }
    }

}
