/*
 * Shows a paged, filterable list of venues fetched from a remote service. Loading starts by
 * fetching the city, venue-type and sort option lists, and that call's completion, whether it
 * succeeded or failed, triggers the first page request. Each page request sends the three current
 * selections plus the page number. It then switches the state layout to empty, error or success,
 * and either rebuilds the adapter or appends to the list. Pull-to-refresh, load-more and picking a
 * different filter in a popup all go back through getInitNetwork, with isForce marking requests
 * that must restart at page one and replace the adapter.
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
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Venues;
import phone.qyg.com.qyg.utils.PopuRecycle;

@ContentView(R.layout.venues_list)
public class VenuesListActivity extends BaseActivity {

    /**
     * Header labels that open the city, venue-type and sort popups; after a new choice each one
     * shows the chosen option's title.
     */
    @ViewInject(R.id.act_one)
    TextView act_one;
    @ViewInject(R.id.act_there)
    TextView act_there;
    @ViewInject(R.id.act_four)
    TextView act_four;

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.find)
    TextView find;

    @ViewInject(R.id.linear)
    LinearLayout linear;

    /**
     * Both are assigned only when the state layout inflates its content view in obtionView, and
     * initViewHandler configures recycler only when it is already non-null.
     */
    SpringView springview;
    RecyclerView recycler;

    /**
     * totalpage is the page count last reported by the server and page_no the page last requested;
     * load-more proceeds only while page_no < totalpage. Example: with totalpage 3 and page 2
     * loaded, 2 < 3, so page 3 is requested; after that 3 < 3 fails and the no-more-data toast
     * shows instead.
     */
    int totalpage;
    int page_no;

    /**
     * Set by pull-to-refresh and by a filter change: it makes the next request use page 1 and
     * makes setModelData build a new adapter, which then clears the flag.
     */
    boolean isForce;

    CommonAdapter adapter;

    BaseViewStateLayout baseView;

    PopupWindow popupWindow;

    /**
     * Option lists from the filter-condition response; while one is unset or empty, tapping its
     * header only shows a hint toast instead of a popup.
     */
    List<Base> citys;
    List<Base> venueTypes;
    List<Base> sorts;


    /**
     * Current selection for each filter, defaulting to the first option of its list; a null
     * selection is sent to the server as "-1".
     */
    Base city, venueType, sort;

    /**
     * Venues shown so far: replaced by the first page of a new listing and extended by each later
     * page.
     */
    List<Venues> models;


    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

        // The filter request comes first because its onFinished starts the first list request, so
        // the default filters are set before page 1 is fetched when the options load.
        initType();

        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View view = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) view.findViewById(R.id.recycler);

                springview = (SpringView) view.findViewById(R.id.springview);

                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Without a list or with no further pages no request is made, so the
                        // footer has to be stopped here, since no onFinished callback will do it.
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
                return view;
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

    private void getInitNetwork(final boolean isScroll) {
        // A scroll request advances to the next page and any other request starts at page 1; a
        // pending forced reload then overrides both back to 1.
        if (isScroll) {
            page_no++;
        } else {
            page_no = 1;
        }
        //强制刷新
        if (isForce) {
            page_no = 1;
        }
        // The four parameters are written into the shared mapKeys on every call, overwriting the
        // values left by the previous request.
        mapKeys.put("cityId", themeItemId(city));
        mapKeys.put("venueType", themeItemId(venueType));
        mapKeys.put("intellSort", themeItemId(sort));
        mapKeys.put("pageNo", String.valueOf(page_no));
        Xutils.Get("http://service.example//mobi/venueinfo/getvenuepagelist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<Venues> temps = JSONTool.jsonDefaluTranClazzs(result, "venueList", Venues.class);
                //设置总分页
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");

                // An empty first page shows the empty state; an empty later page still counts as
                // success and just adds nothing.
                if (!isRequestList(temps) && !isScroll) {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                } else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    setModelData(isScroll, temps);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after both success and error, ending the header or footer animation either
                // way.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    private void setModelData(boolean isScroll, List<Venues> temps) {
        //第一项数据显示
        if (adapter == null && isRequestList(temps) || isForce) {
            isForce = false;
            models = temps;

            adapter = new CommonAdapter<Venues>(QXApplication.getContext(), R.layout.item_venue, models) {
                @Override
                protected void convert(ViewHolder holder, Venues model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setText(R.id.item_distance, String.valueOf(model.distance));
                    holder.setText(R.id.item_map, model.address);
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatio43());
                    holder.setStar(R.id.rating_bar, model.star);
                }
            };

            //设置点击事件
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    SystemPrintl.systemPrintl("我在点击场馆--->>>" + position);
                    // The clicked venue object is handed to the detail screen.
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), VenuesDetailActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            recycler.setAdapter(adapter);
        }
        // Only a load-more where both the existing list and the new page have items appends; first
        // and forced pages were already installed above.
        if (isScroll && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);
        }
        // The adapter stays null until a non-empty page has been installed, so there is nothing to
        // notify before that.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取筛选条件
     */
    private void initType() {
        Xutils.Get("http://service.example//mobi/venueinfo/getvenueselectcondition", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                citys = JSONTool.jsonDefaluTranClazzs(result, "areaList", Base.class);
                venueTypes = JSONTool.jsonDefaluTranClazzs(result, "venueTypeList", Base.class);
                sorts = JSONTool.jsonDefaluTranClazzs(result, "sortList", Base.class);
                // Each filter defaults to its list's first option when that list is non-empty;
                // otherwise it stays null and themeItemId sends "-1".
                if (isRequestList(citys)) {
                    city = citys.get(0);
                }
                if (isRequestList(venueTypes)) {
                    venueType = venueTypes.get(0);
                }
                if (isRequestList(sorts)) {
                    sort = sorts.get(0);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // onFinished runs on success and failure alike, so the venue list is still
                // requested when the filter options could not be loaded, with every filter sent as
                // "-1".
                getInitNetwork(false);
            }
        });
    }

    @Event(value = {R.id.back, R.id.find, R.id.act_one, R.id.act_there, R.id.act_four})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.find:
                // Opens the search screen, passing a Base built from the venue string resource.
                TransformController.transformControllerModel(QXApplication.getContext(), AppFindActivity.class, new Base(QXApplication.getContext().getString(R.string.venue)));
                break;
            case R.id.act_one:
                if (!isRequestList(citys)) {
                    PromptManager.showToast(R.string.city_county_hint);
                    return;
                }
                // While any filter popup is open, a header tap only closes it, so tapping the same
                // header twice toggles its popup.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                popupWindow = PopuRecycle.setPopuThemes(VenuesListActivity.this, v, citys, city, new PopuRecycle.OnClickState() {
                    @Override
                    public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                        Base base = (Base) model;
                        // Reference comparison: picking the option already selected does nothing,
                        // while any other choice updates the label and forces a reload from page 1
                        // with the new filter.
                        if (city == base) {
                            return;
                        }
                        city = base;
                        act_one.setText(city.title);

                        isForce = true;
                        getInitNetwork(false);
                    }
                });

                break;
            case R.id.act_there:

                if (!isRequestList(venueTypes)) {
                    PromptManager.showToast(R.string.city_venue_hint);
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                popupWindow = PopuRecycle.setPopuThemes(VenuesListActivity.this, v, venueTypes, venueType, new PopuRecycle.OnClickState() {
                    @Override
                    public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                        Base base = (Base) model;
                        // Same handling as the city popup, applied to the venue-type filter.
                        if (venueType == base) {
                            return;
                        }

                        venueType = base;
                        act_there.setText(venueType.title);

                        isForce = true;
                        getInitNetwork(false);
                    }
                });
                break;
            case R.id.act_four:

                if (!isRequestList(sorts)) {
                    PromptManager.showToast(R.string.city_sort_hint);
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }

                popupWindow = PopuRecycle.setPopuThemes(VenuesListActivity.this, v, sorts, sort, new PopuRecycle.OnClickState() {
                    @Override
                    public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                        Base base = (Base) model;
                        // Same handling as the city popup, applied to the sort order.
                        if (sort == base) {
                            return;
                        }

                        sort = base;
                        act_four.setText(sort.title);
                        isForce = true;
                        getInitNetwork(false);
                    }
                });
                break;
        }
    }


    private String themeItemId(Base base) {
        // A missing selection becomes "-1"; otherwise the option's id is sent as text.
        String id = "-1";
        if (base != null) {
            id = String.valueOf(base.id);
        }
        return id;
    }

    @Override
    public void initViewHandler() {

        if (recycler != null) {
            // Items are stacked vertically and separated by a RecycleViewDivider one dp thick in
            // the divider colour.
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);

            //设置分割线
            recycler.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, CommonUtil.dip2px(QXApplication.getContext(), 1), getResources().getColor(R.color.divider)));
            recycler.setLayoutManager(layoutVerManager);

        }

    }
}
