/*
 * Shows one precomputed route from a LineInfo handed over by the previous screen: a map with the
 * route drawn, its duration, distance, name and walking length, and a pull-down list of step
 * descriptions. initSucessView stores the LineInfo, and initData then fetches the map controller,
 * draws the route and fills the views. Drawing and filling do nothing when no LineInfo arrived.
 * Transit routes (type 0) are searched again through RoutePlanSearch and drawn later in
 * routeListener, which picks the plan at index item. Other types draw the driving line already
 * stored in the LineInfo at once. initViewHandler sets up the list layout and the panel arrow.
 */
package phone.qyg.com.qyg.activity.baidu;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.SystemPrintl;
import com.app.view.Panel;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.overlayutil.DrivingRouteOverlay;
import com.baidu.mapapi.overlayutil.MassTransitRouteOverlay;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.baidu.LineInfo;

@ContentView(R.layout.line)
public class LineActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.bmapView)
    MapView bmapView;
    @ViewInject(R.id.line_state)
    TextView line_state;
    @ViewInject(R.id.item_distance)
    TextView item_distance;
    /**
     * Although bound to the user_name id, this view receives the formatted duration written by
     * setData.
     */
    @ViewInject(R.id.user_name)
    TextView item_time;
    @ViewInject(R.id.item_walk)
    TextView item_walk;
    @ViewInject(R.id.line_name)
    TextView line_name;
    @ViewInject(R.id.linear)
    LinearLayout linear;
    @ViewInject(R.id.transit_linear)
    LinearLayout transit_linear;

    @ViewInject(R.id.panel)
    Panel panel;//下拉控件

    @ViewInject(R.id.recycler)
    RecyclerView recycler;

    BaiduMap mBaiduMap;
    RoutePlanSearch mSearch;//路线搜索

    LineInfo info;//传入
    /**
     * Index into the route lines returned by the mass-transit search; it must be below the number
     * of lines returned, since onGetMassTransitRouteResult reads routeLines.get(item) directly.
     */
    int item;//选中公交

    @Override
    public void initSucessView() {
        // The model is kept only when it is a LineInfo; any other object leaves info null, which
        // turns setDrawLine and setData into no-ops.
        Object obj = getTransModels();
        if (obj instanceof LineInfo) {
            info = (LineInfo) obj;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Must run first: setDrawLine uses mBaiduMap, which stays null until initBMapView fetches
        // it.
        initBMapView();

        setDrawLine();//设置画线

        setData();//设置数据
    }

    private void setData() {
        if (info != null) {
            int time = info.duration;
            int distance = info.distance;
            // Duration is in seconds; for example 3725 gives 3725 / 3600 = 1 hour and (3725 %
            // 3600) / 60 = 2 minutes, "1小时2分钟", while 1500 has no whole hour and shows "25分钟".
            if ((time / 3600) == 0) {
                item_time.setText(time / 60 + "分钟");
            } else {
                item_time.setText(time / 3600 + "小时" + (time % 3600) / 60 + "分钟");
            }

            // Distance is divided by 1000 with three decimals kept; for example 12345 becomes
            // 123450 / 10000.0 = 12.345公里.
            item_distance.setText(Math.round((distance) * 10) / 10000.0f + "公里");

            // Type 1 uses the single title and hides the walking row; every other type is treated
            // as transit here, although setDrawLine only searches for type 0.
            if (info.type == 1) {
                transit_linear.setVisibility(View.GONE);
                line_name.setText(info.title);
            } else {
                int walk = info.walk;
                line_name.setText(info.line_name);

                // The walking row appears only for a positive walk distance, but its text is set
                // either way.
                transit_linear.setVisibility(walk > 0 ? View.VISIBLE : View.GONE);
                item_walk.setText("步行" + walk + "米");
            }

            /**
             * 列表详情
             */
            List<String> lineDetail = info.lineDetail;
            // The adapter is installed only when isRequestList accepts the list, so otherwise the
            // recycler shows nothing; each string is rendered as HTML in item_title.
            if (isRequestList(lineDetail)) {
                CommonAdapter<String> adapter = new CommonAdapter<String>(QXApplication.getContext(), R.layout.item_line_details, lineDetail) {
                    @Override
                    protected void convert(ViewHolder holder, String s, int position) {
                        holder.setTextHTML(R.id.item_title, s);
                    }
                };
                recycler.setAdapter(adapter);
            }

        }
    }

    private void setDrawLine() {
        if (info != null) {
            if (info.type == 0) {//公交
                item = info.item;

                // The search object is kept in a field so onDestroy can release it; the result
                // arrives later in routeListener, which reads item.
                mSearch = RoutePlanSearch.newInstance();
                mSearch.setOnGetRoutePlanResultListener(routeListener);
                mSearch.masstransitSearch(new MassTransitRoutePlanOption()
                        .from(info.tranStarNode).to(info.tranEndNode));
            } else {//驾车
                DrivingRouteOverlay overlay = new MyDrivingRouteOverlay(mBaiduMap);
                // Routing marker taps to the overlay lets it handle clicks on its own start, end
                // and step markers.
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(info.drivingRouteLine);
                overlay.addToMap();
                // zoomToSpan fits the whole route, then the fixed level 17.3 set below replaces
                // the fitted zoom.
                overlay.zoomToSpan();

                MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.3f);//地图放大等级
                mBaiduMap.setMapStatus(msu);//对地图进行放大等级操作
            }
        }
    }

    private void initBMapView() {
        /**
         * 获取地图控制器
         */
        mBaiduMap = bmapView.getMap();
        /**
         * 地图的放大等级
         */
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(20.0f);
        // Starting zoom is 20; a drawn route later resets it to 17.3.
        mBaiduMap.setMapStatus(msu);
    }

    @Event({R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // 释放路线检索和地图; 驾车路线没有检索
        if (mSearch != null) {
            mSearch.destroy();
        }
        // The MapView gets no lifecycle calls on its own, so the activity must forward onDestroy
        // to it.
        bmapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void initViewHandler() {
        // Without a layout manager the RecyclerView lays out no rows, even once setData gives it
        // an adapter.
        LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
        layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutVerManager);


        // The arrow on line_state follows the panel: closed shows line_up and opened shows
        // line_down; the View.GONE argument is passed to CommonUtil as it stands.
        panel.setOnPanelListener(new Panel.OnPanelListener() {
            @Override
            public void onPanelClosed(Panel panel) {
                CommonUtil.setTextViewDrawableDirection(line_state, View.GONE, R.drawable.line_up);
            }

            @Override
            public void onPanelOpened(Panel panel) {
                CommonUtil.setTextViewDrawableDirection(line_state, View.GONE, R.drawable.line_down);
            }
        });
    }

    /**
     * Only the mass-transit callback acts, because masstransitSearch is the only search this
     * screen starts.
     */
    OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {

        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
            // A route is drawn only when isRequestList accepts the returned lines; the log line
            // records which thread delivered the callback.
            List<MassTransitRouteLine> routeLines = result.getRouteLines();
            SystemPrintl.systemPrintl("我在执行绘制 公交路线----->>>>" + Thread.currentThread().getName());
            if (isRequestList(routeLines)) {
                MassTransitRouteLine line = routeLines.get(item);

                // This uses the same overlay steps as the driving branch of setDrawLine: marker
                // clicks, data, add, fit, then a fixed zoom.
                MyMassTransitRouteOverlay overlay = new MyMassTransitRouteOverlay(mBaiduMap);
                mBaiduMap.setOnMarkerClickListener(overlay);
                overlay.setData(line);
                overlay.addToMap();
                overlay.zoomToSpan();

                MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(17.3f);//地图放大等级
                mBaiduMap.setMapStatus(msu);//对地图进行放大等级操作
            }
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        }
    };

    /**
     * Driving overlay that swaps in the app's own start and end icons; all other drawing comes
     * from DrivingRouteOverlay.
     */
    private class MyDrivingRouteOverlay extends DrivingRouteOverlay {

        public MyDrivingRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {//改为起点自定义图
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {//改为终点自定义图
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
    }

    /**
     * Same icon swap for the mass-transit overlay that routeListener draws.
     */
    private class MyMassTransitRouteOverlay extends MassTransitRouteOverlay {

        public MyMassTransitRouteOverlay(BaiduMap baiduMap) {
            super(baiduMap);
        }

        @Override
        public BitmapDescriptor getStartMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_st);
        }

        @Override
        public BitmapDescriptor getTerminalMarker() {
            return BitmapDescriptorFactory.fromResource(R.drawable.icon_en);
        }
    }

}
