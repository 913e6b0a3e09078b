/*
 * Shows the user's venue reservations as a paged, pull-to-refresh list, filtered by a horizontal
 * row of status tabs. appInfo() takes the app-info JSON from shared preferences or fetches it, and
 * setTypes parses its "myVenueType" array into tabs, selects the first tab and requests page 1.
 * getInitNetwork sends the selected tab's id and a page number, and setModelData either builds a
 * new list adapter or appends the page to models. The refresh listener, tab clicks and the cancel
 * callback share page_no, totalpage, isForce and the selected base; setting isForce before a
 * request makes it restart at page 1 and rebuild the adapter.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.model.MyVenue;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;
import phone.qyg.com.qyg.utils.ProjectDownHintUtil;

/**
 * 场地预定列表
 */
@ContentView(R.layout.my_act_list)
public class MyVenueListActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;//标头

    @ViewInject(R.id.head_recycler)
    RecyclerView head_recycler;

    /**
     * Currently selected status tab: its hintType of 1 shows the tab's marker, and its id is sent
     * as the "status" parameter.
     */
    Base base;
    List<Base> bases;
    CommonAdapter adapter;
    BaseViewStateLayout baseView;
    RecyclerView recycler;
    SpringView springview;

    /**
     * page_no is the last page requested; totalpage is read from data.totalPage in every
     * successful reply and limits load-more.
     */
    int page_no, totalpage;
    /**
     * When true, the next request goes to page 1 and setModelData replaces the list with a new
     * adapter, then clears the flag.
     */
    boolean isForce;
    List<MyVenue> models;
    /**
     * App-info JSON used to build the tabs and passed to ProjectDownHintUtil when a row with
     * isClick 1 is tapped.
     */
    String appInfo;
    @ViewInject(R.id.linear)
    LinearLayout linear;


    @Override
    public void initSucessView() {

    }

    @Override
    public void initViewHandler() {
        // Acts only if obtionView has already assigned recycler.
        if (recycler != null) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutVerManager);

        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        back.setText(R.string.venue_reserve);

        // Starts the chain that builds the tabs and requests the first page; with a cached value
        // this runs before baseView is assigned, but the list request only touches baseView in its
        // asynchronous callback.
        appInfo();

        /**
         * 创建baseView
         */
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                springview = (SpringView) sucessView.findViewById(R.id.springview);
                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        // Forcing makes the reply replace the list from page 1 instead of
                        // appending to it.
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Loads more only when rows exist and pages remain; otherwise the footer
                        // is stopped here, because no request runs whose onFinished would stop it.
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
        ViewGroup.LayoutParams layoutParams = new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
    }


    /**
     * A blank result or an empty "myVenueType" array leaves the tab row empty and requests no
     * list.
     */
    private void setTypes(String result) {

        if (isRequestStr(result)) {

            bases = JSONTool.jsonDefaluTranClazzs(result, "myVenueType", Base.class);

            if (isRequestList(bases)) {
                // The first tab is preselected and marked so the first request has a status to
                // send.
                base = bases.get(0);
                base.hintType = 1;
                /**
                 * 设置数据
                 */
                setTypesData();

                getInitNetwork(false);
            }
        }
    }

    /**
     * 设置数据
     */
    private void setTypesData() {

        if (isRequestList(bases)) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            head_recycler.setLayoutManager(layoutVerManager);

            final CommonAdapter adapter = new CommonAdapter<Base>(
                    QXApplication.getContext(), R.layout.item_app_type_two, bases) {
                @Override
                protected void convert(final ViewHolder holder, final Base obj, final int position) {
                    holder.setText(R.id.one_key, obj.title);
                    holder.setVisible(R.id.one_hint, (obj.hintType == 1));


                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base tempBase = (Base) adapter.getData().get(position);
                    // Compared by reference, so only a tap on another tab object triggers a
                    // reload.
                    if (tempBase != base) {
                        isForce = true;
                        tempBase.hintType = 1;
                        base.hintType = 0;
                        base = tempBase;
                        isForce = true;
                        getInitNetwork(false);

                        // Redraws both the old and the new tab so their markers update.
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            head_recycler.setAdapter(adapter);
        }
    }

    /**
     * 请求网络
     */
    private void getInitNetwork(final boolean isPull) {

        // Example: with page_no 2, load-more requests page 3 and refresh requests page 1; if
        // isForce is set, even a load-more requests page 1.
        if (isPull)
            page_no++;
        else
            page_no = 1;

        if (isForce)
            page_no = 1;

        // mapKeys is shared by the activity, so both keys are overwritten on every call.
        mapKeys.put("status", String.valueOf(base.id));
        mapKeys.put("pageNo", String.valueOf(page_no));


        Xutils.Get("http://service.example//mobi/myvenue/getmyvenuelist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<MyVenue> temps = JSONTool
                        .jsonDefaluTranClazzs(result, "venueList", MyVenue.class);

                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");

                // An empty page from load-more still shows the success state so the rows already
                // loaded stay visible; an empty first page shows the empty state.
                if (isRequestList(temps) || isPull) {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    /**
                     * 设置数据
                     */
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
                // Runs after success or error, so the header and footer animations stop in both
                // cases.
                springview.onFinishFreshAndLoad();
            }
        });
    }


    /**
     * 设置数据
     */
    private void setModelData(boolean isPull, List<MyVenue> temps) {

        // A new adapter is built on the first non-empty load or whenever isForce is set, and it
        // takes temps as models.
        if ((adapter == null && isRequestList(temps)) || isForce) {
            isForce = false;
            models = temps;
            adapter = new CommonAdapter<MyVenue>(QXApplication.getContext(), R.layout.my_item_venue, models) {
                @Override
                protected void convert(ViewHolder holder, final MyVenue model, final int position) {
                    holder.setTextReplace(R.id.item_order_code, R.string.order_num_r, model.orderCode);
                    holder.setTextReplace(R.id.item_address, R.string.submit_time_r, model.orderDate);
                    holder.setText(R.id.item_state, model.statusName);
                    holder.setTextColor(R.id.item_state, model.color);
                    holder.setText(R.id.item_title, model.roomName);
                    holder.setText(R.id.item_venue_title, model.venueName);
                    // The cancel button appears only when isSign is 0.
                    holder.setVisible(R.id.quit_reserve, (model.isSign == 0));
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatio43());

                    holder.setOnClickListener(R.id.quit_reserve, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Asks for confirmation in a popup anchored on the back view; on
                            // confirm it posts the reservation id to the cancel endpoint, and on
                            // success it shows a toast and reloads from page 1.
                            PopuDelete.showPopuWinDeleteCourse(back,
                                    new Delete(QXApplication.getContext().getResources()
                                            .getString(R.string.quit_reserve), model.roomName),
                                    R.layout.popu_detele, position, new PopuDelete.DeleteState() {
                                        @Override
                                        public void state(boolean isSucess, int position) {
                                            if (isSucess) {
                                                Map<String, String> mapKeys = new HashMap<String, String>();
                                                mapKeys.put("id", String.valueOf(model.id));
                                                AppHttpRequest.appQuitState("/mobi/myvenue/cancel", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                                                    @Override
                                                    public void onAppHttpState(boolean isState, String result) {
                                                        if (isState) {

                                                            PromptManager.showToast(R.string.quit_reserve_sucess);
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

                    holder.setOnClickListener(R.id.reserve_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransformController.transformControllerModel(QXApplication.getContext(), MyVenueDetailActivity.class, model);
                        }
                    });

                    holder.setOnClickListener(R.id.venue_detail_rela, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TransformController.transformControllerModel(QXApplication.getContext(), VenuesDetailActivity.class, model);
                        }
                    });

                }

            };


            // Rows with isClick 1 show the download hint built from appInfo instead of opening the
            // reservation detail.
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    MyVenue obj = (MyVenue) adapter.getDatas().get(position);
                    if (obj.isClick == 1) {
                        ProjectDownHintUtil.proDownHint(appInfo, ProjectDownHintUtil.VENUE);
                    } else {
                        TransformController
                                .transformControllerModel(QXApplication.getContext(),
                                        MyVenueDetailActivity.class, obj);
                    }
                }


                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {

                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }
        // Load-more appends only when both the existing list and the new page are non-empty.
        if (isPull) {
            if (isRequestList(models) && isRequestList(temps))
                models.addAll(temps);
        }

        // Needed after an append, because the adapter is not rebuilt on that path.
        if (adapter != null) {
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

    private void appInfo() {
        // A non-blank cached "app_info" value is used directly; otherwise the info is fetched, and
        // on failure no tabs or list are loaded.
        appInfo = SharePrefUtil.getString("app_info", "");
        if (!CommonUtil.isRequestStr(appInfo)) {
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        appInfo = result;
                        setTypes(result);
                    }
                }
            });
        } else {
            setTypes(appInfo);
        }
    }


}
