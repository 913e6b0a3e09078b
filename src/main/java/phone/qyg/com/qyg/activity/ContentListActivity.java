/*
 * Shows a paged list of content items, one category at a time. Categories come from the cached
 * "cultureNewsType" list, or from a fresh app-info request when nothing is cached, and appear as a
 * horizontal tab strip whose selected entry has hintType 1. Choosing a category or pulling to
 * refresh reloads page 1 and replaces the list. Loading more fetches the next page while page_no
 * is below totalpage and appends it. getInitNetwork, setModelData and the SpringView listener
 * share page_no, totalpage, isForce and models. Results sit in a state layout that switches
 * between empty, error and success views, and a tapped item opens HtmlActivity.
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
import phone.qyg.com.qyg.model.Content;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**查看 内容列表*/
@ContentView(R.layout.content_list)
public class ContentListActivity extends BaseActivity {



    @Override
    public void initSucessView() {

    }

    @Override
    public void initViewHandler() {
        // recycler is assigned only inside obtionView, so this setup runs only once that view
        // exists.
        if(recycler!=null){
            LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.addItemDecoration(new RecyclerViewItemDecoration(RecyclerViewItemDecoration.MODE_HORIZONTAL,getResources().getColor(R.color.divider), CommonUtil.dip2px(QXApplication.getContext(),1),0,0));
            recycler.setLayoutManager(layoutVerManager);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        String app_info = SharePrefUtil.getString("app_info", "");
        if (isRequestStr(app_info)) {
            setTypes(app_info);
        } else {
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {

                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        setTypes(result);
                    }
                }
            });
        }

        baseView=new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View view=View.inflate(QXApplication.getContext(),R.layout.base_spring_recycler,null);
                recycler=(RecyclerView)view.findViewById(R.id.recycler);
                springview=(SpringView)view.findViewById(R.id.springview);

                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        // isForce makes the next setModelData build a fresh adapter over page 1
                        // instead of appending.
                        isForce=true;
                        getInitNetwork(false);
                    }
                    @Override
                    public void onLoadmore() {
                        // With page_no 2 and totalpage 3, page 3 is fetched. With page_no 3, a
                        // toast shows and the footer animation is stopped directly, since no
                        // request will reach onFinished.
                        if(isRequestList(models)&&page_no<totalpage)
                             getInitNetwork(true);
                        else{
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
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView,params);
        x.view().inject(linear);

    }


    /**
     * Parses the categories, selects and marks the first one, builds the tab strip and loads its
     * first page; an empty list loads nothing.
     */
    private void setTypes(String app_info) {
        if (isRequestStr(app_info)) {
            bases = JSONTool.jsonDefaluTranClazzs(app_info, "cultureNewsType", Base.class);
            if (isRequestList(bases)) {
                base = bases.get(0);
                base.hintType = 1;
                setTypesData();
                getInitNetwork(false);
            }
        }
    }
    CommonAdapter adapter;
    private void setTypesData(){
        if(isRequestList(bases)) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            head_recycler.setLayoutManager(layoutVerManager);
            final CommonAdapter adapter = new CommonAdapter<Base>(QXApplication.getContext(), R.layout.item_app_type_two, bases) {
                @Override
                protected void convert(ViewHolder holder, Base base, int position) {
                    holder.setText(R.id.one_key, base.title);
                    // The indicator shows only on the category whose hintType is 1, the current
                    // one.
                    holder.setVisible(R.id.one_hint,base.hintType == 1);
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    Base selected = (Base) adapter.getData().get(position);
                    // Tapping the current category does nothing. Otherwise the mark moves, page 1
                    // of the new category is forced in, and the tabs are redrawn.
                    if (selected != base) {
                        isForce = true;
                        selected.hintType = 1;
                        base.hintType = 0;
                        base = selected;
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
     * page_no counts from 1; totalpage comes from the last response; base is the current category;
     * isForce is a pending request to replace the list.
     */
    int page_no;
    int totalpage;
    Base base;
    List<Base> bases;
    boolean isForce;
    List<Content> models;
    /**
     * The next page follows from page_no. For example, page 2 with isPull true gives page 3,
     * isPull false gives page 1, and a set isForce always gives page 1.
     */
    private void getInitNetwork(final boolean isPull){
        if(isPull)
            page_no++;
        else
            page_no=1;
        if(isForce)
            page_no=1;
        // mapKeys is reused across requests; both keys are overwritten on every call.
        mapKeys.put( "classId", String.valueOf(base.id));
        mapKeys.put( "pageNo", String.valueOf(page_no));
        Xutils.Get("http://app.culture.example//mobi/content/getcontentlist", mapKeys, new MyCallBack<String>() {


            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<Content> temps=JSONTool.jsonDefaluTranClazzs(result,"contentList",Content.class);
                // totalpage is read from data.totalPage and only gates onLoadmore.
                totalpage=JSONTool.requestJSONfindNameCount(result,
                                "data",
                                "totalPage");
                // An empty first page shows the empty state. An empty pulled page still shows
                // success and leaves the current list as it is.
                if(!isRequestList(temps)&&!isPull){
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                }else{
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    setModelData(isPull,temps);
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
                // onFinished stops the header or footer animation after both success and error.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    /**
     * Builds the adapter over the first non-empty result, or over any result when isForce is set.
     * When isPull is true, appends the page to models, the same list the adapter reads.
     */
    private void setModelData(boolean isPull,List<Content> temps) {
        // The condition groups as (no adapter and data present) or isForce. Clearing isForce here
        // lets later pulls append instead of replacing.
        if(adapter==null&&isRequestList(temps)||isForce) {
            isForce=false;
            models = temps;
            adapter = new CommonAdapter<Content>(QXApplication.getContext(), R.layout.item_content, models) {
                @Override
                protected void convert(ViewHolder holder, Content model, int position) {
                    holder.setText(R.id.item_title,model.title);
                    holder.setText(R.id.item_address,model.dateDiff);
                    // The source line fills the source_key pattern with the item's source text.
                    String source= MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.source_key), CommonUtil.setAttributeText(model.source));
                    holder.setText(R.id.item_source,source);

                    holder.setImageState(R.id.item_img,model.fixImgUrl, OptionImageUtils.getRectRatio43());

                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The tapped Content object is handed to HtmlActivity as its model.
                    Object obj =adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(),HtmlActivity.class,obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler.setAdapter(adapter);
        }

        // Appending needs both lists non-empty, so a pull onto an empty or missing list adds
        // nothing.
        if (isPull)
            if (isRequestList(models) && isRequestList(temps)) {
                models.addAll(temps);
            }

        if (adapter!=null) {
            adapter.notifyDataSetChanged();
        }
    }

     /**
      * The back view closes this screen.
      */
     @Event(value = {R.id.back}, type = View.OnClickListener.class)
    private void viewOnClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }

    }


    @ViewInject(R.id.linear)
    LinearLayout linear;

    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.head_recycler)
    RecyclerView head_recycler;

    BaseViewStateLayout baseView;
    SpringView springview;
    RecyclerView recycler;
}
