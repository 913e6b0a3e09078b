/*
 * Shows the user's favourites as a paged pull-to-refresh list, split into type tabs that come from
 * app-info JSON, which is either cached or fetched. appInfo() gets that JSON. setTypes() then
 * selects the first type, builds the tab row and requests page 1. getInitNetwork() loads one page
 * for the selected type, and setModelData() either rebuilds the adapter or appends rows to the
 * shared models list. The fields page_no, totalpage, isForce and base carry paging and tab state
 * between these calls and the refresh, load-more, tab-click and unfavourite callbacks.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CollectionItem;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;
import phone.qyg.com.qyg.utils.ProjectDownHintUtil;

@ContentView(R.layout.my_act_list)
public class MyCollectListActivity extends BaseActivity {

    BaseViewStateLayout baseView;


    /**
     * Page count from the last response's data.totalPage; load-more runs only while page_no is
     * below it.
     */
    int totalpage;

    /**
     * Page last requested, starting at 1; load-more increments it and every other request resets
     * it to 1.
     */
    int page_no;
    /**
     * Set by pull-to-refresh, tab switches and unfavouriting so that the next request fetches page
     * 1 and setModelData replaces the list and adapter; setModelData clears it when it rebuilds.
     */
    boolean isForce;
    RecyclerView recycler;
    SpringView springview;

    /**
     * List backing the row adapter; a rebuild replaces it with the response list and load-more
     * extends it in place.
     */
    List<CollectionItem> models;
    CommonAdapter<CollectionItem> adapter;


    @ViewInject(R.id.linear)
    LinearLayout linear;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Starts the chain that loads the type tabs and the first page, because obtionData below
        // sends no request of its own.
        appInfo();
        back.setText(R.string.my_collect);
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public Object obtionData() {
                // Returns the default state without sending a request; the first load comes from
                // setTypes instead.
                return DELFAUTSTATE;
            }

            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                springview = (SpringView) sucessView.findViewById(R.id.springview);
                // Refresh forces page 1. Load-more asks for the next page only when a list is
                // shown and pages remain; otherwise it shows the no-more toast and stops the
                // footer animation itself, since no request's onFinished will run.
                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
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


        // The state layout fills the whole container.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
    }


    @ViewInject(R.id.head_recycler)
    RecyclerView head_recycler;

    /**
     * Parses the "myFavourite" array of types out of appInfo; if there are no types, nothing is
     * built or requested. The first type becomes the selected tab, marked with hintType 1, before
     * the tab row is built and page 1 is fetched for it.
     */
    private void setTypes() {
        bases = JSONTool.jsonDefaluTranClazzs(appInfo, "myFavourite", Base.class);
        if (isRequestList(bases)) {
            base = bases.get(0);
            base.hintType = 1;
            setTypesData();
            getInitNetwork(false);
        }
    }


    private void setTypesData() {
        if (isRequestList(bases)) {
            // One column per type keeps every tab in a single row; for example, four types give a
            // grid of four columns.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(QXApplication.getContext(), bases.size(), LinearLayoutManager.VERTICAL, false);
            head_recycler.setLayoutManager(gridLayoutManager);
            final CommonAdapter adapter = new CommonAdapter<Base>(QXApplication.getContext(), R.layout.item_app_type, bases) {

                @Override
                protected void convert(ViewHolder holder, Base base, int position) {
                    holder.setText(R.id.one_key, base.title);
                    // The hint indicator shows only on the tab whose hintType is 1, which is the
                    // selected one.
                    holder.setVisible(R.id.one_hint, base.hintType == 1);
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base tempBase = (Base) adapter.getData().get(position);
                    // Compares references, so tapping the already selected tab does nothing.
                    // Otherwise the hint flag moves to the tapped tab, that tab becomes base, page
                    // 1 of its favourites is forced, and the tab row redraws.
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

    /**
     * Raw app-info JSON; it supplies the type tabs and is passed to the download hint.
     */
    String appInfo;
    List<Base> bases;
    /**
     * Currently selected type; its id is sent as the request type and chooses the detail screen
     * when a row is tapped.
     */
    Base base;

    /**
     * Works out the page to request: with page_no 2, load-more asks for 3 and a refresh asks for
     * 1. A pending isForce overrides this to 1 even for load-more.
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
        // Both keys are put again on every call, replacing earlier values in mapKeys.
        mapKeys.put("type", String.valueOf(base.id));
        mapKeys.put("pageNo", String.valueOf(page_no));

        Xutils.Get("http://app.culture.example//mobi/favour/getcollectlist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Rows come from "favList" and the page count from data.totalPage.
                List<CollectionItem> temps = JSONTool.jsonDefaluTranClazzs(result, "favList", CollectionItem.class);
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");

                // An empty first page shows the empty state. An empty load-more page still goes to
                // setModelData, so the existing list stays on screen.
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
     * Rebuilds when no adapter exists yet and rows arrived, or when a forced reload is pending:
     * the response list itself becomes models and a new adapter is attached to recycler. Load-more
     * pages with rows are appended to models. Every path that leaves an adapter in place ends with
     * a redraw.
     */
    private void setModelData(boolean isPull, List<CollectionItem> temps) {

        if ((adapter == null && isRequestList(temps)) || isForce) {
            isForce = false;
            models = temps;
            adapter = new CommonAdapter<CollectionItem>(QXApplication.getContext(), R.layout.my_item_collect, models) {
                @Override
                protected void convert(ViewHolder holder, CollectionItem model, int position) {

                    holder.setText(R.id.item_title, model.title);// 标题

                    // Shows the favourite date and favourite count through string templates, after
                    // passing each value through CommonUtil.setAttributeText.
                    holder.setText(R.id.item_address, MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.collection_time), CommonUtil.setAttributeText(model.favDate)));//收藏时间

                    holder.setText(R.id.item_state, MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.collection_person_count), CommonUtil.setAttributeText(model.favNum)));// 人数
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatio43());// 图片

                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    CollectionItem obj = adapter.getDatas().get(position);
                    Class clazz = null;
                    int id = base.id;
                    // When isClick is 1, a download hint for this type is shown instead of opening
                    // a screen.
                    int isClick = obj.isClick;
                    if (isClick == 1) {
                        ProjectDownHintUtil.proDownHint(appInfo, id);
                    } else {
                        // The type id chooses the detail screen: ids 0, 1 and 2 map directly, and
                        // id 3 splits again on objectType 0, 1 or 2. Any other id or objectType
                        // leaves clazz null, and the tap does nothing.
                        if (id == 0) {//场馆
                            clazz = VenuesDetailActivity.class;
                        } else if (id == 1) {//活动
                            clazz = ActivityDetailActivity.class;
                        } else if (id == 2) {//课程
                            clazz = CourseDetailActivity.class;
                        } else if (id == 3) {
                            int objectType = obj.objectType;
                            if (objectType == 0) {//文档
                                clazz = CultureFileDetailActivity.class;
                            } else if (objectType == 1) {//图片
                                clazz = CultureImgDetailActivity.class;
                            } else if (objectType == 2) {//视频
                                clazz = CultureVideoDetailActivity.class;
                            }
                        }
                        if (clazz != null)
                            TransformController.transformControllerModel(QXApplication.getContext(), clazz, obj);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The row's item is captured here so the confirm callback below still refers
                    // to the pressed row.
                    final CollectionItem item = adapter.getDatas().get(position);
                    PopuDelete.showPopuWinDeleteCourse(back, new Delete(QXApplication.getContext().getResources().getString(R.string.quit_collection_title), item.title), R.layout.popu_detele, position, new PopuDelete.DeleteState() {
                        @Override
                        public void state(boolean isSucess, int position) {
                            if (isSucess) {
                                // Sends the removal with the row's objectId, the fixed argument 1,
                                // the current type id and the title. On success, the list is
                                // forced back to page 1 so the removed row disappears. Returning
                                // true below consumes the long press.
                                AppHttpRequest.collection(item.objectId, 1, String.valueOf(base.id), item.title, new AppHttpRequest.OnAppHttpListener() {
                                    @Override
                                    public void onAppHttpState(boolean isState, String result) {
                                        if (isState) {
                                            PromptManager.showToast(R.string.conllection_quit_sucess);
                                            isForce = true;
                                            getInitNetwork(false);

                                        }
                                    }
                                });
                            }
                        }
                    });

                    return true;
                }
            });
            recycler.setAdapter(adapter);
        }

        // Load-more rows are appended to the models list the adapter already shows, and only when
        // both lists are non-empty.
        if (isPull && isRequestList(models) && isRequestList(temps)) {
            models.addAll(temps);

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initViewHandler() {
        // recycler exists only after obtionView has inflated the success view; until then no
        // layout manager is set.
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
     * The back view closes the screen; the same view also anchors the unfavourite popup.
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
     * Uses the app info cached under "app_info" when CommonUtil.isRequestStr accepts it. Otherwise
     * it fetches the info and calls setTypes only if that request succeeds, so a failed fetch
     * leaves the tabs and list unloaded.
     */
    private void appInfo() {
        appInfo = SharePrefUtil.getString("app_info", "");
        if (!CommonUtil.isRequestStr(appInfo)) {
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        appInfo = result;
                        setTypes();
                    }
                }
            });
        } else {
            setTypes();
        }
    }

}
