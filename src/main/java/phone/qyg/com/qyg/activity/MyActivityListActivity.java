/*
 * Shows the user's signed-up activities as a paged list filtered by status tabs, with
 * pull-to-refresh and load-more. App info is read from shared preferences or fetched, and its
 * myActType array becomes a horizontal tab strip whose first entry is selected and loaded.
 * getInitNetwork sends the selected tab's id and a page number. Its callback switches the
 * BaseViewStateLayout between success, empty and error states and passes each page to
 * setModelData. The refresh listener, tab clicks, the quit-signup flow and the request callback
 * share isForce, page_no, totalpage, base and models; whenever isForce is set, the next request
 * restarts at page one and rebuilds the list adapter.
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
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.model.MyActivity;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;
import phone.qyg.com.qyg.utils.ProjectDownHintUtil;

/**
 * 内容摘要  我报名的活动
 */
@ContentView(R.layout.my_act_list)
public class MyActivityListActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.head_recycler)
    RecyclerView head_recycler;//头部状态的recycler
    @ViewInject(R.id.linear)
    LinearLayout linear;
    BaseViewStateLayout baseView;//对应baseView
    RecyclerView recycler;//基本的拿到的首页的控件
    SpringView springview;//基本的下拉刷新
    boolean isForce;//true 时强制从第一页重新加载
    CommonAdapter adapter;//适配器
    List<MyActivity> models;//返回的模型集合
    String appInfo;//app获取的信息的集合
    /**
     * The selected status tab; its id is sent as the status parameter, and its hintType of 1 shows
     * the tab's selection marker.
     */
    Base base;//基本实体类
    List<Base> bases;//获取的集合实体类
    int page_no;//当前页码
    /**
     * Overwritten from data.totalPage on every successful response and compared with page_no to
     * decide whether load-more may request another page.
     */
    int totalpage;//总页数

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        //获取app的通用信息
        appInfo();
        // obtionView assigns the recycler and springview fields, so both stay null until the state
        // layout has built its success view.
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = sucessView.findViewById(R.id.recycler);
                springview = sucessView.findViewById(R.id.springview);
                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        //刷新
                        isForce = true;
                        // Setting isForce makes getInitNetwork restart at page one and makes
                        // setModelData replace the adapter instead of appending.
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Load-more needs at least one shown row and a further page; with page_no
                        // 2 and totalpage 2 it only toasts and stops the footer, since no request
                        // will run onFinished to stop it.
                        if (isRequestList(models) && page_no < totalpage) {
                            getInitNetwork(true);
                        } else {
                            PromptManager.showToast(R.string.more_no_datas);
                            springview.onFinishFreshAndLoad();
                        }
                    }
                });
                //设置header效果
                springview.setHeader(new AliHeader(QXApplication.getContext(), false));
                springview.setFooter(new AliFooter(QXApplication.getContext(), false));
                return sucessView;
            }

            @Override
            public Object obtionData() {
                return DELFAUTSTATE;
            }
        };
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
    }

    @Override
    public void initViewHandler() {
        // Guards against the success view not being built yet, because recycler is only set inside
        // obtionView.
        if (recycler != null) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutVerManager);
        }
    }

    //设置typs
    private void setTypes(String result) {
        if (isRequestStr(result)) {
            // Parses the myActType array of the app info into status tabs; an empty or missing
            // array builds no tabs and sends no list request.
            bases = JSONTool.jsonDefaluTranClazzs(result, "myActType", Base.class);
            if (isRequestList(bases)) {
                base = bases.get(0);
                // The first tab starts selected; the header item shows one_hint only for the tab
                // whose hintType is 1.
                base.hintType = 1;
                setTypesData();
                getInitNetwork(false);
            }
        }
    }

    private void setTypesData() {
        if (isRequestList(bases)) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            head_recycler.setLayoutManager(layoutVerManager);
            // This local adapter shadows the list adapter field, so building the tab strip leaves
            // the list adapter untouched.
            final CommonAdapter adapter = new CommonAdapter<Base>(QXApplication.getContext(), R.layout.item_app_type_two, bases) {
                @Override
                protected void convert(ViewHolder holder, Base base, int position) {
                    holder.setText(R.id.one_key, base.title);
                    holder.setVisible(R.id.one_hint, base.hintType == 1 ? true : false);
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base tempBase = (Base) adapter.getData().get(position);
                    // Tapping the tab that is already selected does nothing; any other tab takes
                    // the marker, and the list reloads from page one for the new status.
                    if (tempBase != base) {
                        isForce = true;
                        tempBase.hintType = 1;
                        base.hintType = 0;
                        base = tempBase;
                        isForce = true;
                        getInitNetwork(false);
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

    //url    /mobi/signuser/getmyactlist
    private void getInitNetwork(final boolean isPull) {
        // A load-more adds one to the page and any other call starts at page one, with isForce
        // winning: page_no 2 with isPull gives 3, but 1 if isForce is still set.
        if (isPull) {
            page_no++;
        } else {
            page_no = 1;
        }
        if (isForce) {
            page_no = 1;
        }
        // mapKeys is declared outside this class and reused, so both keys are overwritten on each
        // call; base must already be chosen by setTypes.
        mapKeys.put("status", String.valueOf(base.id));
        mapKeys.put("pageNo", String.valueOf(page_no));
        Xutils.Get("http://app.culture.example//mobi/signuser/getmyactlist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<MyActivity> temps = JSONTool.jsonDefaluTranClazzs(result, "actList", MyActivity.class);
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                // A load-more counts as success even with no rows, so the rows already shown stay
                // instead of being replaced by the empty state.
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
                // 加载更多失败: 页码退回, 已显示的条目保留
                if (isPull) {
                    page_no--;
                    PromptManager.showToast(R.string.network_error);
                    return;
                }
                // Only a first-page failure reaches here, and the error state replaces the whole
                // list view.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success and failure alike, stopping both the refresh header and the
                // load-more footer.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    private void setModelData(boolean isPull, List<MyActivity> temps) {
        // && binds tighter than ||, so this reads (no adapter yet and a non-empty page) or a
        // forced reload; a forced reload always builds a fresh adapter over the new page.
        if (adapter == null && isRequestList(temps) || isForce) {
            // Cleared right away so later load-more pages are appended rather than rebuilding the
            // adapter again.
            isForce = false;
            models = temps;
            adapter = new CommonAdapter<MyActivity>(QXApplication.getContext(), R.layout.my_item_act, models) {
                @Override
                protected void convert(ViewHolder holder, final MyActivity model, final int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setText(R.id.item_state, model.statusName);
                    holder.setTextColor(R.id.item_state, model.color);
                    holder.setText(R.id.item_address, MessageFormat.format
                            (QXApplication.getContext().getResources().getString(R.string.stat_time_key), CommonUtil.setAttributeText(model.startTime)));
                    // The quit-signup button shows only when isSign is 0.
                    holder.setVisible(R.id.quit_regis, model.isSign == 0 ? true : false);//是否显示退出报名按钮
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatio43());
                    //退出报名的按钮
                    holder.setOnClickListener(R.id.quit_regis, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The confirm popup is anchored to the back view, and the row position
                            // passes through to the callback unchanged.
                            PopuDelete.showPopuWinDeleteCourse(back, new Delete(QXApplication.getContext().getResources().getString(R.string.quit_regis), model.title), R.layout.popu_detele, position, new PopuDelete.DeleteState() {//删除操作
                                        @Override
                                        public void state(boolean isSucess, int position) {
                                            //isSucess true 确认退出
                                            if (isSucess) {
                                                // A new map is used here, so the inherited mapKeys
                                                // holding status and pageNo is not sent with the
                                                // cancel request.
                                                final Map<String, String> mapKeys = new HashMap<String, String>();
                                                mapKeys.put("id", String.valueOf(model.id));
                                                AppHttpRequest.appQuitState("/mobi/signuser/cancelactsign", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                                                    @Override
                                                    public void onAppHttpState(boolean isState, String result) {
                                                        if (isState) {
                                                            //说明退出成功
                                                            PromptManager.showToast(R.string.quit_regis_sucess);
                                                            isForce = true;
                                                            // After a successful cancel the list reloads from
                                                            // page one, so the row reflects the new sign-up
                                                            // state.
                                                            getInitNetwork(false);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                            );
                        }
                    });
                    //显示详情
                    holder.setOnClickListener(R.id.act_regis_info, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TransformController.transformControllerModel(QXApplication.getContext(), MyActivityDetailActivity.class, model);
                        }
                    });
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    MyActivity obj = (MyActivity) adapter.getDatas().get(position);
                    //活动状态下
                    if (obj.isClick == 1) {
                        ProjectDownHintUtil.proDownHint(appInfo, ProjectDownHintUtil.ACT);
                    } else {
                        TransformController.transformControllerModel(QXApplication.getContext(), ActivityDetailActivity.class, obj);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }
        // Appends only on load-more when both the shown list and the new page have rows; a first
        // page has already become models above.
        if (isPull && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);
        }
        // Redraws for both cases: a new adapter, or rows appended to the existing one.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Event(value = {R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back: {
                finish();
            }
            break;
        }
    }

    private void appInfo() {
        // Uses the cached app info when present; an empty cached value triggers a network fetch
        // instead.
        appInfo = SharePrefUtil.getString("app_info", "");
        if (!CommonUtil.isRequestStr(appInfo)) {
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        appInfo = result;
                        // Tabs are built only when the fetch succeeds, so a failed fetch leaves
                        // the screen without tabs or a list request.
                        setTypes(result);
                    }
                }
            });
        } else {
            setTypes(appInfo);
        }
    }
}
