/*
 * Shows a paged list of activities narrowed by five filters, in a list or grid layout the user can
 * switch. initData first fetches the filter options. When that request ends, whether or not it
 * succeeded, getInitNetwork loads page 1 using the first option of each filter. getInitNetwork
 * sends the chosen filter ids and the page number, and setModelData either rebuilds the adapter or
 * appends the page to models. A refresh, a new filter choice or a mode switch each set isForce,
 * which resets paging to page 1 and makes setModelData build a fresh adapter.
 */
package phone.qyg.com.qyg.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecycleViewDivider;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.text.MessageFormat;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.ActivityDetailActivity;
import phone.qyg.com.qyg.activity.ActivityRegisActivity;
import phone.qyg.com.qyg.activity.AppFindActivity;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.utils.PopuRecycle;

/***
 * 首页活动
 */
public class ActFragment extends BaseFragment {

    @ViewInject(R.id.recycler_mode)
    TextView recycler_mode;

    @ViewInject(R.id.find)
    TextView find;

    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.linear)
    LinearLayout linear;

    @ViewInject(R.id.act_one)
    TextView act_one;

    @ViewInject(R.id.act_two)
    TextView act_two;

    @ViewInject(R.id.act_there)
    TextView act_there;

    @ViewInject(R.id.act_four)
    TextView act_four;

    @ViewInject(R.id.act_five)
    TextView act_five;

    /**
     * Assigned only inside baseView's success view, so every use of it depends on that view having
     * been built.
     */
    SpringView springview;

    RecyclerView recycler;

    //活动对象
    List<Activity> models;

    //分页参数
    int page_no;
    /**
     * Page count reported by the last response; onLoadmore stops requesting once page_no reaches
     * it.
     */
    int totalpage;
    /**
     * Set by refresh, filter changes and the mode switch. It forces the next request to page 1 and
     * makes setModelData rebuild the adapter, and setModelData clears it when it does. A forced
     * load that returns no rows never reaches setModelData, so the flag stays set.
     */
    boolean isForce;

    //活动类别
    Base type;
    /**
     * Option lists like this one are filled by initType. Each selected Base (city, type, state,
     * time, sort) starts as the first entry of its list and stays null if its list is rejected;
     * themeItemId then sends "-1" for it.
     */
    List<Base> types;
    //活动状态
    Base state;
    List<Base> states;
    //活动时间
    Base time;
    List<Base> times;
    //活动排序
    Base sort;
    List<Base> sorts;

    // 城市区县
    Base city;
    List<Base> citys;

    //弹出条目控制
    PopupWindow popupWindow;


    /**
     * MessageFormat turns each doubled quote into one literal quote. Start time "10:00", colour
     * "#999" and status "Open" therefore give 10:00 <font color='#999'>Open</font>.
     */
    String TIME_STATE = "{0} <font color=''{1}''>{2}</font>";
    /**
     * Here the single quotes are MessageFormat quoting and are removed. "5" and "20" give <font
     * color=#ff6633>5</font>/20, with only the first number coloured.
     */
    String ACT_COUNT = "<font color='#ff6633'>{0}</font>/{1}";


    //空试图控制
    BaseViewStateLayout baseView;

    //适配器
    CommonAdapter adapter;

    //分割线: 重建适配器时换掉旧的, 不叠加
    RecycleViewDivider divider;

    // 列表显示模式: list 或 grid
    String recyeMode;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = View.inflate(QXApplication.getContext(), R.layout.homa_act, null);
        // Binds the @ViewInject fields and the @Event click handler to views in this layout.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onNetChange(int netMobile) {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the filter-option request first. Its onFinished triggers the first list load, so
        // no list request goes out until the options have loaded or failed.
        initType();
        // Reads back the mode the toggle button saved, defaulting to list, and sets the toggle's
        // icon to match.
        recyeMode = SharePrefUtil.getString("home_act_recycele_mode", "list");
        //设置显示状态
        CommonUtil.setTextViewDrawableDirection(recycler_mode, 4, recyeMode.equals("list")? R.drawable.recycle_list:R.drawable.recycle_grid);
        //设置基类试图
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public Object obtionData() {
                return DELFAUTSTATE;
            }

            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                springview = (SpringView) sucessView.findViewById(R.id.springview);

                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reloads page 1 and rebuilds the adapter instead of
                        // appending.
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // When isRequestList rejects the shown models there is nothing to page
                        // after, so the footer just stops.
                        if (!isRequestList(models)) {
                            PromptManager.showToast(R.string.more_no_datas);
                            springview.onFinishFreshAndLoad();
                            return;
                        }
                        // Example: with page_no 2 and totalpage 3 this loads page 3; at page_no 3
                        // it only shows the no-more toast.
                        if (page_no < totalpage) {
                            getInitNetwork(true);
                        } else {
                            PromptManager.showToast(R.string.more_no_datas);
                            springview.onFinishFreshAndLoad();
                        }
                    }
                });
                springview.setHeader(new AliHeader(ct, false));
                springview.setFooter(new AliFooter(ct, false));
                return sucessView;
            }
        };
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The state layout fills the linear container of the inflated page.
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);

    }

    private void setRecyeMode(){
        // Both modes use the same vertical LinearLayoutManager. The mode only changes the item
        // layout in setModelData and the divider colour here, which is white in grid mode.
        LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
        layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
        if (divider != null) recycler.removeItemDecoration(divider);
        divider = new RecycleViewDivider(QXApplication.getContext(), LinearLayoutManager.HORIZONTAL, CommonUtil.dip2px(QXApplication.getContext(), 1.0F), getResources().getColor("list".equals(recyeMode)?R.color.divider:R.color.white));
        recycler.addItemDecoration(divider);
        recycler.setLayoutManager(layoutVerManager);
    }


    /***
     * 获取活动列表数据
     */
    private void getInitNetwork(final boolean isPull) {
        // A pull asks for the next page and any other call asks for page 1. isForce overrides
        // both, so a refresh, filter change or mode switch always starts at page 1.
        if (isPull) {
            page_no++;
        } else {
            page_no = 1;
        }
        if (isForce) page_no = 1;
        // Filter ids are written into fMapKeys, the same map initType passes to its request. They
        // are overwritten on every call, so the newest selections are always sent, and a missing
        // selection is sent as "-1".
        fMapKeys.put("countryId", themeItemId(city));
        fMapKeys.put("actType", themeItemId(type));
        fMapKeys.put("actStatus", themeItemId(state));
        fMapKeys.put("applyTime", themeItemId(time));
        fMapKeys.put("intellSort", themeItemId(sort));
        fMapKeys.put("pageNo", String.valueOf(page_no));
        // page_no is raised before this request and is not rolled back on error, so a failed pull
        // leaves it one page ahead.
        Xutils.Get("http://app.culture.example//mobi/cultureact/getcultureactlist", fMapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<Activity> temps = JSONTool.jsonDefaluTranClazzs(result, "actList", Activity.class);
                // totalpage is replaced on every successful response, including pulls.
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");

                // An empty non-pull result shows the empty state and skips setModelData. An empty
                // pull still goes through setModelData, which appends nothing and just refreshes
                // the adapter.
                if (!isRequestList(temps) && !isPull) {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                } else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    setModelData(isPull, temps);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Any failure, whether on a first load or a pull, switches the layout to its error
                // state.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error and ends whichever header or footer animation
                // started the request.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    /***
     * 填充数据模型
     */
    private void setModelData(boolean isPull, List<Activity> temps) {
        // Java binds && tighter than ||. The adapter is rebuilt when none exists yet and the page
        // has rows, or whenever isForce is set. On a rebuild, models becomes the new page itself,
        // replacing all earlier pages.
        if (adapter == null && isRequestList(temps) || isForce) {
            isForce = false;
            models = temps;
            // The item layout is fixed when the adapter is created, so a mode change needs the
            // rebuild that isForce triggers.
            int layoutId = "list".equals(recyeMode)?R.layout.item_act_list:R.layout.item_act_grid;
            adapter = new CommonAdapter<Activity>(QXApplication.getContext(), layoutId, models) {
                @Override
                protected void convert(ViewHolder holder, final Activity model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatioAct());
                    // List rows show time, status and address, with the status tinted by the
                    // model's colour. Grid cells instead show the formatted time-and-status line,
                    // the quota and a sign-up button.
                    if ("list".equals(recyeMode)){
                        holder.setText(R.id.item_address, model.startTime);
                        holder.setText(R.id.item_state, model.statusName);
                        holder.setText(R.id.item_map, model.address);
                        holder.setTextColor(R.id.item_state,model.color);
                    }else{
                        holder.setText(R.id.subscribe, model.statusName);
                        holder.setText(R.id.item_address, model.address);
                        holder.setTextHTMLTwo(R.id.item_time_state, MessageFormat.format(TIME_STATE, model.startTime, model.color, model.statusName));
                        String remainQuota = model.remainQuota;
                        // "5/20" splits into two parts and gets the coloured form; text without a
                        // slash is shown unchanged.
                        String[] remain = remainQuota.split("/");
                        if (remain.length >= 2) {
                            holder.setTextHTMLTwo(R.id.item_number, MessageFormat.format(ACT_COUNT, remain[0], remain[1]));
                        } else {
                            holder.setText(R.id.item_number, remainQuota);
                        }
                        holder.setText(R.id.subscribe, model.applyBtnName);
                        holder.setTextColor(R.id.subscribe, model.applyBtnColor);
                        holder.setTextDrawStroke(R.id.subscribe, model.applyBtnColor);
                        // The sign-up button opens registration for this row's activity, separate
                        // from the row click that opens its details.
                        holder.setOnClickListener(R.id.subscribe, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击报名按钮 开始报名活动
                                TransformController.transformControllerModel(QXApplication.getContext(), ActivityRegisActivity.class, model);
                            }
                        });
                    }
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    SystemPrintl.systemPrintl("我在点击活动--->>>" + position);
                    // Reads the tapped item from the adapter's own data list and opens its detail
                    // page.
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), ActivityDetailActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Returning false leaves long presses unhandled.
                    return false;
                }
            });
            // The layout manager and divider are reset with each new adapter so they follow the
            // current mode.
            setRecyeMode();
            recycler.setAdapter(adapter);
        }
        // Only pulls append, and only when both the shown list and the new page pass
        // isRequestList. A rebuild has already set models to this page above.
        if (isPull && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);
        }

        // Skipped while no adapter has been built yet.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /***
     * 初始化选择器数据
     */
    private void initType() {
        // Requests the five option lists. Each selection defaults to the first entry of its list,
        // and that entry's title is shown on the matching filter button.
        Xutils.Get("http://app.culture.example//mobi/cultureact/getactselectcondition", fMapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);

                citys = JSONTool.jsonDefaluTranClazzs(result, "areaList", Base.class);
                types = JSONTool.jsonDefaluTranClazzs(result, "actTypeList", Base.class);
                states = JSONTool.jsonDefaluTranClazzs(result, "statusList", Base.class);
                times = JSONTool.jsonDefaluTranClazzs(result, "dateList", Base.class);
                sorts = JSONTool.jsonDefaluTranClazzs(result, "sortList", Base.class);

                // A list that isRequestList rejects leaves its selection null, and themeItemId
                // later sends that filter as "-1".
                if (isRequestList(citys)) {
                    city = citys.get(0);
                    act_one.setText(city.title);
                }
                if (isRequestList(types)) {
                    type = types.get(0);
                    act_two.setText(type.title);
                }
                if (isRequestList(states)) {
                    state = states.get(0);
                    act_there.setText(state.title);
                }
                if (isRequestList(times)) {
                    time = times.get(0);
                    act_four.setText(time.title);
                }
                if (isRequestList(sorts)) {
                    sort = sorts.get(0);
                    act_five.setText(sort.title);
                }
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the activity list loads even when the filter
                // options could not be fetched.
                super.onFinished();
                //请求列表数据  开始初始化活动首页
                getInitNetwork(false);
            }
        });
    }

    /**
     * Handles the search button, the five filter buttons and the layout toggle.
     */
    @Event({R.id.find, R.id.act_one, R.id.act_two, R.id.act_there, R.id.act_four, R.id.act_five, R.id.recycler_mode})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.find:  //搜索按钮
                TransformController.transformControllerModel(QXApplication.getContext(), AppFindActivity.class, new Base(QXApplication.getContext().getString(R.string.act)));
                break;
            case R.id.act_one: //城镇

                // A filter whose options did not load shows a hint instead of a popup.
                if (!isRequestList(citys)) {
                    PromptManager.showToast(R.string.city_county_hint);
                    return;
                }
                // All five filters share one popupWindow. Tapping any filter while a popup is open
                // only closes it, and a further tap opens the new one.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow = PopuRecycle.setPopuThemes(ct, v, citys, city, new PopuRecycle.OnClickState() {

                        @Override
                        public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                            Base base = (Base) model;
                            // Compares by identity: picking the option that is already selected
                            // does nothing. Any other option forces a reload of page 1 with the
                            // new filter.
                            if (city != base) {
                                city = base;
                                act_one.setText(city.title);
                                isForce = true;
                                getInitNetwork(false);
                            }

                        }
                    });
                }
                break;
            case R.id.act_two: //类别

                if (!isRequestList(types)) {
                    PromptManager.showToast(R.string.act_county_hint);
                    return;
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow = PopuRecycle.setPopuThemes(ct, v, types, type, new PopuRecycle.OnClickState() {

                        @Override
                        public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                            Base base = (Base) model;
                            if (type != base) {
                                type = base;
                                act_two.setText(type.title);
                                isForce = true;
                                getInitNetwork(false);
                            }
                        }
                    });
                }
                break;
            case R.id.act_there: //状态

                if (!isRequestList(states)) {
                    PromptManager.showToast(R.string.act_state_hint);
                    return;
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow = PopuRecycle.setPopuThemes(ct, v, states, state, new PopuRecycle.OnClickState() {

                        @Override
                        public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                            Base base = (Base) model;
                            if (state != base) {
                                state = base;
                                act_there.setText(state.title);
                                isForce = true;
                                getInitNetwork(false);
                            }
                        }
                    });
                }

                break;
            case R.id.act_four: //时间

                if (!isRequestList(times)) {
                    PromptManager.showToast(R.string.act_time_hint);
                    return;
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow = PopuRecycle.setPopuThemes(ct, v, times, time, new PopuRecycle.OnClickState() {

                        @Override
                        public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                            Base base = (Base) model;
                            if (time != base) {
                                time = base;
                                act_four.setText(time.title);
                                isForce = true;
                                getInitNetwork(false);
                            }
                        }
                    });
                }
                break;
            case R.id.act_five: //排序

                if (!isRequestList(sorts)) {
                    PromptManager.showToast(R.string.act_sort_hint);
                    return;
                }

                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                } else {
                    popupWindow = PopuRecycle.setPopuThemes(ct, v, sorts, sort, new PopuRecycle.OnClickState() {

                        @Override
                        public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {

                            Base base = (Base) model;

                            if (sort != base) {
                                sort = base;
                                act_five.setText(sort.title);
                                isForce = true;
                                getInitNetwork(false);
                            }
                        }
                    });
                }
                break;
            case R.id.recycler_mode://改变ui显示类别
                // Flips the mode, saves it, and reloads page 1 with isForce set, so setModelData
                // rebuilds the adapter with the other item layout. The icon is updated right away,
                // before the response arrives.
                recyeMode = "list".equals(recyeMode)?"grid":"list";
                SharePrefUtil.saveString("home_act_recycele_mode",recyeMode);
                isForce = true;
                getInitNetwork(false);
                CommonUtil.setTextViewDrawableDirection(recycler_mode, 4, recyeMode.equals("list")? R.drawable.recycle_list:R.drawable.recycle_grid);
                break;
        }
    }

    /**
     * Turns a selected option into its id string, or "-1" when nothing is selected.
     */
    private String themeItemId(Base base) {
        String id = "-1";
        if (base != null) {
            id =  String.valueOf(base.id) ;
        }
        return id;
    }


}
