/*
 * Shows a paged, filterable list of activity records from the backend, in either a list or a grid
 * item layout. initData starts initType, which loads five filter option lists and selects the
 * first entry of each. initType's onFinished then loads page one through getInitNetwork, even if
 * the options failed to load. getInitNetwork sends the current selections and page number,
 * switches baseView between success, empty and error states, and hands the rows to setModelData,
 * which builds or refreshes the adapter. The shared isForce flag is set by refresh, filter changes
 * and mode toggles; it makes the next request start at page one and rebuild the adapter.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.app.base.tool.BaseActivity;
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

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.utils.PopuRecycle;

/**
 * 活动列表
 */
@ContentView(R.layout.act_list)
public class ActivityListActivity extends BaseActivity {
    @ViewInject(R.id.back)//关闭
    TextView back;
    @ViewInject(R.id.find)//搜索
    TextView find;
    @ViewInject(R.id.recycler_mode)//list 模式
    TextView recycler_mode;

    @ViewInject(R.id.act_one)//地址
    TextView act_one;
    /**
     * act_two to act_five label the type, status, time and sort filters in that order. initType
     * and the filter popups write the chosen option's title into each one.
     */
    @ViewInject(R.id.act_two)
    TextView act_two;
    @ViewInject(R.id.act_there)
    TextView act_there;
    @ViewInject(R.id.act_four)
    TextView act_four;
    @ViewInject(R.id.act_five)
    TextView act_five;

    /**
     * Holds the currently selected option of each filter. Each is null until initType fills it,
     * and themeItemId then sends "-1" for that filter.
     */
    Base city;
    Base type;
    Base state;
    Base time;
    Base sort;

    /**
     * Holds the option lists for the five filters. A filter tap opens its popup only when its list
     * is non-empty; otherwise it shows a hint toast.
     */
    List<Base> citys;
    List<Base> types;
    List<Base> states;
    List<Base> times;
    List<Base> sorts;

    /**
     * Holds either "list" or "grid", saved under act_recycele_mode. It picks the item layout, the
     * toolbar icon, the binding branch in convert and the divider colour.
     */
    String recyeMode;

    @ViewInject(R.id.linear)
    LinearLayout linear;
    /**
     * State container added to linear. Its success view holds springview and recycler, which stay
     * null until obtionView has run.
     */
    BaseViewStateLayout baseView;

    /*主布局*/
    SpringView springview;
    RecyclerView recycler;

    /**
     * page_no is the last requested page, counting from 1, and totalpage is the page count from
     * the last response. Load-more runs only while page_no < totalpage; for example, page_no 2 of
     * 3 allows one more request, for page 3.
     */
    int page_no;
    int totalpage;
    /**
     * Set before a request that must replace the list. getInitNetwork then resets page_no to 1,
     * and setModelData clears the flag when it rebuilds the adapter. If a forced request returns
     * no rows, the flag stays set, so the next request is forced too.
     */
    boolean isForce;
    CommonAdapter adapter;
    // 分割线: 重建适配器时换掉旧的, 不叠加
    RecycleViewDivider divider;

    /**
     * The rows handed to the adapter when it is built. Later pages are appended to this list
     * before notifyDataSetChanged.
     */
    List<Activity> models;


    /**
     * MessageFormat pattern for grid items, in which doubled single quotes become one quote. For
     * example, startTime "10:00", color "#f00" and status "Open" give 10:00 <font
     * color='#f00'>Open</font>.
     */
    String TIME_STATE = "{0} <font color=''{1}''>{2}</font>";
    /**
     * Grid quota text: the part of remainQuota before the slash is coloured, and the part after it
     * is shown plainly.
     */
    String ACT_COUNT = "<font color='#ff6633'>{0}</font>/{1}";

    /**
     * One popup shared by all five filters. A filter tap while this popup is showing only
     * dismisses it.
     */
    PopupWindow popupWindow;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Options are fetched first. The first page load is started from initType's onFinished,
        // not from here.
        initType();
        recyeMode = SharePrefUtil.getString("act_recycele_mode", "list");
        // Sets the toolbar icon to match the saved mode; the toggle in viewOnClick repeats this
        // call after switching modes.
        CommonUtil.setTextViewDrawableDirection(recycler_mode, 4, recyeMode.equals("list") ? R.drawable.recycle_list : R.drawable.recycle_grid);
        // The success view is built lazily. recycler and springview are assigned only when
        // obtionView runs, which is why setRecyeMode checks recycler for null.
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                springview = (SpringView) sucessView.findViewById(R.id.springview);

                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull-down always restarts from page one and rebuilds the adapter when
                        // the response succeeds.
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Loads the next page only when rows are shown and pages remain. Otherwise
                        // no request runs and onFinished is never reached, so the footer animation
                        // is stopped here.
                        if (isRequestList(models) && page_no < totalpage) {
                            getInitNetwork(true);
                        } else {
                            PromptManager.showToast(R.string.more_no_datas);
                            springview.onFinishFreshAndLoad();
                        }
                    }
                });
                springview.setHeader(new AliHeader(QXApplication.getContext(), false));
                springview.setFooter(new AliFooter(QXApplication.getContext(), false));
                return sucessView;
            }

            @Override
            public Object obtionData() {
                return DELFAUTSTATE;
            }
        };
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
    }

    /**
     * Builds the list query from the five selections and the page number, then sends it; isPull
     * true fetches the next page and false fetches the first. For example, after pages 1 and 2, a
     * load-more sets page_no to 3, but if isForce is set, page_no goes back to 1 even for a pull.
     */
    private void getInitNetwork(boolean isPull) {
        if (isPull) {
            page_no++;
        } else {
            page_no = 1;
        }
        if (isForce) {
            page_no = 1;
        }
        // Each filter is sent as its option id, or "-1" when nothing is selected. Each put
        // replaces the previous request's value for that key.
        mapKeys.put("countryId", themeItemId(city));
        mapKeys.put("actType", themeItemId(type));
        mapKeys.put("actStatus", themeItemId(state));
        mapKeys.put("applyTime", themeItemId(time));
        mapKeys.put("intellSort", themeItemId(sort));
        mapKeys.put("pageNo", String.valueOf(page_no));
        Xutils.Get("http://backend.example//mobi/cultureact/getcultureactlist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Rows come from actList, and the page count comes from data.totalPage.
                List<Activity> temps = JSONTool.jsonDefaluTranClazzs(result, "actList", Activity.class);
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                // An empty first page shows the empty state. A load-more response always counts as
                // success, so the rows already shown stay visible even when the new page is empty.
                if (isRequestList(temps) || isPull) {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    setModelData(isPull, temps);
                } else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Failures, including those during load-more, switch baseView to the error state.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Stops the refresh or load-more animation after both success and error.
                springview.onFinishFreshAndLoad();
            }
        });

    }


    /**
     * Rebuilds the adapter, with temps as the new models, when no adapter exists and rows arrived,
     * or when isForce is set (&& binds tighter than ||). Otherwise it keeps the adapter and, for a
     * load-more, appends the new rows. For example, a first load of 10 rows builds the adapter, a
     * load-more of 10 more gives 20, and a refresh replaces them all with the new first page.
     */
    private void setModelData(boolean isPull, List<Activity> temps) {
        if (adapter == null && isRequestList(temps) || isForce) {
            isForce = false;
            models = temps;
            // The layout is chosen once per rebuild, so a mode switch takes effect only through
            // the forced reload that viewOnClick starts.
            final int layoutId = "list".equals(recyeMode) ? R.layout.item_act_list : R.layout.item_act_grid;
            adapter = new CommonAdapter<Activity>(QXApplication.getContext(), layoutId, models) {
                @Override
                protected void convert(ViewHolder holder, final Activity model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatioAct());
                    // List items show time, status, address and status colour. Grid items show the
                    // formatted time/status line, the quota and a sign-up button.
                    if ("list".equals(recyeMode)) {
                        holder.setText(R.id.item_address, model.startTime);
                        holder.setText(R.id.item_state, model.statusName);
                        holder.setText(R.id.item_map, model.address);
                        holder.setTextColor(R.id.item_state, model.color);
                    } else {
                        holder.setText(R.id.subscribe, model.statusName);
                        holder.setText(R.id.item_address, model.address);
                        holder.setTextHTMLTwo(R.id.item_time_state, MessageFormat.format(TIME_STATE,model.startTime,model.color,model.statusName));
                        // A remainQuota of "3/20" renders 3 in orange followed by /20. A value
                        // without a slash is shown unchanged.
                        String remainQuota = model.remainQuota;
                        String[] remain = remainQuota.split("/");
                        if (remain.length >= 2) {
                            holder.setTextHTMLTwo(R.id.item_number, MessageFormat.format(ACT_COUNT, remain[0], remain[1]));
                        } else {
                            holder.setText(R.id.item_number, remainQuota);
                        }
                        holder.setText(R.id.subscribe, model.applyBtnName);
                        holder.setTextColor(R.id.subscribe,model.applyBtnColor);
                        holder.setTextDrawStroke(R.id.subscribe,model.applyBtnColor);
                        // The sign-up button opens the registration screen with this row's model.
                        holder.setOnClickListener(R.id.subscribe, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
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
                    // Reads the row from the adapter's current data, so rows on appended pages are
                    // reached by their position.
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), ActivityDetailActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            setRecyeMode();
            recycler.setAdapter(adapter);
        }
        // Appends load-more rows to the shown list only when both lists have rows.
        if (isPull && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);
        }
        // The null check covers a load-more response that arrives before any adapter was built.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the five filter option lists and preselects the first entry of each, writing its
     * label. onFinished then starts the first list request; filters that got no options are sent
     * as "-1".
     */
    private void initType() {
        Xutils.Get("http://backend.example//mobi/cultureact/getactselectcondition", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                citys = JSONTool.jsonDefaluTranClazzs(result, "areaList", Base.class);
                types = JSONTool.jsonDefaluTranClazzs(result, "actTypeList", Base.class);
                states = JSONTool.jsonDefaluTranClazzs(result, "statusList", Base.class);
                times = JSONTool.jsonDefaluTranClazzs(result, "dateList", Base.class);
                sorts = JSONTool.jsonDefaluTranClazzs(result, "sortList", Base.class);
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
                super.onFinished();
                getInitNetwork(false);
            }
        });
    }


    /**
     * Handles toolbar and filter taps. Each of the five filter cases follows one pattern: with
     * options loaded, a tap opens the popup if none is showing, or closes the one that is showing.
     */
    @Event({R.id.back, R.id.find, R.id.act_one, R.id.act_two, R.id.act_there, R.id.act_four, R.id.act_five,
            R.id.recycler_mode})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back: finish(); break;
            case R.id.find: TransformController.transformControllerModel(QXApplication.getContext(), AppFindActivity.class, new Base(QXApplication.getContext().getString(R.string.act))); break;
            case R.id.act_one:
                if (isRequestList(citys)) {
                    if (null == popupWindow || !popupWindow.isShowing()) {
                        popupWindow = PopuRecycle.setPopuThemes(this, v, citys, city, new PopuRecycle.OnClickState() {
                            @Override
                            public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                                Base selected = (Base) model;
                                // Options are compared by reference, so picking the current option
                                // again does nothing. Any other pick updates the field and its
                                // label and forces a reload from page one.
                                if (city != selected) {
                                    city = selected;
                                    act_one.setText(city.title);
                                    isForce = true;
                                    getInitNetwork(false);
                                }
                            }
                        });
                    } else {
                        popupWindow.dismiss();
                    }
                } else {
                    PromptManager.showToast(R.string.city_county_hint);
                }
                break;
            case R.id.act_two:
                if (isRequestList(types)) {
                    if (null == popupWindow || !popupWindow.isShowing()) {
                        popupWindow = PopuRecycle.setPopuThemes(this, v, types, type, new PopuRecycle.OnClickState() {
                            @Override
                            public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                                Base selected = (Base) model;
                                if (type != selected) {
                                    type = selected;
                                    act_two.setText(type.title);
                                    isForce = true;
                                    getInitNetwork(false);
                                }
                            }
                        });
                    } else {
                        popupWindow.dismiss();
                    }
                } else {
                    PromptManager.showToast(R.string.act_county_hint);
                }
                break;
            case R.id.act_there:
                if (isRequestList(states)) {
                    if (null == popupWindow || !popupWindow.isShowing()) {
                        popupWindow = PopuRecycle.setPopuThemes(this, v, states, state, new PopuRecycle.OnClickState() {
                            @Override
                            public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                                Base selected = (Base) model;
                                if (state != selected) {
                                    state = selected;
                                    act_there.setText(state.title);
                                    isForce = true;
                                    getInitNetwork(false);
                                }
                            }
                        });
                    } else {
                        popupWindow.dismiss();
                    }
                } else {
                    PromptManager.showToast(R.string.act_state_hint);
                }
                break;
            case R.id.act_four:
                if (isRequestList(times)) {
                    if (null == popupWindow || !popupWindow.isShowing()) {
                        popupWindow = PopuRecycle.setPopuThemes(this, v, times, time, new PopuRecycle.OnClickState() {
                            @Override
                            public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                                Base selected = (Base) model;
                                if (time != selected) {
                                    time = selected;
                                    act_four.setText(time.title);
                                    isForce = true;
                                    getInitNetwork(false);
                                }
                            }
                        });
                    } else {
                        popupWindow.dismiss();
                    }
                } else {
                    PromptManager.showToast(R.string.act_time_hint);
                }
                break;
            case R.id.act_five:
                if (isRequestList(sorts)) {
                    if (null == popupWindow || !popupWindow.isShowing()) {
                        popupWindow = PopuRecycle.setPopuThemes(this, v, sorts, sort, new PopuRecycle.OnClickState() {
                            @Override
                            public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                                Base selected = (Base) model;
                                if (sort != selected) {
                                    sort = selected;
                                    act_five.setText(sort.title);
                                    isForce = true;
                                    getInitNetwork(false);
                                }
                            }
                        });
                    } else {
                        popupWindow.dismiss();
                    }
                } else {
                    PromptManager.showToast(R.string.act_sort_hint);
                }
                break;
            case R.id.recycler_mode://list
                // Toggles between list and grid, saves the choice, and forces a reload. The new
                // item layout and divider are applied when setModelData rebuilds the adapter.
                recyeMode = "list".equals(recyeMode) ? "grid" : "list";
                SharePrefUtil.saveString("act_recycele_mode", recyeMode);
                isForce = true;
                getInitNetwork(false);
                CommonUtil.setTextViewDrawableDirection(recycler_mode, 4, recyeMode.equals("list") ? R.drawable.recycle_list : R.drawable.recycle_grid);
                break;
        }

    }

    /**
     * Installs a vertical LinearLayoutManager in both modes and adds a 1dp divider. The divider
     * uses the divider colour in list mode and white in grid mode.
     */
    private void setRecyeMode() {
        if (null != recycler) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            if (divider != null) recycler.removeItemDecoration(divider);
            divider = new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, CommonUtil.dip2px(QXApplication.getContext(),1), getResources().getColor("list".equals(recyeMode) ? R.color.divider : R.color.white));
            recycler.addItemDecoration(divider);
            recycler.setLayoutManager(layoutVerManager);
        }
    }

    /**
     * Maps a selection to its request value: null gives "-1", otherwise the id as text, so id 12
     * gives "12".
     */
    private String themeItemId(Base base) {
        String id = "-1";
        if (null != base) {
            id = String.valueOf(base.id);
        }
        return id;
    }



    @Override
    public void initSucessView() {

    }

    @Override
    public void initViewHandler() {

    }
}
