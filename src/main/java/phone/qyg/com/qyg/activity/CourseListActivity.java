/*
 * Shows a paged list of courses that the user can filter by type, publish time and sort order, and
 * view either as a list or as a two-column grid. Startup first fetches the filter options and
 * defaults each filter to its first entry. Only when that request finishes, whether or not it
 * succeeded, does it load page 1 of the list. getInitNetwork builds each request from the current
 * filters and page number, and setModelData either rebuilds the adapter from a page-1 result or
 * appends a further page. Pull-to-refresh, the mode toggle and any filter change set isForce, so
 * the next result replaces the list. Load-more stops once page_no reaches the server's total page
 * count.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Course;
import phone.qyg.com.qyg.utils.PopuRecycle;

/***
 * 课程列表
 */

@ContentView(R.layout.course_list)
public class CourseListActivity extends BaseActivity{

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.recycler_mode)
    TextView recycler_mode;
    @ViewInject(R.id.find)
    TextView find;
    @ViewInject(R.id.linear)
    LinearLayout linear;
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

    int page_no;
    /**
     * When true, the next request asks for page 1, whose result replaces the list and rebuilds the
     * adapter. Pull-to-refresh, a mode switch and a filter change set it; setModelData clears it.
     */
    boolean isForce;

    /**
     * Five density-independent pixels converted to pixels, used as the grid cell padding; computed
     * in initSucessView.
     */
    int fiveDP;

    /**
     * Layout mode: "list" means a vertical list and any other value a two-column grid. It is
     * persisted under course_recycele_mode and defaults to "grid".
     */
    String recyeMode;

    /**
     * Items currently shown. The adapter is built from this list, and load-more pages are appended
     * to it.
     */
    List<Course>models;

    /**
     * Current filter selections. Each stays null until initType receives a non-empty option list,
     * and themeItemId then sends -1 for it.
     */
    Base type;
    Base time;
    Base sort;

    /**
     * Filter options from the condition request, reused by the popups. An empty or missing list
     * makes its filter button show a hint toast instead of a popup.
     */
    List<Base>types;
    List<Base>times;
    List<Base>sorts;

    String TIME_STATE="{0}-<font color='{1}'>{2}</font>";
    String ACT_COUNT="<font color='#ff6633'>{0}</font>/{1}";

    @Override
    public void initViewHandler(){
    }

    @Override
    public void initSucessView(){
        fiveDP=CommonUtil.dip2px(QXApplication.getContext(),5);
    }

    @Override
    public void initData(Bundle savedInstanceState){

        initType();
        // Restores the saved layout mode so that the toggle icon and, later, the adapter's row
        // layout match the last choice.
        recyeMode=SharePrefUtil.getString("course_recycele_mode","grid");
        CommonUtil.setTextViewDrawableDirection(recycler_mode,4
                ,recyeMode.equals("list")?R.drawable.recycle_list:R.drawable.recycle_grid);
        // The state layout builds the success view through obtionView, and recycler and springview
        // are assigned only there. The list callbacks below use both of them.
        baseView=new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView(){
                View sucessView= View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler,null);
                recycler=(RecyclerView)sucessView.findViewById(R.id.recycler);
                springview=(SpringView)sucessView.findViewById(R.id.springview);

                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh(){
                        // Marks the next result as a replacement, so page_no resets to 1 and
                        // setModelData rebuilds the adapter.
                        isForce=true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore(){
                        // Asks for another page only while there are items and pages remain. For
                        // example, with totalpage 3 and page_no 3 it shows the no-more toast and
                        // ends the footer animation here, because no request will end it.
                        if(isRequestList(models)&&page_no<totalpage){
                            getInitNetwork(true);
                        }else{
                            PromptManager.showToast(R.string.more_no_datas);
                            springview.onFinishFreshAndLoad();
                        }
                    }
                });
                springview.setHeader(new AliHeader(QXApplication.getContext(),false));
                springview.setFooter(new AliFooter(QXApplication.getContext(),false));
                return sucessView;
            }

            @Override
            public Object obtionData(){
                return DELFAUTSTATE;
            }
        };
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView,layoutParams);
        x.view().inject(linear);
    }

    /**
     * Installs the layout manager for the current mode, with the grid using two vertical columns.
     * It runs on each adapter rebuild, which is how a mode toggle takes effect.
     */
    private void setRecyeMode(){
        if("list".equals(recyeMode)){
            LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutVerManager);
        }else{//  网格
            GridLayoutManager gridLayoutManager=new GridLayoutManager(QXApplication.getContext(),2,GridLayoutManager.VERTICAL,false);
            recycler.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * Total page count from the last list response's data.totalPage; it bounds load-more.
     */
    int totalpage;
    /**
     * isPull advances page_no, otherwise it resets to 1, and a pending isForce resets it to 1 in
     * either case. For example, page_no 2 with isPull true and isForce still set asks for page 1
     * again.
     */
    private void getInitNetwork(final boolean isPull){
        if(isPull){
            page_no++;
        }else{
            page_no=1;
        }
        if(isForce){
            page_no=1;
        }

        // mapKeys comes from the base activity and is shared across requests, so each key is
        // overwritten on every call. Filters not yet known are sent as "-1".
        mapKeys.put("courseType",themeItemId(type));
        mapKeys.put("pubTime",themeItemId(time));
        mapKeys.put("intellSort",themeItemId(sort));
        mapKeys.put("pageNo",String.valueOf(page_no));

        Xutils.Get("http://app.culture.example//mobi/course/getcourselist",mapKeys,new MyCallBack<String>(){

            @Override
            public void onSuccess(String result){
                super.onSuccess(result);
                List<Course>temps= JSONTool.jsonDefaluTranClazzs(result,"courseList",Course.class);
                totalpage=JSONTool.requestJSONfindNameCount(result,"data","totalPage");
                // A non-empty page, or any load-more reply even when empty, shows the list. Only
                // an empty non-pull reply switches to the empty state, without touching the
                // adapter.
                if(isRequestList(temps)||isPull){
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    setModelData(isPull,temps);
                }else{
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                }
            }

            @Override
            public void onError(Throwable ex,boolean isOnCallback){
                super.onError(ex,isOnCallback);
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }

            @Override
            public void onFinished(){
                super.onFinished();
                // onFinished runs after both success and error, so the header or footer animation
                // always stops.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    private void setModelData(boolean isPull,List<Course>temps){
        // Reads as (no adapter and temps non-empty) or a page-1 load; a load-more only appends,
        // even one that answers while a forced reload is still pending. A forced reload that
        // returns nothing never reaches here, so isForce stays set until a forced load returns
        // items.
        if(adapter==null&&isRequestList(temps)||!isPull){
            isForce=false;
            models=temps;
            // The row layout is fixed when the adapter is built, so a mode change needs this
            // rebuild to swap between list rows and grid cells.
            int itemLayout="list".equals(recyeMode)?R.layout.item_course_list:R.layout.item_course_grid;
            adapter=new CommonAdapter<Course>(QXApplication.getContext(),itemLayout,models) {
                @Override
                protected void convert(ViewHolder holder,Course model,int position){
                    holder.setText(R.id.item_title,model.title);
                    holder.setText(R.id.item_address,model.startTime);
                    holder.setText(R.id.item_state,String.valueOf(model.regCount));

                    holder.setImage(R.id.item_img,model.fixImgUrl,OptionImageUtils.getRectRatioAct());

                    // recyeMode is read at bind time. List rows bind the summary as HTML, while
                    // grid cells get padding instead.
                    if("list".equals(recyeMode)){
                        holder.setTextHTMLTwo(R.id.item_summary,model.courseDesc);
                    }else{
                        // Even positions are the left column and odd positions the right. The
                        // outer edges therefore get no side padding, and the two inner paddings
                        // add up to a gap of twice fiveDP between the columns.
                        if(position%2==0){
                            holder.setPadding(R.id.item_linear,0,fiveDP,fiveDP,fiveDP);
                        }else{
                            holder.setPadding(R.id.item_linear,fiveDP,fiveDP,0,fiveDP);
                        }
                    }
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view,RecyclerView.ViewHolder holder,int position){
                    // The position indexes the adapter's data, and the tapped Course is handed to
                    // the detail screen.
                    Object obj=adapter.getDatas().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(),CourseDetailActivity.class,obj);
                }

                @Override
                public boolean onItemLongClick(View view,RecyclerView.ViewHolder holder,int position){
                    return false;
                }
            });
            setRecyeMode();
            recycler.setAdapter(adapter);
        }
        // Appends a further page only when both the existing list and the new page have items. A
        // page-1 load skips this because isPull is false and models was just replaced.
        if(isPull&&isRequestList(models)&&isRequestList(temps)){
            models.addAll(temps);
        }
        // adapter is still null here when no adapter has been built yet, such as after an empty
        // load-more before any items.
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Fetches the filter options and selects the first of each as the default. onFinished runs
     * after success or failure, so the first list request is sent either way, with -1 for any
     * filter that got no options.
     */
    private void initType(){
        Xutils.Get("http://app.culture.example//mobi/course/getcourseselectcondition",mapKeys,new MyCallBack<String>(){

            @Override
            public void onSuccess(String result){
                super.onSuccess(result);
                types=JSONTool.jsonDefaluTranClazzs(result,"courseTypeList",Base.class);
                times=JSONTool.jsonDefaluTranClazzs(result,"dateList",Base.class);
                sorts=JSONTool.jsonDefaluTranClazzs(result,"sortList",Base.class);
                if(isRequestList(types)){
                    type=types.get(0);
                }
                if(isRequestList(times)){
                    time=times.get(0);
                }
                if(isRequestList(sorts)){
                    sort=sorts.get(0);
                }
            }

            @Override
            public void onFinished(){
                super.onFinished();
                getInitNetwork(false);
            }
        });
    }

    PopupWindow popupWindow;
    @Event({R.id.back,R.id.find,R.id.course_one,R.id.course_two,R.id.course_there,R.id.recycler_mode,R.id.linear,R.id.title_layout})
    private void viewOnClick(View v){
        switch(v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.find:
                TransformController.transformControllerModel(QXApplication.getContext(),AppFindActivity.class,new Base(QXApplication.getContext().getString(R.string.course)));
                break;
            case R.id.recycler_mode:
                // Flips the mode, saves it, and forces a page-1 reload so that setModelData
                // rebuilds the adapter with the new row layout.
                recyeMode="list".equals(recyeMode)?"grid":"list";
                SharePrefUtil.saveString("course_recycele_mode",recyeMode);
                isForce=true;
                getInitNetwork(false);
                CommonUtil.setTextViewDrawableDirection(recycler_mode,4
                        ,recyeMode.equals("list")?R.drawable.recycle_list:R.drawable.recycle_grid);
                break;
            case R.id.course_one:
                if(!isRequestList(types)){
                    PromptManager.showToast(R.string.course_county_hint);
                    return;
                }
                // A single popupWindow field serves all three filters, so tapping any filter
                // button while a popup is open only closes it; the next tap opens the new popup.
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                    return;
                }
                popupWindow=PopuRecycle.setPopuThemes(this,v,types,type,new PopuRecycle.OnClickState(){
                    @Override
                    public void OnItemClick(Object model,PopuRecycle.EnumType enumType){
                        Base selected=(Base)model;
                        // Compares by reference, so picking the entry object that is already
                        // selected does not reload.
                        if(type!=selected){
                            type=selected;
                            course_one.setText(type.title);
                            isForce=true;
                            getInitNetwork(false);
                        }
                    }
                });
                break;
            case R.id.course_two:
                if(!isRequestList(times)){
                    PromptManager.showToast(R.string.course_time_hint);
                    return;
                }
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                    return;
                }
                popupWindow=PopuRecycle.setPopuThemes(this,v,times,time,new PopuRecycle.OnClickState(){
                    @Override
                    public void OnItemClick(Object model,PopuRecycle.EnumType enumType){
                        Base selected=(Base)model;
                        if(time!=selected){
                            time=selected;
                            course_two.setText(time.title);
                            isForce=true;
                            getInitNetwork(false);
                        }
                    }
                });
                break;
            case R.id.course_there:
                if(!isRequestList(sorts)){
                    PromptManager.showToast(R.string.course_sort_hint);
                    return;
                }
                if(popupWindow!=null&&popupWindow.isShowing()){
                    popupWindow.dismiss();
                    return;
                }
                popupWindow=PopuRecycle.setPopuThemes(this,v,sorts,sort,new PopuRecycle.OnClickState(){
                    @Override
                    public void OnItemClick(Object model,PopuRecycle.EnumType enumType){
                        Base selected=(Base)model;
                        if(sort!=selected){
                            sort=selected;
                            course_there.setText(sort.title);
                            isForce=true;
                            getInitNetwork(false);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Returns the option id as text, or "-1" when no option is selected.
     */
    private String themeItemId(Base base){
        String id="-1";
        if(base!=null){
            id=String.valueOf(base.id);
        }
        return id;
    }


}
