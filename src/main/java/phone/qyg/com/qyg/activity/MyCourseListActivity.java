/*
 * Shows the user's enrolled courses as a paged pull-to-refresh list; each row shows study
 * progress, a registration count and a drop-course button. The state layout's obtionData starts
 * page 1 through getInitNetwork, whose response goes to setModelData to rebuild the adapter or
 * append to the shared models list. page_no, totalpage and isForce carry paging state between
 * requests and the refresh, load-more and drop callbacks. App info is loaded separately and is
 * used only for the download hint shown when a row with isClick 1 is tapped.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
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

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.model.MyCourse;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;
import phone.qyg.com.qyg.utils.ProjectDownHintUtil;

@ContentView(R.layout.my_course_list)
public class MyCourseListActivity extends BaseActivity {


    BaseViewStateLayout baseView;

    /**
     * HTML template for MessageFormat: {0} is the studied count, shown in a highlighted font, and
     * {1} is the total. For example, 3 and 10 give a highlighted 3 followed by /10.
     */
    String STUDENT_COUNT = "已学<font color='#ff6633'>{0}</font>/{1}课";


    /**
     * Page count from the last response's data.totalPage; load-more runs only while page_no is
     * below it.
     */
    int totalpage;

    /**
     * Page last requested; load-more increments it and every other request resets it to 1.
     */
    int page_no;
    /**
     * Set by refresh and by dropping a course so that the next response replaces the list and
     * adapter; setModelData clears it.
     */
    boolean isForce;
    RecyclerView recycler;
    SpringView springview;

    List<MyCourse> models;
    CommonAdapter<MyCourse> adapter;


    @ViewInject(R.id.linear)
    LinearLayout linear;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Only reads or fetches app info; the list load does not wait for it.
        appInfo();
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public Object obtionData() {
                // Page 1 is requested each time the state layout asks for data. The default state
                // is returned at once, and the response changes the state later.
                getInitNetwork(false);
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
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Load-more runs only when a list is shown and pages remain. Otherwise it
                        // shows a toast and stops the footer itself, because no request's
                        // onFinished will.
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
        };


        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
    }


    String appInfo;

    /**
     * Works out the page: with page_no 2, load-more asks for 3 and a refresh asks for 1. A pending
     * isForce overrides this to 1.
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

        // Only the page number is sent; this list has no type filter.
        mapKeys.put("pageNo", String.valueOf(page_no));

        Xutils.Get("http://app.culture.example//mobi/course/getmycourselist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Rows come from "courseList" and the page count from data.totalPage.
                List<MyCourse> temps = JSONTool.jsonDefaluTranClazzs(result, "courseList", MyCourse.class);
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");

                // An empty first page shows the empty state. An empty load-more page keeps the
                // current list visible.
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
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Ends the refresh or load-more animation whether the request succeeded or failed.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Rebuilds when no adapter exists yet and rows arrived, or when isForce is set: the response
     * list becomes models and a new adapter is attached. Load-more rows are then appended in
     * place, and any existing adapter is redrawn.
     */
    private void setModelData(boolean isPull, List<MyCourse> temps) {

        if ((adapter == null && isRequestList(temps)) || isForce) {
            isForce = false;
            models = temps;
            adapter = new CommonAdapter<MyCourse>(QXApplication.getContext(), R.layout.my_item_course, models) {
                @Override
                protected void convert(ViewHolder holder, final MyCourse model, final int position) {
                    holder.setText(R.id.item_title, model.title);// 标题
                    // The counts are turned into strings before formatting, so MessageFormat
                    // inserts them without digit grouping; 1200 stays 1200 rather than 1,200.
                    holder.setTextHTMLTwo(R.id.item_address, MessageFormat.format(STUDENT_COUNT, String.valueOf(model.recCount), String.valueOf(model.videoCount)));// 学习进度
                    holder.setText(R.id.item_state, MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.course_person_count), String.valueOf(model.regCount)));// 人数
                    // The play icon shows only when videoUrl passes CommonUtil.isRequestStr.
                    holder.setVisible(R.id.item_paly, CommonUtil.isRequestStr(model.videoUrl));// 播放
                    holder.setImageState(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatio43());// 图片
                    // The drop button captures this bind's model and position. After confirmation
                    // it posts type 2 with the course id to the attend-course path, and on success
                    // forces page 1 so the dropped course leaves the list.
                    holder.setOnClickListener(R.id.quit_regis, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 退课
                            PopuDelete.showPopuWinDeleteCourse(back, new Delete(QXApplication.getContext().getResources().getString(R.string.quit_regis_course), model.title), R.layout.popu_detele, position, new PopuDelete.DeleteState() {
                                @Override
                                public void state(boolean isSucess, int position) {
                                    if (isSucess) {
                                        Map<String, String> map = new HashMap<>();

                                        map.put("type", "2");
                                        map.put("courseId", String.valueOf(model.id));

                                        AppHttpRequest.appQuitState("/mobi/course/attendcourse", map, new AppHttpRequest.OnAppHttpListener() {

                                            @Override
                                            public void onAppHttpState(boolean isState, String result) {
                                                if (isState) {
                                                    PromptManager.showToast(R.string.noregis_course_sucess);
                                                    isForce = true;
                                                    getInitNetwork(false);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });


                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    MyCourse obj = adapter.getDatas().get(position);
                    int isClick = obj.isClick;
                    // When isClick is 1, the course download hint is shown; otherwise the course
                    // detail screen opens with the row's object.
                    if (isClick == 1) {//课程
                        ProjectDownHintUtil.proDownHint(appInfo, ProjectDownHintUtil.COURSE);
                    } else {
                        TransformController.transformControllerModel(QXApplication.getContext(), CourseDetailActivity.class, obj);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {


                    // Returning false leaves the long press unconsumed; no action is taken for it.
                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }

        // Load-more rows are appended to the list the adapter already shows, and only when both
        // lists are non-empty.
        if (isPull && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViewHandler() {
        // recycler is assigned only inside obtionView, so the layout manager is set only once the
        // success view exists.
        if (recycler != null) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutVerManager);
        }
    }

    @Override
    public void initSucessView() {

    }

    @ViewInject(R.id.back)
    TextView back;

    /**
     * The back view closes the screen and also anchors the drop-course popup.
     */
    @Event(value = {R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:

                finish();

                break;
        }
    }


    /**
     * Reads "app_info" from preferences. If CommonUtil.isRequestStr rejects the value, the info is
     * fetched and stored only when the request succeeds; nothing else here waits for it.
     */
    private void appInfo() {
        appInfo = SharePrefUtil.getString("app_info", "");
        if (!CommonUtil.isRequestStr(appInfo)) {
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        appInfo = result;
                    }
                }
            });
        }
    }
}
