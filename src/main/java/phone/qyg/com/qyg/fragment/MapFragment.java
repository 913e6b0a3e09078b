/*
 * A map screen that shows the device's position, fetches nearby places of one chosen category from
 * a culture-map endpoint, draws them as markers and shows a detail panel for the tapped one.
 * initData wires things up: the categories and per-type marker icons are read from cached app_info
 * or fetched, the map is zoomed, and the location client is built. Each location fix stores
 * mLatitude and mLongtitude; becoming visible or running a search copies them into fMapKeys and
 * calls getFitnessItem, which calls addOverlays, and each marker carries its MapItem in a Bundle.
 * A marker tap sets mapItem, swaps the highlight icon through oldMarker and oldMapItem, and fills
 * the bottom panel, whose buttons then read mapItem. getFitnessItem does nothing until type is
 * set, and onStart and onStop start and stop the location and orientation listeners.
 */
package phone.qyg.com.qyg.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.baidu.location.MyOrientationListener;
import com.app.base.tool.BaseFragment;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.ActivityDetailActivity;
import phone.qyg.com.qyg.activity.FindAddressActivity;
import phone.qyg.com.qyg.activity.FintnessLineMapActivity;
import phone.qyg.com.qyg.activity.VenuesDetailActivity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.MapIcon;
import phone.qyg.com.qyg.model.MapItem;
import phone.qyg.com.qyg.model.baidu.TranInfo;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuType;

public class MapFragment extends BaseFragment {

    @ViewInject(R.id.bmapView)
    MapView bmapView;
    @ViewInject(R.id.type_view)
    TextView type_view;
    @ViewInject(R.id.find)
    TextView find;
    @ViewInject(R.id.type_popu)
    TextView type_popu;
    @ViewInject(R.id.phone)
    TextView phone;
    @ViewInject(R.id.distance)
    TextView distance;
    @ViewInject(R.id.address)
    TextView address;
    @ViewInject(R.id.time_one)
    TextView time_one;//开放时间
    @ViewInject(R.id.time_layout)
    LinearLayout time_layout;
    @ViewInject(R.id.time_two)
    TextView time_two;//开课时间
    @ViewInject(R.id.item_discount)
    TextView item_discount;//场馆优惠
    @ViewInject(R.id.item_discount_key)
    TextView item_discount_key;//优惠字样
    @ViewInject(R.id.home_map_detail_layout)
    LinearLayout home_map_detail_layout;
    @ViewInject(R.id.bottom_detail_layout)
    RelativeLayout bottom_detail_layout;
    @ViewInject(R.id.state)
    TextView state;
    @ViewInject(R.id.item_img)
    ImageView item_img;
    @ViewInject(R.id.item_title)
    TextView item_title;
    @ViewInject(R.id.one_rela)
    RelativeLayout one_rela;
    @ViewInject(R.id.two_rela)
    RelativeLayout two_rela;
    @ViewInject(R.id.three_rela)
    RelativeLayout three_rela;
    @ViewInject(R.id.find_edit)
    EditText find_edit;
    
    
    
    /**
     * Coordinates sent with the most recent request, kept so the map can be recentred on them when
     * the server returns no items.
     */
    String httpLongitude;
    String httpLatitude;
    
    

    List<OverlayOptions> allOptions;

    /**
     * Updated by MyLocationListener on every fix; both stay 0.0 until the first fix arrives.
     */
    private double mLatitude;//起点纬度
    private double mLongtitude;//起点经度

    private LocationClient mLocationClient;
    private MyLocationListener mLocationListener;
    /**
     * Icon for the my-location layer, applied again with each new location configuration.
     */
    BitmapDescriptor mIconLocation;
    MyOrientationListener myOrientationListener;
    /**
     * Latest heading from the orientation sensor, sent as the direction of each location update.
     */
    float mCurrentX;
    BaiduMap mBaiduMap;
    MyLocationConfiguration.LocationMode mLocationMode;
    /**
     * The marker currently shown with the highlight icon, and its item. Both are used to restore
     * the normal icon when another marker or the empty map is tapped.
     */
    Marker oldMarker;
    /**
     * Item of the last tapped marker. setBottomData and the panel's click handlers read it, and a
     * map click does not clear it.
     */
    MapItem mapItem;
    MapItem oldMapItem;
    /**
     * Bundle key under which addOverlays stores each marker's MapItem and onMarkerClick reads it
     * back.
     */
    String PARCELABLE_FITNESS = "PARCELABLE_FITNESS";

    /**
     * Only the first location fix recentres the map and records the street address.
     */
    private boolean isFirstIn = true;
    /**
     * Set by setUserVisibleHint; the empty-result toasts appear only while the fragment is
     * visible.
     */
    boolean isShowToast;

    List<MapItem> mapItems;
    Map<OverlayOptions,MapItem> mapOverFit;
    
    /**
     * Map centre returned by the server as cenLatitude and cenLongitude; addOverlays centres on it
     * after drawing, so both must be numeric strings.
     */
    String coreLongitude,coreLatitude;

    /**
     * Categories from cultureMapType. type is the selected one: the first entry by default,
     * replaced from the popup, and its id is sent as the "type" parameter.
     */
    List<Base> types;
    Base type;
    
    // Filled by the icon thread and read on the UI thread.
    Map<Integer,View> mapBitmapImg = new ConcurrentHashMap<>();
    
    /**
     * Icon definitions from bdMapIco. isIconEmpty only reflects whether the last bitmap loaded in
     * the loop came back null.
     */
    List<MapIcon> icons;
    boolean isIconEmpty;
    
    /**
     * Street address from the first location fix, passed to the route screen as the origin's
     * address.
     */
    String cureentAddress;//当前的具体地址
    @Override
    public View initView(LayoutInflater inflater) {
        // Injection must follow inflation so that the @ViewInject fields and the @Event click
        // handler bind to this view.
        View view = View.inflate(ct, R.layout.home_map, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // initBMapView has to run before the listeners below are set, because they are attached to
        // mBaiduMap. initTypes may still be waiting on its HTTP reply when this method returns.
        initTypes();
        initBMapView();
        initLocation();
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returns true only when the marker carries a MapItem; markers without one leave
                // the click unhandled.
                boolean isBundle = false;
                Bundle bundle = marker.getExtraInfo();
                if(bundle==null){
                    isBundle = false;
                }else{
                    mapItem = bundle.getParcelable(PARCELABLE_FITNESS);
                    if(mapItem==null){
                        isBundle = false;
                    }else{
                        // Tapping the highlighted marker again skips the icon swap but still
                        // refreshes the panel.
                        if(oldMarker!=marker){
                            if(oldMarker!=null){
                                // The previous marker gets back its normal icon from mapBitmapImg,
                                // which is keyed by icon id and looked up by objectType; an
                                // objectType without a MapIcon id gets the default pin.
                                BitmapDescriptor mMarker = BitmapDescriptorFactory.fromView(iconView(oldMapItem.objectType));
                                oldMarker.setIcon(mMarker);
                            }
                            // The selected marker is drawn with the baidu_select_img layout
                            // instead of its type icon.
                            View select = View.inflate(QXApplication.getContext(), R.layout.baidu_select_img, null);
                            BitmapDescriptor selectMarker = BitmapDescriptorFactory.fromView(select);
                            marker.setIcon(selectMarker);
                            oldMarker = marker;
                            oldMapItem = mapItem;
                        }
                        // Visibility is set per type first; setBottomData then fills the text and
                        // may override the discount and state visibility.
                        setBottomState(mapItem.objectType);
                        setBottomData();
                        home_map_detail_layout.setVisibility(View.VISIBLE);
                        isBundle = true;
                    }
                }
                return isBundle;
            }
        });
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // A tap on empty map hides the panel and restores the highlighted marker. Both
                // fields are cleared so the next marker tap does not try to restore it again.
                home_map_detail_layout.setVisibility(View.GONE);
                if(oldMarker!=null&&oldMapItem!=null){
                    BitmapDescriptor mMarker = BitmapDescriptorFactory.fromView(iconView(oldMapItem.objectType));
                    oldMarker.setIcon(mMarker);
                    oldMarker=null;
                    oldMapItem=null;
                }
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });
        find_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isClick = false;
                // Only the keyboard's search action runs find and consumes the event; any other
                // action returns false.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    isClick = true;
                    find();
                }
                return isClick;
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the fragment becomes visible it refetches around the latest fix. Before any
        // fix arrives, the coordinates sent are "0.0".
        if(isVisibleToUser){
            isShowToast = true;
            fMapKeys.put("longitude", String.valueOf(mLongtitude));
            fMapKeys.put("latitude", String.valueOf(mLatitude));
            getFitnessItem();
        }else {
            isShowToast = false;
        }
    }
    private void initTypes(){
        // When the cached app_info passes isRequestStr, it is parsed at once. Otherwise the same
        // fields are parsed from an HTTP reply, so type stays null until that reply arrives and
        // getFitnessItem only logs in the meantime.
        String appInfo = SharePrefUtil.getString("app_info", "");
        if(isRequestStr(appInfo)){
            types = JSONTool.jsonDefaluTranClazzs(appInfo, "cultureMapType", Base.class);
            icons = JSONTool.jsonDefaluTranClazzs(appInfo, "bdMapIco", MapIcon.class);
            getMapIcons();
            if(isRequestList(types)){
                type = types.get(0);
            }
        }else{
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if(isState&&JSONTool.isStatus(result)){
                        types = JSONTool.jsonDefaluTranClazzs(result,"cultureMapType",Base.class);
                        icons = JSONTool.jsonDefaluTranClazzs(result, "bdMapIco", MapIcon.class);
                        getMapIcons();
                        if(isRequestList(types)){
                            type = types.get(0);
                        }
                    }
                }
            });
        }
    }
    /**
     * The icon thread writes mapBitmapImg while the UI thread reads it through iconView.
     */
    private void getMapIcons(){
        // Icons load on a background thread with loadImageSync, so markers added before it
        // finishes may find no view for their objectType and get the default pin (iconView).
        new Thread(){

            // setBackground needs API level 16, which the annotation declares for the lint check.
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void run() {
                super.run();
                // Each icon is inflated into its own baidu_img view and its image is downloaded
                // synchronously, which is why this runs off the UI thread. The view is stored
                // under mapIcon.id even when the bitmap is null.
                if(isRequestList(icons)){
                    int count = icons.size();
                    for(int i=0;i<count;i++){
                        MapIcon mapIcon = icons.get(i);
                        View icon = View.inflate(QXApplication.getContext(), R.layout.baidu_img, null);
                        ImageView img = (ImageView) icon.findViewById(R.id.img);
                        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(Xutils.url("http://app.mapservice.example/" + mapIcon.url));
                        if(bitmap==null){
                            isIconEmpty = true;
                            SystemPrintl.systemPrintl(" bitmap 等于空");
                        }else{
                            isIconEmpty = false;
                        }
                        img.setBackground(new BitmapDrawable(bitmap));
                        mapBitmapImg.put(mapIcon.id,icon);
                    }
                }
            }
        }.start();
    }
    private void initBMapView() {
        mBaiduMap = bmapView.getMap();
        // Starting zoom level, before the first location fix moves the map.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(15.5f);
        mBaiduMap.setMapStatus(msu);
    }

    private void initLocation() {
        mLocationMode = MyLocationConfiguration.LocationMode.NORMAL;
        mLocationClient = new LocationClient(ct);// 定位初始化
        mLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mLocationListener);// 注册监听函数
        LocationClientOption option = new LocationClientOption();
        // bd09ll coordinates with an address lookup and GPS, requested every 1000 ms while the
        // client is started.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setOpenGps(true);// 打开Gps
        option.setScanSpan(1000);
        mLocationClient.setLocOption(option);
        mIconLocation = BitmapDescriptorFactory.fromPath(Xutils.url("http://app.mapservice.example//relfile/images/mapIco/venue_ico.png"));
        myOrientationListener = new MyOrientationListener(ct);
        myOrientationListener.setOnOrientationListener(new MyOrientationListener.OnOrientationListener() {
            @Override
            public void onOrientationChanged(float x) {
                mCurrentX = x;
            }
        });
    }

    /**
     * 获取周边健身房...
     */
    private void getFitnessItem() {
        // Without a selected category no request is sent; this branch only logs.
        if(type==null){
            SystemPrintl.systemPrintl("筛分条件为空");
        }else{
            // The coordinates are snapshotted before the request so that the empty-result branch
            // recentres on what was sent. fMapKeys keeps every earlier entry, so a "name" put by
            // find is sent again on later requests.
            httpLongitude = fMapKeys.get("longitude");
            httpLatitude = fMapKeys.get("latitude");
            fMapKeys.put("type",String.valueOf(type.id));
            Xutils.GetMap("http://app.mapservice.example//mobi/culturemap/getculturemaplist", fMapKeys, new MyCallBack<String>() {
                
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        // If "data" fails isRequestStr, only the toast is shown and the markers on
                        // the map stay as they were.
                        if (JSONTool.isStatus(result)) {
                            String fitness_data = JSONTool.requestJSONfindName(result, "data");
                            if(!isRequestStr(fitness_data)){
                                if(isShowToast){
                                    PromptManager.showToast(R.string.fitness_hint_empty);
                                }
                            }else{
                                mapItems = JSONTool.jsonDefaluTranClazzs(result, "fitresList", MapItem.class);
                                coreLatitude = JSONTool.jsonDefaluTranString(result, "cenLatitude");
                                coreLongitude = JSONTool.jsonDefaluTranString(result, "cenLongitude");
                                // With an empty list, the map is cleared and animated to the
                                // request position. addOverlays still runs with that list, then
                                // draws nothing and recentres on the server's centre.
                                if(!isRequestList(mapItems)){//没有附件健身房
                                    if(isShowToast) {
                                        PromptManager.showToast(R.string.fitness_hint_empty);
                                    }
                                    mBaiduMap.clear();
                                    LatLng httpLatLng = new LatLng(Double.valueOf(httpLatitude), Double.valueOf(httpLongitude));
                                    MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(httpLatLng);
                                    mBaiduMap.animateMapStatus(msu);
                                }
                                addOverlays(mapItems);
                            }
                        }
                    }
                }
               );
        }
    }
    private void addOverlays(List<MapItem> mapItems) {
        // All earlier markers are removed before drawing, and the centre is parsed first, so a
        // missing centre string fails before any marker is added.
        mBaiduMap.clear();
        LatLng coreLatLng = new LatLng(Double.valueOf(coreLatitude), Double.valueOf(coreLongitude));
        allOptions = new ArrayList<>();
        mapOverFit = new HashMap<>();
        if(isRequestList(mapItems)){
            for (MapItem mapItem:mapItems) {
                String latitude = mapItem.latitude;
                String longitude = mapItem.longitude;
                // Item coordinates pass through Float, so only about seven significant digits
                // survive; for example, 30.1234567 becomes about 30.123457.
                LatLng latLng = new LatLng(Float.valueOf(latitude), Float.valueOf(longitude));
                View view = iconView(mapItem.objectType);
                BitmapDescriptor mMarker = BitmapDescriptorFactory.fromView(view);
                // zIndex 5 draws the markers above lower-level overlays. The Bundle attached below
                // is what onMarkerClick reads the item from.
                OverlayOptions option = new MarkerOptions().position(latLng).icon(mMarker).zIndex(5);//图标在地图上出现的位置
                Marker marker = (Marker) mBaiduMap.addOverlay(option);
                Bundle bundle = new Bundle();
                bundle.putParcelable(PARCELABLE_FITNESS, mapItem);
                marker.setExtraInfo(bundle);
            }
        }
        MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(coreLatLng);
        mBaiduMap.setMapStatus(msu);
    }

    // 该类型的图标还没加载好或没有配置时, 用默认图标(baidu_img 自带的 find_map_icon)
    private View iconView(int objectType) {
        // The map is keyed by icon id but looked up by objectType, so both numbering schemes must
        // match. Every marker of a type is given the same cached View instance, while each
        // fallback call inflates a new one.
        View view = mapBitmapImg.get(objectType);
        return view != null ? view : View.inflate(QXApplication.getContext(), R.layout.baidu_img, null);
    }

    /**
     * Type 1 shows phone, opening hours and discount, and type 2 shows the course-time row
     * instead. Any other type leaves the visibility as it was last set.
     */
    private void setBottomState(int type) {
        switch (type){
            case 1:
                phone.setVisibility(View.VISIBLE);
                time_one.setVisibility(View.VISIBLE);
                time_layout.setVisibility(View.GONE);
                item_discount.setVisibility(View.VISIBLE);
                item_discount_key.setVisibility(View.VISIBLE);
                break;
            case 2:
                phone.setVisibility(View.GONE);
                time_one.setVisibility(View.GONE);
                time_layout.setVisibility(View.VISIBLE);
                item_discount.setVisibility(View.GONE);
                item_discount_key.setVisibility(View.GONE);
                  break;

        }
    }

    /**
     * time_one first receives the phone text; type 1 overwrites it with offHour, and for type 2 it
     * is hidden.
     */
    private void setBottomData() {
        int type = mapItem.objectType;
        ImageLoader.getInstance().displayImage(mapItem.fixImgUrl,item_img,OptionImageUtils.getRectRatio43());
        item_title.setText(setAttributeText(mapItem.title));
        distance.setText(setAttributeText(mapItem.distance));
        phone.setText(setAttributeText(mapItem.phone));;
        time_one.setText(setAttributeText(mapItem.phone));
        address.setText(setAttributeText(mapItem.address));
        switch (type){
            case 1:
                time_one.setText(setAttributeText(mapItem.offHour));
                // The discount row follows actCount. For example, 3 shows "3" with its label, and
                // 0 hides both.
                int actCount = mapItem.actCount;
                item_discount.setText(setAttributeText(String.valueOf(mapItem.actCount)));
                item_discount.setVisibility(actCount== 0? View.GONE:View.VISIBLE);
                item_discount_key.setVisibility(actCount==0?View.GONE:View.VISIBLE);
                break;
            case 2:
                time_two.setText(setAttributeText(mapItem.startTime));
                String statusName = mapItem.statusName;
                state.setText(setAttributeText(mapItem.statusName));
                // The status label is shown only when statusName passes isRequestStr. A non-empty
                // color must be a form Color.parseColor accepts, such as "#FF0000", or it throws.
                state.setVisibility(isRequestStr(statusName)?View.VISIBLE:View.GONE);
               String color = mapItem.color;
               if(isRequestStr(color)){
                   state.setTextColor(Color.parseColor(color));
               }
                break;
            default:
                break;
        }
    }

    /**
     * xUtils binds this handler to clicks on the six listed ids during injection.
     */
    @Event(value ={R.id.find,R.id.type_popu,R.id.bottom_detail_layout,R.id.one_rela,
            R.id.two_rela,R.id.three_rela},type = View.OnClickListener.class)
    private void viewOnClick(View view) {
        switch (view.getId()){
            case R.id.find:
                find();
                break;
            case R.id.type_popu:
                // Choosing a category only updates type and the label; the next search or
                // visibility change fetches with it.
                PopuType.setPopuThemes((Activity) ct, type_popu,types,type, new PopuType.OnClickState() {
                    @Override
                    public void OnItemClick(Object model) {
                        type = (Base) model;
                        type_view.setText(type.title);
                    }
                });
                break;
            case R.id.bottom_detail_layout:
                // objectType 1 opens the venue detail and 2 the activity detail; any other value
                // does nothing.
                if(mapItem!=null){
                    int fitType = mapItem.objectType;
                    Class cls = null;
                    // 1: 场馆, 2: 活动
                    if(fitType==1){
                        cls = VenuesDetailActivity.class;
                    }else if(fitType==2){
                        cls = ActivityDetailActivity.class;
                    }
                    if(cls!=null){
                        TransformController.transformControllerModel(QXApplication.getContext(),cls, mapItem);
                    }
                }
                break;
            case R.id.one_rela:
                //跳转到驾车路线--开车
                LatLng oneLatLng = new LatLng(mLatitude, mLongtitude);
                if(oneLatLng!=null){
                    TransformController.transformControllerModel(QXApplication.getContext(),FintnessLineMapActivity.class, new TranInfo(Double.valueOf(mapItem.latitude),Double.valueOf(mapItem.longitude),
                            oneLatLng.latitude,oneLatLng.longitude,mapItem.address,cureentAddress ,0));
                }
                break;
            case R.id.two_rela:
                LatLng twoLatLng = new LatLng(mLatitude, mLongtitude);
                if(twoLatLng!=null){
                     TransformController.transformControllerModel(QXApplication.getContext(),FintnessLineMapActivity.class, new TranInfo(Double.valueOf(mapItem.latitude),Double.valueOf(mapItem.longitude),
                            twoLatLng.latitude,twoLatLng.longitude,mapItem.address,cureentAddress ,1));
                }
                break;
            case R.id.three_rela:
                //跳转到导航
                Bundle bundle = new Bundle();
                // The selected item is passed under fitness_map, together with two fixed int
                // codes.
                bundle.putInt("bundle_key",1057);
                bundle.putInt("fit_map_request",801);
                bundle.putParcelable("fitness_map",mapItem);
                TransformController.transformControllerIntPut((Activity) ct, FindAddressActivity.class,bundle);
                break;
        }
    }
    private void find(){
        // Empty input, or input equal to the hint text, is rejected with a toast. Otherwise the
        // name and current position are stored before fetching.
        String key = find_edit.getText().toString();
        if(!isRequestStr(key)||key.equals(getString(R.string.map_hint_find))){
            PromptManager.showToast(R.string.please_add_find_key);
        }else{
            fMapKeys.put("name",key);
            fMapKeys.put("longitude", String.valueOf(mLongtitude));
            fMapKeys.put("latitude", String.valueOf(mLatitude));
            getFitnessItem();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // start is skipped when the client is already running, so repeated onStart calls do not
        // restart it.
        mBaiduMap.setMyLocationEnabled(true);
        if(!mLocationClient.isStarted())
            mLocationClient.start();
        myOrientationListener.start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStart starts them again
        mLocationClient.stop();
        myOrientationListener.stop();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The MapView is kept in step with the fragment's pause, resume and view teardown.
        bmapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        bmapView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bmapView.onDestroy();
    }

    /**
     * A network change triggers no action here.
     */
    @Override
    public void onNetChange(int netMobile) {

    }

    private class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Each fix updates the location layer with mCurrentX as the heading and the fix radius
            // as accuracy. The configuration is applied again on every fix, and the coordinates
            // are stored for later requests.
            MyLocationData data = new MyLocationData.Builder()
                    .direction(mCurrentX)
                    .accuracy(location.getRadius())
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            mBaiduMap.setMyLocationData(data);
            MyLocationConfiguration config = new MyLocationConfiguration(
                    mLocationMode, true, mIconLocation);
            mBaiduMap.setMyLocationConfigeration(config);
            mLatitude = location.getLatitude();
            mLongtitude = location.getLongitude();
            // Only the first fix moves the camera, so later fixes do not pull the map away from
            // where the user has panned.
            if (isFirstIn) {
                isFirstIn = false;
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
                mBaiduMap.animateMapStatus(msu);
                cureentAddress = location.getAddrStr();
                SystemPrintl.systemPrintl("当前的地址是---->>>"+cureentAddress);
            }
        }

        public void onConnectHotSpotMessage(String s, int i) {
        }
    }

}
