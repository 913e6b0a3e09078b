/*
 * Shows a paged list of discussion comments for either an activity or a venue, chosen by the model
 * passed to the screen. initSucessView turns that model into id and type. initData wraps the list
 * in a BaseViewStateLayout whose data callback starts the first request, and wires pull-to-refresh
 * and load-more to getInitNetwork. getInitNetwork picks page_no, requests that page, stores
 * totalpage, sets the empty or success state and passes the rows to setDiscussData, which either
 * builds a new adapter or appends to models. isForce is set by refresh and makes both methods
 * restart at page one and rebuild the adapter.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.adapter.recycler.RecycleViewDivider;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.view.BaseViewStateLayout;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.adapter.DiscussAdapter;
import phone.qyg.com.qyg.model.ActivityDetail;
import phone.qyg.com.qyg.model.Discuss;
import phone.qyg.com.qyg.model.VenueDetail;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 讨论列表
 */
@ContentView(R.layout.discuss)
public class DiscussActivity extends BaseActivity {
    @ViewInject(R.id.back)
    TextView back;
    BaseViewStateLayout baseView;
    @ViewInject(R.id.linear)
    ScrollView linear;
    RecyclerView recycler;
    @ViewInject(R.id.springview)
    SpringView springview;
    /**
     * page_no is the last page requested, starting at 1; totalpage is read from data.totalPage on
     * each successful reply and decides whether load-more may fetch again.
     */
    int page_no,totalpage;
    /**
     * The same list object is given to the adapter, so later pages appended to it in place show up
     * after notifyDataSetChanged.
     */
    List models;
    /**
     * 开关
     */
    boolean isForce;
    /**
     * 1活动0场馆
     */
    int type;
    int id;
    DiscussAdapter adapter;
    @Override
    public void initSucessView() {
        // If the model is neither an ActivityDetail nor a VenueDetail, id and type keep their
        // default 0, which the request treats as a venue.
        Object obj = getTransModels();
        if (obj instanceof ActivityDetail) {
            ActivityDetail actDetail = (ActivityDetail) obj;
            id = actDetail.id;
            type = 1;
        } else if (obj instanceof VenueDetail) {
            VenueDetail venueDetail = (VenueDetail) obj;
            id = venueDetail.id;
            type = 0;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        baseView = new BaseViewStateLayout(QXApplication.getContext()) {

            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_recycler, null);
                // recycler is only assigned when the state layout builds its success view, so it
                // stays null until then.
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                return sucessView;
            }

            @Override
            public Object obtionData() {
                // The real state is set later in the request callback through setThreadOrState,
                // not by the value returned here.
                getInitNetwork(false);
                return DELFAUTSTATE;
            }
        };
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Refresh sets isForce so getInitNetwork goes back to page 1 and setDiscussData
                // replaces the list and adapter instead of appending.
                isForce = true;
                getInitNetwork(false);
            }

            @Override
            public void onLoadmore() {
                // Load-more fetches only when a first page is held and page_no is below totalpage;
                // with page_no 2 and totalpage 3 it loads page 3, and with page_no 3 it shows the
                // no-more toast and stops the footer.
                if (isRequestList(models)) {
                    if (page_no<totalpage){
                        getInitNetwork(true);
                    }else {
                        PromptManager.showToast(R.string.more_no_datas);
                        springview.onFinishFreshAndLoad();
                    }
                }else {
                    PromptManager.showToast(R.string.more_no_datas);
                    springview.onFinishFreshAndLoad();
                }
            }
        });
        springview.setHeader(new AliHeader(this, false));
        springview.setFooter(new AliFooter(this, false));

    }

    /**
     * isPull true moves to the next page and false restarts at page 1; isForce overrides both and
     * forces page 1.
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
        AppHttpRequest.getDiscussList(id, type, page_no, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // The header and footer animations are stopped on every reply, whether it
                // succeeded or not.
                springview.onFinishFreshAndLoad();
                if (isState) {
                    if (JSONTool.isStatus(result)) {
                        List<Discuss> temps = JSONTool.jsonDefaluTranClazzs(result, "commentList", Discuss.class);
                        totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                        // An empty first page shows the empty state; an empty later page keeps the
                        // success state and adds nothing.
                        if (!isRequestList(temps) && !isPull) {
                            baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                            baseView.stateView();
                        } else {
                            baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                            baseView.stateView();
                            setDiscussData(isPull,temps);
                        }

                    } else {
                        PromptManager.showToast(JSONTool.errorHint(result));
                    }
                }else {
                    PromptManager.showToast(R.string.service_error);
                }
            }
        });
    }

    private void setDiscussData(boolean isPull ,List<Discuss> temps) {
        // Because && binds tighter than ||, isForce alone rebuilds the adapter even when temps is
        // empty; isForce is cleared here so the next load-more appends again.
        if (adapter == null && isRequestList(temps)||isForce) {
            isForce = false;
            models = temps;
            // The adapter gets mode 2 for activities (type 1) and 1 for venues.
            adapter = new DiscussAdapter(QXApplication.getContext(), models,type == 1 ? 2 : 1);
            recycler.setAdapter(adapter);
        }
        // Only load-more appends; a page that has just built the adapter arrives with isPull
        // false, so its rows are not added a second time.
        if (isPull && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);
        }
        if (adapter != null){
            adapter.notifyDataSetChanged();
        }

    }

    @Event({R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void initViewHandler() {

        // When the success view has not been built yet, recycler is null and no layout manager or
        // divider is set.
        if (recycler != null) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL, CommonUtil.dip2px(QXApplication.getContext(), 1), getResources().getColor(R.color.divider)));
            recycler.setLayoutManager(layoutVerManager);
        }

    }
}
