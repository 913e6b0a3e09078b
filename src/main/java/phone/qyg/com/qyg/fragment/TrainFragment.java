/*
 * Shows a paged, filterable list of courses that pulls to refresh and loads more at the bottom.
 * initData first requests the filter options (course type, publish time, sort) and only then loads
 * page one, sending the chosen filters and page number to the course-list endpoint. Each reply
 * moves the state layout to success, empty or error, and setModelData either rebuilds the adapter
 * or appends rows. The isForce flag links refresh, filter changes and the list/grid toggle: it
 * forces page one and stays set until the adapter is rebuilt.
 */
package phone.qyg.com.qyg.fragment;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.AppFindActivity;
import phone.qyg.com.qyg.activity.CourseDetailActivity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Course;
import phone.qyg.com.qyg.utils.PopuRecycle;

public class TrainFragment extends BaseFragment {
    @ViewInject(R.id.linear)
    LinearLayout linear;
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.find)
    TextView find;
    @ViewInject(R.id.recycler_mode)
    TextView recycler_mode;

    /**
     * Either "list" or "grid", restored from and saved under home_course_recycele_mode. Every
     * check compares against "list", so any other value lays out as a grid.
     */
    String recyeMode;
    /**
     * Set by pull-to-refresh, by a filter change and by the mode toggle. It makes getInitNetwork
     * request page 1 even for a load-more, and only the rebuild branch of setModelData clears it.
     * After a failed request it stays set, so the next load-more also asks for page 1.
     */
    boolean isForce;
    /**
     * The selected option of each filter stays null until initType picks the first option of its
     * list; themeItemId then sends "-1" for it.
     */
    Base type;
    List<Base> types;
    Base time;
    List<Base> times;
    Base sort;
    List<Base> sorts;
    @ViewInject(R.id.course_one)
    TextView course_one;
    @ViewInject(R.id.course_two)
    TextView course_two;
    @ViewInject(R.id.course_there)
    TextView course_there;
    BaseViewStateLayout baseView;
    RecyclerView recycler;
    SpringView springview;
    CommonAdapter adapter;
    /**
     * The same list object is handed to the adapter, so rows appended by addAll show up after
     * notifyDataSetChanged without rebinding.
     */
    List<Course> models;
    int page_no;
    String TIME_STATE = "{0}-<font color='{1}'>{2}</font>";
    String ACT_COUNT = "<font color='#ff6633'>{0}</font>/{1}";
    /**
     * Five dp in pixels, used as the gutter between the two grid columns.
     */
    int fiveDP;
    /**
     * One popup is shared by all three filter buttons, so tapping any filter while a popup is open
     * only dismisses it.
     */
    PopupWindow popupWindow;
    /**
     * Read from data.totalPage on each reply; load-more is allowed only while page_no is below it.
     */
    int totalpage;

    @Override
    public View initView(LayoutInflater inflater) {
        View view = View.inflate(QXApplication.getContext(), R.layout.home_train, null);
        // Binds the @ViewInject fields and the @Event click handler to the inflated layout; the
        // fields are null until this runs.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        fiveDP = CommonUtil.dip2px(QXApplication.getContext(), 5.0F);
        // The course list is not requested here; initType's onFinished requests it, so the first
        // page goes out after the filter defaults are known.
        initType();
        recyeMode = SharePrefUtil.getString("home_course_recycele_mode", "grid");
        // The icon on the toggle shows the current mode: recycle_list for list, recycle_grid
        // otherwise.
        CommonUtil.setTextViewDrawableDirection(recycler_mode, 4, recyeMode.equals("list") ? R.drawable.recycle_list : R.drawable.recycle_grid);
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {

            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                springview = (SpringView) sucessView.findViewById(R.id.springview);
                //下拉刷新与上拉加载监听
                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Example: with page_no 3 and totalpage 3 no request is sent and the "no
                        // more data" toast shows instead.
                        if (isRequestList(models) && page_no < totalpage) {
                            getInitNetwork(true);
                        } else {
                            PromptManager.showToast(R.string.more_no_datas);
                            // No request runs on this path, so nothing else will stop the footer
                            // animation.
                            springview.onFinishFreshAndLoad();
                        }
                    }
                });
                //添加头
                springview.setHeader(new AliHeader(ct, false));
                //添加脚(是否显示进度条)
                springview.setFooter(new AliFooter(ct, false));
                //设置内容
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
     * List mode uses a vertical LinearLayoutManager; any other mode uses a two-column vertical
     * grid.
     */
    private void setRecyeMode() {
        if ("list".equals(recyeMode)) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutVerManager);
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(QXApplication.getContext(), 2, LinearLayoutManager.VERTICAL, false);
            recycler.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * A load-more raises page_no by one (for example 2 to 3); any other call resets it to 1, and
     * isForce overrides both to 1. The four query keys are written into the shared fMapKeys map
     * each time, so earlier values are replaced.
     */
    private void getInitNetwork(final boolean isPull) {
        if (isPull) {
            page_no++;
        } else {
            page_no = 1;
        }
        if (isForce) {
            page_no = 1;
        }
        fMapKeys.put("courseType", themeItemId(type));
        fMapKeys.put("pubTime", themeItemId(time));
        fMapKeys.put("intellSort", themeItemId(sort));
        fMapKeys.put("pageNo", String.valueOf(page_no));

        //获取数据
        Xutils.Get("http://app.culture.example//mobi/course/getcourselist", fMapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Rows come from the courseList array and the page count from data.totalPage; both
                // are parsed from the same raw reply.
                List<Course> temps = JSONTool.jsonDefaluTranClazzs(result, "courseList", Course.class);
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                // A load-more that brings back no rows still counts as success, so the rows
                // already shown stay visible. Only an empty page-1 reply switches to the empty
                // state.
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
                // Any failure, including one during load-more, switches the whole layout to the
                // error state.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // This runs after both success and error, so the refresh header and load-more
                // footer always stop here.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    private void setModelData(boolean isPull, final List<Course> temps) {
        // && binds tighter than ||, so this reads (adapter == null && temps has rows) || !isPull.
        // A page-1 load (refresh, filter or mode change) always rebuilds the adapter; a load-more
        // only appends, even one that answers while a forced reload is still pending.
        if (adapter == null && isRequestList(temps) || !isPull) {
            // Clearing isForce here means later load-mores step forward from page 1 again.
            isForce = false;
            models = temps;
            // The item layout is fixed when the adapter is built, so a mode change needs this
            // rebuild; the toggle gets it by reloading with isPull false.
            int layoutId = "list".equals(recyeMode) ? R.layout.item_course_list : R.layout.item_course_grid;
            adapter = new CommonAdapter<Course>(QXApplication.getContext(), layoutId, models) {
                @Override
                protected void convert(ViewHolder holder, final Course model, final int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setText(R.id.item_address, model.startTime);
                    holder.setText(R.id.item_state, String.valueOf(model.regCount));
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatioAct());
                    if ("list".equals(recyeMode)) {
                        holder.setTextHTMLTwo(R.id.item_summary, model.courseDesc);
                    } else {
                        // In a two-column grid even positions sit on the left. With fiveDP at 5dp,
                        // the left cell has no left padding and 5dp on the right, and the right
                        // cell has the reverse, leaving a 10dp gap between columns and none at the
                        // screen edges.
                        if (position % 2 == 0) {
                            holder.setPadding(R.id.item_linear, 0, fiveDP, fiveDP, fiveDP);
                        } else {
                            holder.setPadding(R.id.item_linear, fiveDP, fiveDP, 0, fiveDP);
                        }
                    }
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The row is read from the adapter's current data at click time, so appended
                    // rows resolve correctly.
                    Object obj = adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), CourseDetailActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            // The layout manager matching recyeMode is applied before the adapter is attached.
            setRecyeMode();
            recycler.setAdapter(adapter);
        }
        // Rows are appended only for a load-more where both the current list and the new page have
        // rows; the shared list means the adapter sees them directly.
        if (isPull && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);
        }
        // The adapter can still be null here when a load-more comes back empty before any adapter
        // exists.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initType() {
        Xutils.Get("http://app.culture.example//mobi/course/getcourseselectcondition", null, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                types = JSONTool.jsonDefaluTranClazzs(result, "courseTypeList", Base.class);
                times = JSONTool.jsonDefaluTranClazzs(result, "dateList", Base.class);
                sorts = JSONTool.jsonDefaluTranClazzs(result, "sortList", Base.class);
                // Each filter defaults to the first option the server lists; an empty or missing
                // list leaves that filter null.
                if (isRequestList(types)) {
                    type = types.get(0);
                }
                if (isRequestList(times)) {
                    time = times.get(0);
                }
                if (isRequestList(sorts)) {
                    sort = sorts.get(0);
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The list loads in onFinished so it still loads if the options request fails; the
                // filters then go out as "-1".
                getInitNetwork(false);
            }
        });
    }

    @Override
    public void onNetChange(int netMobile) {

    }

    /**
     * Clicks on linear and title_layout match no case in the switch and do nothing here.
     */
    @Event(value = {R.id.find, R.id.course_one, R.id.course_two, R.id.course_there, R.id.recycler_mode, R.id.linear, R.id.title_layout})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.find:
                // Opens the search screen with a Base whose title is the course string.
                TransformController.transformControllerModel(QXApplication.getContext(), AppFindActivity.class, new Base(QXApplication.getContext().getString(R.string.course)));
                break;
            case R.id.recycler_mode:
                // Flips between the two modes, saves the choice, then forces a page-1 reload so
                // the adapter is rebuilt with the matching item layout.
                recyeMode = "list".equals(recyeMode) ? "grid" : "list";
                SharePrefUtil.saveString("home_course_recycele_mode", recyeMode);
                isForce = true;
                getInitNetwork(false);
                CommonUtil.setTextViewDrawableDirection(recycler_mode, 4, recyeMode.equals("list") ? R.drawable.recycle_list : R.drawable.recycle_grid);
                break;
            case R.id.course_one:
                // With no options loaded there is nothing to pick, so a hint toast is shown
                // instead of the popup.
                if (!isRequestList(types)) {
                    PromptManager.showToast(R.string.course_county_hint);
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                popupWindow = PopuRecycle.setPopuThemes(ct, v, types, type, new PopuRecycle.OnClickState() {
                    @Override
                    public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                        Base base = (Base) model;
                        // This compares object references, so picking the already-selected option
                        // does not reload.
                        if (type != base) {
                            type = base;
                            course_one.setText(type.title);
                            isForce = true;
                            getInitNetwork(false);
                        }
                    }
                });
                break;
            case R.id.course_two:
                if (!isRequestList(times)) {
                    PromptManager.showToast(R.string.course_time_hint);
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                popupWindow = PopuRecycle.setPopuThemes(ct, v, times, time, new PopuRecycle.OnClickState() {
                    @Override
                    public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                        Base base = (Base) model;
                        // As with course type, only a different time option updates the label and
                        // forces a page-1 reload.
                        if (time != base) {
                            time = base;
                            course_two.setText(time.title);
                            isForce = true;
                            getInitNetwork(false);
                        }
                    }
                });
                break;
            case R.id.course_there:
                if (!isRequestList(sorts)) {
                    PromptManager.showToast(R.string.course_sort_hint);
                    return;
                }
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return;
                }
                popupWindow = PopuRecycle.setPopuThemes(ct, v, sorts, sort, new PopuRecycle.OnClickState() {
                    @Override
                    public void OnItemClick(Object model, PopuRecycle.EnumType enumType) {
                        Base base = (Base) model;
                        // Picking a new sort option updates the label and reloads from page 1 with
                        // the other filters unchanged.
                        if (sort != base) {
                            sort = base;
                            course_there.setText(sort.title);
                            isForce = true;
                            getInitNetwork(false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Turns a selection into its query value: an option with id 12 gives "12", and no selection
     * gives "-1".
     */
    private String themeItemId(Base base) {
        String id = "-1";
        if (base != null) {
            id = String.valueOf(base.id);
        }
        return id;
    }
}
