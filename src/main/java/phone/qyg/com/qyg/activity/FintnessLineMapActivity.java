/*
 * Plans public-transit and driving routes between a place handed in through a TranInfo model and
 * the user's own point, and lists them in two tabs. initSucessView reads the model and creates two
 * Baidu route searches that share one result listener. initData fills the two address labels and,
 * when a positive current latitude was passed, starts both searches; picking an address in
 * FindAddressActivity restarts them. Each result callback rebuilds its own LineInfo list, and
 * setRecycler and setData show the list that matches the selected tab, building the state layout
 * and RecyclerView on first use. LINE_TYPE, the two lists and the lazily built layout are the
 * state these paths share.
 */
package phone.qyg.com.qyg.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.OpenLocalMapUtil;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.BusInfo;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteLine;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.cocosw.bottomsheet.BottomSheet;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.baidu.LineActivity;
import phone.qyg.com.qyg.adapter.FitnessLineAdapter;
import phone.qyg.com.qyg.model.baidu.LineInfo;
import phone.qyg.com.qyg.model.baidu.TranInfo;

/**
 * 路线规划模块:
 * 1.获取当前定位点
 * 2.输入结束点并获取经纬度
 * 3.根据百度Api获取路线列表（公交路线查询、驾车查询）
 */
@ContentView(R.layout.fintness_line_map)
public class FintnessLineMapActivity extends BaseActivity {
    @ViewInject(R.id.back)//返回
            TextView back;
    @ViewInject(R.id.one_key)//公交
            TextView one_key;
    @ViewInject(R.id.two_key)//自驾
            TextView two_key;
    @ViewInject(R.id.host)//当前点
            TextView host;
    @ViewInject(R.id.termini)//结束点
            TextView termini;
    @ViewInject(R.id.linear)//展示区域
            LinearLayout linear;
    @ViewInject(R.id.one_hint)
            View one_hint;
    @ViewInject(R.id.two_hint)
            View two_hint;
    BaseViewStateLayout baseViewLayout;//得到数据之后的状态布局
    RecyclerView recycler;
    TranInfo tranInfo;//接受上一个个页面传来的数据
    double cureentLatitude;
    double cureentLongitude;
    LatLng updateLatLng;
    /**
     * Direction flag from the model: 1 routes from the model's place to the user's point, and any
     * other value routes the other way; it also decides which label the user may edit.
     */
    int type;
    boolean isUpdateLatLng;
    RoutePlanSearch transitPlanSearch, drivingPlanSearch;//规划查询
    List<LineInfo> lineMassTransitInfos;//公共交通的路线集合
    List<LineInfo> lineDrivingInfos;//自驾车的路线集合
    String TRANSIT = "transit";//公交线路查询
    String DRIVE = "drive";//自驾车查询
    /**
     * Selected tab. It only ever holds the TRANSIT or DRIVE reference, which is why the code
     * compares it with == rather than equals.
     */
    String LINE_TYPE = TRANSIT;//路线分类标识
    /**
     * Start and end in the order the searches actually ran; they are copied into each transit
     * LineInfo for navigation.
     */
    PlanNode tranStarNode;//开始点
    PlanNode tranEndNode;//结束点


    @Override
    public void initViewHandler() {

    }

    @Override
    public void initSucessView() {
        // initData reads tranInfo and type, so it depends on these being set here first.
        tranInfo = (TranInfo) getTransModels();
        type = tranInfo.type;
        //初始化公交车查询
        transitPlanSearch = RoutePlanSearch.newInstance();
        // Both searches report to this one listener, and each result type arrives in its own
        // callback, so the two searches can run at the same time without mixing their results.
        transitPlanSearch.setOnGetRoutePlanResultListener(routeListener);
        //初始自驾车查询
        drivingPlanSearch = RoutePlanSearch.newInstance();
        drivingPlanSearch.setOnGetRoutePlanResultListener(routeListener);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        cureentLatitude = tranInfo.cureentLatitude;
        cureentLongitude = tranInfo.cureentLongitude;
        // With type 1 the model's place is the start label and the user's point is the end;
        // otherwise they swap. The user's label falls back to my_host_hint when currentAddress
        // fails isRequestStr.
        if (type == 1) {
            host.setText(tranInfo.address);
            termini.setText(isRequestStr(tranInfo.currentAddress) ? tranInfo.currentAddress : getString(R.string.my_host_hint));
        } else {
            termini.setText(tranInfo.address);
            host.setText(isRequestStr(tranInfo.currentAddress) ? tranInfo.currentAddress : getString(R.string.my_host_hint));
        }
        // Searches start only when a positive current latitude was passed; with zero or less,
        // nothing is searched until the user picks an address.
        if (cureentLatitude > 0) {
            PlanNode enNode = PlanNode.withLocation(new LatLng(cureentLatitude, cureentLongitude));//自己的经纬度
            PlanNode stNode = PlanNode.withLocation(new LatLng(tranInfo.latitude, tranInfo.longitude));//对方的经纬度
            // stNode is always the model's place and enNode the user's point;
            // setStartPlanAndEndPlan reorders them by type.
            setStartPlanAndEndPlan(stNode, enNode);
        }
    }

    @Event({R.id.back, R.id.one_key, R.id.two_key, R.id.host, R.id.termini})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.one_key://公交
            case R.id.two_key://自驾
                updateTitleState(v);
                break;
            case R.id.host:
                // Only the label holding the user's point opens the address search: host when type
                // is not 1, termini when type is not 0.
                if (type != 1) {
                    TransformController.transformControllerTypeForResult(this, FindAddressActivity.class, FindAddressActivity.ADDRESS_SEARCH);
                }
                break;
            case R.id.termini:
                if (type != 0) {
                    TransformController.transformControllerTypeForResult(this, FindAddressActivity.class, FindAddressActivity.ADDRESS_SEARCH);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, such as a cancelled search, leaves the labels and routes
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                // The picked suggestion replaces the label on the user's side, following the same
                // type rule as initData.
                SuggestionResult.SuggestionInfo suggestionInfo = data.getParcelableExtra("info");
                if (type == 0) {
                    host.setText(suggestionInfo.key);
                } else {
                    termini.setText(suggestionInfo.key);
                }
                // The model's place stays the fixed start node; only the user's side is replaced.
                updateLatLng = new LatLng(tranInfo.latitude, tranInfo.longitude);
                PlanNode stNode = PlanNode.withLocation(updateLatLng);
                PlanNode enNode;
                if (suggestionInfo.pt != null) {
                    enNode = PlanNode.withLocation(suggestionInfo.pt);
                    // The local map app is sent the picked place too (getLocalHostApp reads tranInfo).
                    tranInfo.cureentLatitude = suggestionInfo.pt.latitude;
                    tranInfo.cureentLongitude = suggestionInfo.pt.longitude;
                    tranInfo.currentAddress = suggestionInfo.key;
                } else {
                    // Without coordinates, the place is looked up by name inside the city saved
                    // under "city" in shared preferences, or inside the default city when none is
                    // saved.
                    SystemPrintl.systemPrintl("使用默认城市 ----->>>呼和浩特");
                    String city = SharePrefUtil.getString("city", "呼和浩特市");
                    enNode = PlanNode.withCityNameAndPlaceName(city, suggestionInfo.key);
                }
                // Both searches run again, so each callback replaces its list with routes for the
                // newly picked place.
                setStartPlanAndEndPlan(stNode, enNode);
                break;
        }
    }

    //提供 起始点 和 结束点
    private void setStartPlanAndEndPlan(PlanNode stNode, PlanNode enNode) {
        // Type 1 searches from stNode to enNode, and any other type reverses them. For example,
        // with type 0 and stNode at the model's place, both searches run from the user's point to
        // that place, and tranStarNode becomes the user's point.
        if (type == 1) {
            tranStarNode = stNode;
            tranEndNode = enNode;
            //公交搜索
            transitPlanSearch.masstransitSearch(new MassTransitRoutePlanOption()
                    .from(stNode)
                    .to(enNode));
            //自驾
            drivingPlanSearch.drivingSearch(new DrivingRoutePlanOption()
                    .from(stNode).to(enNode));
        } else {
            tranStarNode = enNode;
            tranEndNode = stNode;
            //公交搜索
            transitPlanSearch.masstransitSearch(new MassTransitRoutePlanOption()
                    .from(enNode)
                    .to(stNode));
            //自驾
            drivingPlanSearch.drivingSearch(new DrivingRoutePlanOption()
                    .from(enNode).to(stNode));
        }
    }

    //百度地图API规划 监听
    OnGetRoutePlanResultListener routeListener = new OnGetRoutePlanResultListener() {
        @Override
        public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        }

        @Override
        public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
        }

        @Override
        public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
            List<MassTransitRouteLine> routeLines = result.getRouteLines();
            // Both lists are reset on every result, even an empty one, so no tab keeps the routes
            // of earlier places.
            lineMassTransitInfos = new ArrayList<>();
            // An empty result shows the toast and the empty state only while the transit tab is
            // selected; otherwise the list just stays empty until that tab is chosen.
            if (!isRequestList(routeLines) && LINE_TYPE == TRANSIT) {
                PromptManager.showToast(R.string.find_map_transit_empty);
                setRecycler(lineMassTransitInfos, true);
            } else if (isRequestList(routeLines)) {
                int j = routeLines.size();
                for (int i = 0; i < j; i++) {
                    MassTransitRouteLine line = routeLines.get(i);
                    StringBuffer stationName = new StringBuffer("");
                    int walk = 0;
                    List<String> lineDetail = new ArrayList<>();
                    List<List<MassTransitRouteLine.TransitStep>> lineStep = line.getNewSteps();
                    int q = lineStep.size();
                    // Each outer entry is one leg. The first step of a leg gives its instruction,
                    // steps without bus info add to the walking distance, bus names within a leg
                    // are joined with "/" and legs with " - ". For example, legs [walk 300], [A,
                    // B], [C] give walk 300 and line_name "A/B - C".
                    for (int z = 0; z < q; z++) {
                        List<MassTransitRouteLine.TransitStep> steps = lineStep.get(z);
                        int s = steps.size();
                        for (int a = 0; a < s; a++) {
                            MassTransitRouteLine.TransitStep sitStep = steps.get(a);
                            if (a == 0) {
                                lineDetail.add(sitStep.getInstructions());
                            }
                            BusInfo busInfo = sitStep.getBusInfo();
                            if (busInfo == null) {
                                walk = walk + sitStep.getDistance();
                            } else {
                                // The leg separator goes only before the first step of a later
                                // leg, and only once a name has been written, so leading walking
                                // legs add no separator.
                                if (z > 0 && stationName.length() > 0 && a == 0) {
                                    stationName.append(" - ");
                                }
                                if (a > 0 && stationName.length() > 0) {
                                    stationName.append("/");
                                }
                                stationName.append(busInfo.getName());//地铁，公交，轻轨等
                            }
                        }
                    }
                    LineInfo lineInfo = new LineInfo();
                    lineInfo.distance = line.getDistance();//距离
                    lineInfo.duration = line.getDuration();//时间
                    lineInfo.walk = walk;//步行距离
                    lineInfo.lineDetail = lineDetail;//具体路线
                    lineInfo.line_name = stationName.toString();//地铁，公交，轻轨等
                    lineInfo.type = 0;//公交路线
                    lineInfo.tranEndNode = tranEndNode;//地图导航结束点
                    lineInfo.tranStarNode = tranStarNode;//地图导航开始点
                    lineMassTransitInfos.add(lineInfo);
                }
                // The tab is checked again when the posted code runs, so a result for the
                // unselected tab is stored but not shown.
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LINE_TYPE == TRANSIT) {
                            setRecycler(lineMassTransitInfos, true);
                        }
                    }
                });
            }
        }

        @Override
        public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {
            List<DrivingRouteLine> routeDrivingLines = drivingRouteResult.getRouteLines();
            lineDrivingInfos = new ArrayList<>();
            // Same rule as the transit callback: the toast and empty state appear only while the
            // driving tab is selected.
            if (!isRequestList(routeDrivingLines) && LINE_TYPE == DRIVE) {
                PromptManager.showToast(R.string.find_map_driving_empty);
                setRecycler(lineDrivingInfos, false);
            } else if (isRequestList(routeDrivingLines)) {
                int j = routeDrivingLines.size();
                for (int i = 0; i < j; i++) {
                    DrivingRouteLine line = routeDrivingLines.get(i);
                    List<DrivingRouteLine.DrivingStep> steps = line.getAllStep();
                    List<String> lineDetail = new ArrayList<>();
                    int z = steps.size();
                    for (int a = 0; a < z; a++) {
                        DrivingRouteLine.DrivingStep step = steps.get(a);
                        String instructions = step.getInstructions();
                        lineDetail.add(instructions);
                    }
                    // Titles follow the result order: the first route is labelled short_time, the
                    // second short_distance, and from the third on the index is put into the
                    // programme string, so the third route gets "2".
                    String title = "";
                    if (i == 0) {
                        title = getString(R.string.short_time);
                    } else if (i == 1) {
                        title = getString(R.string.short_distance);
                    } else {
                        title = MessageFormat.format(getString(R.string.programme), String.valueOf(i));
                    }

                    LineInfo lineInfo = new LineInfo();
                    lineInfo.distance = line.getDistance();//距离
                    lineInfo.duration = line.getDuration();//时间
                    lineInfo.title = title;
                    lineInfo.lineDetail = lineDetail;//具体路线
                    // The whole route line is kept for the detail screen, while transit rows carry
                    // the start and end nodes instead.
                    lineInfo.drivingRouteLine = line;
                    lineInfo.type = 1;//驾车路线
                    lineDrivingInfos.add(lineInfo);
                }
                CommonUtil.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (LINE_TYPE == DRIVE) {
                            setRecycler(lineDrivingInfos, false);
                        }
                    }
                });
            }
        }

        @Override
        public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
        }

        @Override
        public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
        }

    };

    /**
     * The first call builds the state layout and adds it to linear; later calls only post setData
     * to the UI thread. setData uses recycler, which is assigned only inside obtionView.
     */
    private void setRecycler(final List<LineInfo> lineInfos, final boolean isMassTransit) {
        if (baseViewLayout != null) {
            CommonUtil.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    setData(lineInfos, isMassTransit);
                }
            });
        } else {
            // The layout and its views are built with the application context, not the activity.
            baseViewLayout = new BaseViewStateLayout(QXApplication.getContext()) {

                @Override
                public View obtionView() {
                    View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_recycler, null);
                    recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                    LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
                    layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
                    recycler.addItemDecoration(new RecyclerViewItemDecoration(0, getResources().getColor(R.color.divider), CommonUtil.dip2px(QXApplication.getContext(), 1), 0, 0));
                    recycler.setLayoutManager(layoutVerManager);
                    return sucessView;
                }

                @Override
                public Object obtionData() {
                    // obtionData posts the display instead of doing it inline, then returns
                    // DELFAUTSTATE.
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            setData(lineInfos, isMassTransit);
                        }
                    });
                    return DELFAUTSTATE;
                }
            };
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            linear.addView(baseViewLayout, layoutParams);
            // Runs xUtils view injection over the container after the layout has been added.
            x.view().inject(linear);
        }
    }

    private void setData(List<LineInfo> lineInfos, boolean isMassTransit) {
        // An empty or missing list switches the layout to its empty state and leaves the current
        // adapter in place.
        if (!isRequestList(lineInfos)) {
            baseViewLayout.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);//数据为空
            baseViewLayout.stateView();
        } else {
            baseViewLayout.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);//数据加载成功
            baseViewLayout.stateView();
            // In the driving tab, when either map app is installed, an extra LineInfo with
            // localType 1 is appended to the list passed in. Checking the last entry's localType
            // stops a second one being added when the same list is shown again after a tab switch.
            if (LINE_TYPE == DRIVE && (OpenLocalMapUtil.isGdMapInstalled() || OpenLocalMapUtil.isBaiduMapInstalled())) {
                if (isRequestList(lineInfos) && lineInfos.get(lineInfos.size() - 1).localType == 0) {
                    LineInfo lineInfo = new LineInfo();
                    lineInfo.localType = 1;//动作标识
                    lineInfos.add(lineInfo);
                }
            }
            //公交路线
            if (isMassTransit) {
                // The adapter sends a tap on the action row to getLocalHostApp through
                // OnLocalHostMap.
                final FitnessLineAdapter massTransitAdapter = new FitnessLineAdapter(QXApplication.getContext(), lineInfos, new FitnessLineAdapter.OnLocalHostMap() {
                    @Override
                    public void onClickLocal() {
                        getLocalHostApp();
                    }
                });
                massTransitAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        LineInfo model = massTransitAdapter.getDatas().get(position);
                        // Only real route rows (localType 0) open LineActivity, and they carry
                        // their position in item; the action row is handled by the adapter
                        // callback instead.
                        model.item = position;
                        if (model.localType == 0) {
                            TransformController.transformControllerModel(QXApplication.getContext(), LineActivity.class, model);//公交线路详情界面
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                recycler.setAdapter(massTransitAdapter);
                massTransitAdapter.notifyDataSetChanged();
            } else {//驾驶路线
                final FitnessLineAdapter drivingAdapter = new FitnessLineAdapter(QXApplication.getContext(), lineInfos, new FitnessLineAdapter.OnLocalHostMap() {
                    @Override
                    public void onClickLocal() {//打开本地地图
                        getLocalHostApp();
                    }
                });
                drivingAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        // Same rule as the transit list: the appended action row does not open the
                        // detail screen.
                        final LineInfo model = drivingAdapter.getDatas().get(position);
                        model.item = position;
                        if (model.localType == 0) {
                            TransformController.transformControllerModel(QXApplication.getContext(), LineActivity.class, model);//线路详情界面
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                recycler.setAdapter(drivingAdapter);
                drivingAdapter.notifyDataSetChanged();
            }
        }
    }

    //打开地图
    private void getLocalHostApp() {
        // Only installed apps are offered, and the sheet ids 0 and 1 come back as which.
        BottomSheet.Builder builder = new BottomSheet.Builder(this, R.style.BottomSheet_Dialog).title("请选择地图");
        if (OpenLocalMapUtil.isBaiduMapInstalled()) {
            builder.sheet(0, "百度地图");
        }
        if (OpenLocalMapUtil.isGdMapInstalled()) {
            builder.sheet(1, "高德地图");
        }
        builder.listener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Origin and destination follow the same direction as the search: with type 1 from
                // the model's place to the user's point, otherwise the reverse. The user's point
                // is named by currentAddress or by my_host_hint.
                String originLon = String.valueOf(tranInfo.type == 1 ? tranInfo.longitude : tranInfo.cureentLongitude);//经度
                String originLat = String.valueOf(tranInfo.type == 1 ? tranInfo.latitude : tranInfo.cureentLatitude);//纬度
                String originName = tranInfo.type == 1 ? tranInfo.address : isRequestStr(tranInfo.currentAddress) ? tranInfo.currentAddress : getString(R.string.my_host_hint);//名称
                String desLon = String.valueOf(tranInfo.type == 1 ? tranInfo.cureentLongitude : tranInfo.longitude);//经度
                String desLat = String.valueOf(tranInfo.type == 1 ? tranInfo.cureentLatitude : tranInfo.latitude);//纬度
                String desName = tranInfo.type == 1 ? isRequestStr(tranInfo.currentAddress) ? tranInfo.currentAddress : getString(R.string.my_host_hint) : tranInfo.address;//名称
                if (which == 0) {
                    SystemPrintl.systemPrintl("我在点击百度地图");
                    Intent intent = new Intent();
                    // The first app's URI takes longitude before latitude, while the second app's
                    // URI below takes latitude first.
                    intent.setData(Uri.parse(OpenLocalMapUtil.getAppBaiduMapUri(originLon, originLat, originName, desLon, desLat, desName)));
                    startActivity(intent);
                } else if (which == 1) {
                    SystemPrintl.systemPrintl("我在点击高德地图");
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory("android.intent.category.DEFAULT");
                    // The second intent is pinned to that app's package and uses a VIEW action.
                    intent.setPackage("com.autonavi.minimap");
                    intent.setData(Uri.parse(OpenLocalMapUtil.getAppGdMapUri("蒙享动", originLat, originLon, originName, desLat, desLon, desName)));
                    startActivity(intent);
                }
            }
        }).build().show();
    }

    //更新顶部状态
    private void updateTitleState(View v) {
        String tempType = v == one_key ? TRANSIT : DRIVE;
        // Tapping the tab that is already selected does nothing.
        if (!tempType.equals(LINE_TYPE)) {
            LINE_TYPE = tempType;
            CommonUtil.setTextViewDrawableDirection(one_key, 8, v == one_key ? R.drawable.transit_select_icon : R.drawable.transit_normal_icon);
            CommonUtil.setTextViewDrawableDirection(two_key, 8, v == two_key ? R.drawable.drive_select_icon : R.drawable.drive_normal_icon);
            one_hint.setVisibility(v == one_key ? View.VISIBLE : View.GONE);
            two_hint.setVisibility(v == two_key ? View.VISIBLE : View.GONE);
            // Once a list is shown, the selected tab's list replaces it even when empty.
            if (LINE_TYPE == TRANSIT && (baseViewLayout != null || isRequestList(lineMassTransitInfos))) {
                // Before any list has been shown, a non-empty list builds the layout through
                // setRecycler; once the layout exists, setData refreshes it. With no layout and an
                // empty list, the area stays blank.
                if (baseViewLayout == null) {
                    setRecycler(lineMassTransitInfos, true);
                } else {
                    setData(lineMassTransitInfos, true);
                }
            } else if (LINE_TYPE == DRIVE && (baseViewLayout != null || isRequestList(lineDrivingInfos))) {
                if (baseViewLayout == null) {
                    setRecycler(lineDrivingInfos, false);
                } else {
                    setData(lineDrivingInfos, false);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks cover an activity destroyed before initSucessView created the searches;
        // destroy releases each search.
        if (transitPlanSearch != null) {
            transitPlanSearch.destroy();
        }
        if (drivingPlanSearch != null) {
            drivingPlanSearch.destroy();
        }
    }
}
