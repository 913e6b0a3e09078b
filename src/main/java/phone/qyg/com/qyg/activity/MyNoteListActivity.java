/*
 * Loads course notes page by page from the note-list endpoint and shows them in a RecyclerView
 * inside a state layout that switches between empty, success and error views. getInitNetwork picks
 * the page number and sends the request, then passes each successful page to setModelData, which
 * either rebuilds the adapter or appends to the shared models list. The fields page_no, totalpage,
 * models, adapter and isForce are shared by the refresh and load-more listeners, the per-row
 * delete callback and onResume. Setting isForce before a load makes it start again from page one
 * and replace the list, and setModelData clears it.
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
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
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
import phone.qyg.com.qyg.model.CourseNote;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;

@ContentView(R.layout.my_note_list)
public class MyNoteListActivity  extends BaseActivity{

    /**
     * Besides closing the screen, this view anchors the delete confirmation popup.
     */
    @ViewInject(R.id.back) TextView back;

    List<CourseNote> models;
    @ViewInject(R.id.linear)LinearLayout linear;
    BaseViewStateLayout baseView;
    RecyclerView recycler;
    SpringView springview;
    /**
     * page_no is the last page requested, starting at 1; totalpage is read from each response and
     * caps load-more.
     */
    int page_no,totalpage;
    CommonAdapter adapter;
    /**
     * When set, the next load is forced to page one and setModelData rebuilds the adapter from
     * that page; only setModelData resets it.
     */
    boolean isForce;


    @Override
    public void initData(Bundle savedInstanceState) {
        // The success view is built lazily here, so recycler and springview stay null until
        // obtionView runs; obtionData starts the first page load and returns DELFAUTSTATE.
        baseView=new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                springview = (SpringView) sucessView.findViewById(R.id.springview);
                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh forces page one, so the rebuilt list drops pages loaded
                        // earlier.
                        isForce=true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // More pages are requested only while page_no is below totalpage; with
                        // page_no 3 and totalpage 3 the no-more toast shows and the footer
                        // animation is stopped here instead.
                        if (isRequestList(models)&&page_no<totalpage) {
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
                getInitNetwork(false);
                return DELFAUTSTATE;
            }
        };
        android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
    }

    private void getInitNetwork(boolean isPull){
        // Example: page_no 2 becomes 3 on a pull and 1 otherwise, and isForce then sets either
        // case back to 1.
        if (isPull) {
            page_no++;
        }else{
            page_no=1;
        }
        if (isForce) {
            page_no=1;
        }
        // pageNo goes into the inherited mapKeys, overwriting the value from the previous request.
        mapKeys.put("pageNo",String.valueOf(page_no));
        Xutils.Get("http://api.example//mobi/coursenote/getmynotelist", mapKeys, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<CourseNote> temps = JSONTool.jsonDefaluTranClazzs(result, "noteList", CourseNote.class);
                totalpage=JSONTool.requestJSONfindNameCount(result,"data","totalPage");
                // An empty first page shows the empty state; an empty later page still takes the
                // success branch, where setModelData appends nothing and only notifies the
                // adapter.
                if (!isRequestList(temps)&&!isPull) {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                } else {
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
                // Runs after both success and error, so the header or footer animation stops
                // either way.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    private void setModelData(boolean isPull, List<CourseNote> temps) {
        // A new adapter is built on the first page that passes isRequestList or on any forced
        // load, and models is replaced by this page; otherwise the existing adapter and list are
        // kept.
        if ((adapter == null&&isRequestList(temps))||isForce) {
            isForce=false;
            models=temps;
            adapter = new CommonAdapter<CourseNote>(QXApplication.getContext(), R.layout.my_item_note, models) {
                @Override
                protected void convert(ViewHolder holder, final CourseNote model, final int position) {
                    holder.setText(R.id.item_title, model.content);
                    holder.setText(R.id.item_course, model.title);
                    // The creation date goes through setAttributeText and is placed into the
                    // create_time format string with MessageFormat.
                    holder.setText(R.id.item_address, MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.create_time), CommonUtil.setAttributeText(model.create_date)));
                    holder.setOnClickListener(R.id.item_detele, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row position goes into the popup and comes back through state,
                            // which sends the delete only when isSucess is true.
                            PopuDelete.showPopuWinDeleteCourse(back, new Delete(QXApplication.getContext().getResources().getString(R.string.note_detele_title),""), R.layout.popu_detele, position, new PopuDelete.DeleteState() {
                                @Override
                                public void state(boolean isSucess, int position) {
                                    if (isSucess) {
                                        Map<String, String> mapKeys = new HashMap<String, String>();
                                        mapKeys.put("id", String.valueOf(model.id));
                                        // After the server confirms the delete, the list is
                                        // reloaded from page one with isForce instead of removing
                                        // the row locally.
                                        AppHttpRequest.appQuitState("/mobi/coursenote/deletecoursenote", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                                            @Override
                                            public void onAppHttpState(boolean isState, String result) {
                                                if (isState) {
                                                    PromptManager.showToast(R.string.note_detele_sucess);
                                                    isForce=true;
                                                    getInitNetwork(false);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });
                    holder.setOnClickListener(R.id.item_edit, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The whole note is passed to the release-note screen; onResume
                            // reloads the list when this screen comes back.
                            TransformController.transformControllerModel(QXApplication.getContext(),CourseReleaseNoteActivity.class,model);
                        }
                    });
                }
            };
            recycler.setAdapter(adapter);
        }
        // Load-more appends the new page to the list the adapter already holds, so the notify
        // below shows it.
        if (isPull&&isRequestList(models)&&isRequestList(temps)) {
            models.addAll(temps);
        }
        if (adapter!=null) {
            adapter.notifyDataSetChanged();}
    }


    @Event(R.id.back)private void viewOnClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void initSucessView() {


    }

    /**
     * Sets a vertical LinearLayoutManager only when obtionView has already assigned recycler;
     * otherwise nothing happens.
     */
    @Override
    public void initViewHandler() {
        /**
         * 初始化列表
         * */
        if (recycler!=null) {
            LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutVerManager);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the foreground reloads from page one, which picks up notes edited on the
        // release-note screen.
        isForce=true;
        getInitNetwork(false);
    }
}
