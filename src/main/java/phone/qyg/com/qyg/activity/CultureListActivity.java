/*
 * Lists the culture resources of one subject, with three filter rows and paged loading. The
 * subject id and title come from the Base or Roll handed to the screen. The filter options are
 * requested first; getInitNetwork then fetches a page using the subject, the selected node, type
 * and unit, and the page number. Replies go to setModelData, which builds or refills the list
 * adapter, while a BaseViewStateLayout switches between the list, empty and error views.
 * Pull-to-refresh and any filter change set isForce so loading restarts at page 1, load-more
 * advances page_no up to totalpage, and tapping an entry opens the detail screen that matches its
 * type.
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
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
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
import phone.qyg.com.qyg.adapter.CultureTypeAdapter;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Culture;
import phone.qyg.com.qyg.model.Roll;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 文化区域 显示这些信息
 */
@ContentView(R.layout.culture_list)
public class CultureListActivity extends BaseActivity{
    @ViewInject(R.id.back) TextView back;
    @ViewInject(R.id.linear) LinearLayout linear;
    @ViewInject(R.id.one_recycler) RecyclerView one_recycler;
    @ViewInject(R.id.two_recycler) RecyclerView two_recycler;
    @ViewInject(R.id.there_recycler) RecyclerView there_recycler;
    /**
     * Created inside baseView's obtionView rather than injected, so it is null until that view is
     * built; setModelData attaches the adapter to it.
     */
    RecyclerView recycler;
    SpringView springview;
    /**
     * Rows shown in the list. A forced or first load replaces it with the reply, and a load-more
     * appends the new page to it.
     */
    List<Culture> models;
    List<Base> nodes;
    List<Base> resInfos;
    List<Base> units;
    CommonAdapter adapter;//适配器...
    BaseViewStateLayout baseView;//设置状态的
    /**
     * The selected entry in each filter row. Each stays null until the filter options load, and
     * while null the request sends -1 or the fixed unit label.
     */
    Base node,resInfo, unit;
    /**
     * While true, getInitNetwork asks for page 1 whatever isPull says, and setModelData rebuilds
     * the adapter and clears the flag.
     */
    boolean isForce;//是否是刷新
    /**
     * page_no is the last page requested, totalpage the page count from the last list reply, and
     * special_id the subject id sent as subId.
     */
    int special_id, totalpage, page_no;
    String title;

    @Override
    public void initSucessView() {
        // A Base gives id and title, and a Roll gives objectId and title. Any other object leaves
        // special_id at 0 and title null.
        Object obj = getTransModels();
        if (obj instanceof Base) {
            Base base = (Base) obj;
            special_id = base.id;
            title = base.title;
        } else if (obj instanceof Roll) {
            Roll roll = (Roll) obj;
            special_id = roll.objectId;
            title = roll.title;
        }
        // The filter options load first. The list itself is fetched after their reply, so on
        // success each filter already has its first entry selected. On a failure the list is
        // fetched without filters, and its own reply shows the list, the empty or the error state.
        mapKeys.put("subId", String.valueOf(special_id));
        // Each of the three lists feeds one horizontal filter row; a row with no entries stays
        // empty and its selection stays null.
        AppHttpRequest.httpRequestDefalut("/mobi/resinfo/getresinfoselectcondition", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if (isState) {
                    if (JSONTool.isStatus(result)) {
                        nodes = JSONTool.jsonDefaluTranClazzs(result, "nodeList", Base.class);
                        resInfos =JSONTool.jsonDefaluTranClazzs(result, "resInfoTypeList", Base.class);
                        units =JSONTool.jsonDefaluTranClazzs(result, "unitList", Base.class);
                        //设置类型
                        setNodes(nodes);
                        setResInfos(resInfos);
                        //设置单位
                        setUnits(units);
                    }
                }
                //获取列表数据
                getInitNetwork(false);
            }
        });

        // Hosts the list. obtionView builds the SpringView and RecyclerView shown in the success
        // state, and setThreadOrState followed by stateView chooses which view is visible.
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
                layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
                // Separates rows with a 1dp line in the divider colour.
                recycler.addItemDecoration(new RecyclerViewItemDecoration(RecyclerViewItemDecoration.MODE_HORIZONTAL,getResources().getColor(R.color.divider), CommonUtil.dip2px(QXApplication.getContext(), 1),0,0));
                recycler.setLayoutManager(layoutVerManager);
                springview = (SpringView) sucessView.findViewById(R.id.springview);
                //下拉刷新与上拉加载
                springview.setListener(new SpringView.OnFreshListener() {
                    // Pull-to-refresh sets isForce, so the request restarts at page 1 and the
                    // adapter is rebuilt from the reply.
                    @Override
                    public void onRefresh() {
                        //执行下载
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Load-more sends a request only when a list exists and pages remain; for
                        // example, page_no 2 with totalpage 5 asks for page 3. Otherwise no
                        // request runs, so the spring is stopped here, because no onFinished
                        // callback will stop it.
                        if (isRequestList(models) && page_no < totalpage) {
                            getInitNetwork(true);
                        } else {
                            PromptManager.showToast(R.string.more_no_datas);
                            springview.onFinishFreshAndLoad();
                        }
                    }
                });
                //设置头部文字
                springview.setHeader(new AliHeader(QXApplication.getContext(), false));
                springview.setFooter(new AliFooter(QXApplication.getContext(), false));
                return sucessView;
            }

            @Override
            public Object obtionData() {
                // Returns the base class's default state constant.
                return DELFAUTSTATE;
            }
        };
        //设置控件界面
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Adds the state layout so it fills linear.
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
    }

    /**
     * Paging moves forward before the request is sent. A failed load-more sets page_no back, so
     * the next one asks for the same page.
     */
    private void getInitNetwork(boolean isPull) {
        if (isPull) {
            page_no++;
        } else {
            page_no = 1;
        }//说明这里是刷新数据
        // Overrides the isPull increment, so a refresh or a filter change asks for page 1.
        if (isForce) page_no = 1;
        mapKeys.put("subId", String.valueOf(special_id));
        // Each filter is sent as the selected entry's id, or as -1 through themeItemId when
        // nothing is selected. The unit is sent by title, with a fixed label when no unit is
        // selected.
        mapKeys.put("type", themeItemId(resInfo));
        mapKeys.put("nodeId", themeItemId(node));
        mapKeys.put("publishUnit", unit != null ? unit.title : "全部");
        mapKeys.put("pageNo", String.valueOf(page_no));
        // Uses the same mapKeys as the filter request, so subId is already present; every key set
        // here is rewritten on each call.
        Xutils.Get("http://app.culture-cloud.example//mobi/resinfo/getresinfolist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<Culture> temps=JSONTool.jsonDefaluTranClazzs(result,"resInfoList",Culture.class);
                // Read from data.totalPage of each reply; onLoadmore compares page_no against it.
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                // An empty first or forced page shows the empty view. An empty load-more page
                // keeps the list and only redraws it.
                if (!isRequestList(temps) && !isPull) {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                }else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    setModelData(isPull,temps);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                if (isPull) page_no--;
                // Any failure, including a failed load-more, replaces the whole list with the
                // error view.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error and stops both the refresh and the load-more
                // animations.
                springview.onFinishFreshAndLoad();
            }
        });
    }
    private void setModelData(boolean isPull,List<Culture> temps){
        // The adapter is built on the first non-empty page, and again on every forced reload, with
        // models replaced by the reply; otherwise the existing adapter is reused.
        if ((adapter==null&&isRequestList(temps))||isForce) {
            isForce=false;
            models=temps;
            // Each row shows the title, publish time and author, and loads fixImgUrl with the
            // options from getRectRatio43.
            adapter = new CommonAdapter<Culture>(QXApplication.getContext(), R.layout.item_culture, models) {
                @Override
                protected void convert(ViewHolder holder, Culture model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setText(R.id.item_state, model.pubTime);
                    holder.setText(R.id.item_author,model.author);
                    holder.setImage(R.id.item_img, model.fixImgUrl,OptionImageUtils.getRectRatio43());
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Reads the tapped row through the adapter's data list, not through models.
                    Culture model = (Culture) adapter.getDatas().get(position);
                    //按类型打开对应的详情界面
                    Class clazz= null;
                    int type=model.type;
                    // Type 0 opens the file detail, 1 the image detail and 2 the video detail,
                    // passing the row's Culture model; any other type does nothing.
                    if (type==0) clazz=CultureFileDetailActivity.class;
                    else if (type==1) clazz=CultureImgDetailActivity.class;
                    else if (type==2) clazz=CultureVideoDetailActivity.class;
                    if (clazz!=null) TransformController.transformControllerModel(QXApplication.getContext(),clazz,model);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }
        // Appends a load-more page to models, the list given to the adapter, and the adapter then
        // redraws. On a first or forced load, models already holds the reply.
        if (isPull&&isRequestList(models) && isRequestList(temps)) models.addAll(temps);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    /**
     * 设置类型
     */
    private void setNodes(List<Base> nodes) {
        // Preselects the first node and marks it with hintType 1, and taps move the mark. The type
        // and unit rows follow the same pattern.
        if (isRequestList(nodes)) {
            node = nodes.get(0);
            node.hintType = 1;
            final CultureTypeAdapter adapter = new CultureTypeAdapter(QXApplication.getContext(), nodes);
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            one_recycler.setLayoutManager(layoutVerManager);
            one_recycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base itemBase = (Base) adapter.getDatas().get(position);
                    // Entries are compared by reference, so tapping the selected entry again sends
                    // no request. Otherwise the mark moves, the row redraws and the list reloads
                    // from page 1 with the new filter.
                    if (node!=itemBase) {
                        node.hintType = 0;
                        itemBase.hintType = 1;
                        node=itemBase;
                        adapter.notifyDataSetChanged();
                        isForce = true;
                        getInitNetwork(false);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        }
    }
    private void setResInfos(List<Base> resInfos) {
        if (isRequestList(resInfos)) {
            // Preselects the first type entry, whose id is sent as the type parameter.
            resInfo=resInfos.get(0);
            resInfo.hintType=1;
            final CultureTypeAdapter adapter = new CultureTypeAdapter(QXApplication.getContext(), resInfos);
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            two_recycler.setLayoutManager(layoutVerManager);
            two_recycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base itemBase = (Base) adapter.getDatas().get(position);
                    // Same selection rule as the node row, here driving the type parameter.
                    if (resInfo!=itemBase) {
                        resInfo.hintType = 0;
                        itemBase.hintType = 1;
                        resInfo=itemBase;
                        adapter.notifyDataSetChanged();
                        isForce = true;
                        getInitNetwork(false);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        }
    }

    private void setUnits(List<Base> units) {
        if (isRequestList(units)) {
            // Preselects the first unit; the list request sends its title, not its id.
            unit=units.get(0);
            unit.hintType=1;
            final CultureTypeAdapter adapter = new CultureTypeAdapter(QXApplication.getContext(), units);
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            there_recycler.setLayoutManager(layoutVerManager);
            there_recycler.setAdapter(adapter);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base itemBase = (Base) adapter.getDatas().get(position);
                    // Same selection rule again, here changing publishUnit.
                    if (unit!=itemBase) {
                        unit.hintType = 0;
                        itemBase.hintType = 1;
                        unit=itemBase;
                        adapter.notifyDataSetChanged();
                        isForce = true;
                        getInitNetwork(false);
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
        }
    }

    /**
     * Turns a filter selection into its id string. For example, a node with id 12 gives "12" and a
     * null selection gives "-1".
     */
    private String themeItemId(Base base) {
        int id=-1;
        if(base!=null)id= base.id;
        return String.valueOf(id);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Shows the title taken in initSucessView on the back button, so it relies on that method
        // having run first.
        back.setText(setAttributeText(title));
    }

    @Override
    public void initViewHandler() {

    }

    @Event(value = {R.id.back})
    private void viewOnClick(View v){
        switch (v.getId()){
            case R.id.back://返回
                finish();
                break;
        }
    }
}
