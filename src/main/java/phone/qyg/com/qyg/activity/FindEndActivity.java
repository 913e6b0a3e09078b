/*
 * Shows search results for a keyword and category handed in from the previous screen.
 * initSucessView stores the transferred Find, and initData fills the header and adds a state
 * layout whose data hook fires the global-search request. The response is parsed by category id
 * into one flat list of models; for the all-categories id, a head and foot Base item are placed
 * around each section. Tapping a result opens its detail screen, while tapping a footer rewrites
 * find.base.id and searches again. The find field is state shared by initData, the request, the
 * parser and the click handler.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.JSONTool;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.adapter.FindAllAdapter;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.Course;
import phone.qyg.com.qyg.model.Find;
import phone.qyg.com.qyg.model.Venues;

/**
 * 
 * 功能描述:查询
 * 完成标记:none
 */
@ContentView(R.layout.find_end)
public class FindEndActivity extends BaseActivity {
    @ViewInject(R.id.quit)
    TextView quit;
    @ViewInject(R.id.find_edit)
    TextView find_edit;
    @ViewInject(R.id.type)
    TextView type;
    @ViewInject(R.id.linear)
    LinearLayout linear;
    /**
     * Created only in initData when find is present; the request callbacks switch it between the
     * empty, success and error states.
     */
    BaseViewStateLayout baseView;
    /**
     * Assigned only inside obtionView, so it stays null until the state layout inflates its
     * success view.
     */
    RecyclerView recycler;
    @Override
    public void initViewHandler() {
        // Skipped while recycler is still null, because only obtionView assigns it.
        if(recycler!=null){
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler.setLayoutManager(layoutVerManager);
        }

    }

    @Override
    public void initSucessView() {
        // Anything other than a Find leaves find null, and initData then adds no result view at
        // all.
        Object obj=getTransModels();
        if(obj instanceof Find){
            find=(Find) obj;
        }
    }
    Find find;
    @Override
    public void initData(Bundle savedInstanceState) {
        if(find!=null){
            type.setText(find.base.title);
            find_edit.setText(find.key);
            // obtionView inflates the list layout and captures recycler. obtionData only starts
            // the asynchronous request and returns DELFAUTSTATE; the real state is set later by
            // the request callbacks.
            baseView=new BaseViewStateLayout(QXApplication.getContext()) {
                @Override
                public View obtionView() {
                    View sucessView=View.inflate(QXApplication.getContext(), R.layout.base_recycler,null);
                    recycler=(RecyclerView) sucessView.findViewById(R.id.recycler);
                    return sucessView;
                }
                @Override
                public Object obtionData() {
                    getInitNetwork();
                    return DELFAUTSTATE;
                }
            };
            ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.
                    MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            linear.addView(baseView,layoutParams);
            // Runs xUtils view injection over the container once the state layout has been
            // attached to it.
            x.view().inject(linear);
        }
    }
    /**
     * 网络请求
     */
    private void getInitNetwork() {
        // mapKeys is reused on every call, so these puts overwrite the previous values. A footer
        // click therefore resends the same keyword with the new category id.
        mapKeys.put("type", String.valueOf(find.base.id));
        mapKeys.put("content",find.key);
        Xutils.Get("http://app.culture.example//mobi/globalsearch",mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                final List<Object> temps=resultChangsList(result);//这里兼容三种需求,已经解析完数据实体为一种
                // When isRequestList rejects the parsed list, the empty state is shown and no
                // adapter is set.
                if(!isRequestList(temps)){
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                    baseView.stateView();
                }else{
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                    baseView.stateView();
                    // A new adapter is built on every successful response, so a repeated search
                    // replaces the whole list rather than appending to it.
                    setModelData(temps);
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // Any request failure shows the error state and leaves the previous adapter in
                // place.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }
        });
    }
    /**
     * 设置适配器
     * @param models
     */
    private void setModelData(List<Object> models){
        final FindAllAdapter adapter=new FindAllAdapter(QXApplication.getContext(),models);
        recycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                SystemPrintl.systemPrintl("我在点击item-----FInd");
                // position indexes the adapter's own data list, which is the list built by
                // resultChangsList, headers and footers included.
                Object obj=adapter.getDatas().get(position);
                if(obj instanceof Course){
                    TransformController.transformControllerModel(QXApplication.getContext(),CourseDetailActivity.class,obj);
                }else if(obj instanceof Venues){
                    TransformController.transformControllerModel(QXApplication.getContext(),VenuesDetailActivity.class,obj);
                }else if(obj instanceof Activity){
                    TransformController.transformControllerModel(QXApplication.getContext(),ActivityDetailActivity.class,obj);
                }else if(obj instanceof Base){
                    Base base=(Base)obj;
                    int more=base.type;
                    // Type 2 marks a footer built by resultChangsList. Header items (type 1) fall
                    // through with no action. A footer is recognised by matching its title against
                    // the same string resources used to create it.
                    if(more==2){//更多
                        String title=base.title;
                        Base findBase=find.base;
                        if(QXApplication.getContext().getString(R.string.find_end_act_more).equals(title)){//更多活动
                            // This changes find.base itself, so the next parse takes the
                            // single-category branch. For example, tapping the activities footer
                            // sets id 1, relabels the header, and shows only the actList entries
                            // from the new response.
                            findBase.id=1;
                            type.setText(R.string.act);
                            getInitNetwork();
                        }else if(QXApplication.getContext().getString(R.string.find_end_venue_more).equals(title)){//更多场馆
                            findBase.id=0;
                            type.setText(R.string.venue);
                            getInitNetwork();
                        }else if(QXApplication.getContext().getString(R.string.find_end_course_more).equals(title)){//更多课程
                            findBase.id=2;
                            type.setText(R.string.course);
                            getInitNetwork();
                        }
                    }
                }
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }
    /**
     * 解析所有找到相关信息列表数据
     * @param result
     * @return
     */
    private List<Object> resultChangsList(String result){
        // Id 0 reads venueList, 1 reads actList, 2 reads courseList, and 9 reads all three. Any
        // other id returns an empty list, which the caller shows as the empty state.
        List<Object> temps=new ArrayList<>();
        Base base=find.base;
        int typeId=base.id;
        if(typeId==0){//场馆
            List<Venues> venuess= JSONTool.jsonDefaluTranClazzs(result, "venueList", Venues.class);
            if(isRequestList(venuess)){
                temps.addAll(venuess);
            }
        }else if(typeId==1){//活动
            List<phone.qyg.com.qyg.model.Activity> acts=JSONTool.jsonDefaluTranClazzs(result, "actList", phone.qyg.com.qyg.model.Activity.class);
            if(isRequestList(acts)){
                temps.addAll(acts);
            }
        }else if(typeId==2){//课程
            List<Course> courses=JSONTool.jsonDefaluTranClazzs(result, "courseList", Course.class);
            if(isRequestList(courses)){
                temps.addAll(courses);
            }
        }else if(typeId==9){//查询所有
            //解析出所有数据,并且分辨带出头部和尾部
            List<phone.qyg.com.qyg.model.Activity> acts=JSONTool.jsonDefaluTranClazzs(result, "actList", phone.qyg.com.qyg.model.Activity.class);//活动
            List<Venues> venuess=JSONTool.jsonDefaluTranClazzs(result, "venueList", Venues.class);//场馆
            List<Course> courses=JSONTool.jsonDefaluTranClazzs(result, "courseList", Course.class);//课程
            // For example, with actCount 5 and three activities returned, the list gets
            // Base(1,5,head), the three activities, then Base(2,5,more). With actCount 3, no
            // footer is added, because only a count above 3 gets one.
            if(isRequestList(acts)){
                // The section total is read from data.actCount rather than from the list size, so
                // a header can show more items than the list holds.
                int actCount=JSONTool.requestJSONfindNameCount(result, "data", "actCount");
                Base actHeadBase=new Base(1,actCount,QXApplication.getContext().getString(R.string.find_head_act));
                temps.add(actHeadBase);
                temps.addAll(acts);
                if(actCount>3){
                    Base actFootBase=new Base(2,actCount,QXApplication.getContext().getString(R.string.find_end_act_more));
                    temps.add(actFootBase);
                }
            }
            // Sections are always appended in the order activities, venues, courses. A section
            // whose list fails isRequestList adds neither its header nor its footer.
            if(isRequestList(venuess)){
                int venueCount=JSONTool.requestJSONfindNameCount(result, "data", "venueCount");
                Base venueHeadBase=new Base(1,venueCount,QXApplication.getContext().getString(R.string.find_head_venue));
                temps.add(venueHeadBase);
                temps.addAll(venuess);
                if(venueCount>3){
                    Base venueFootBase=new Base(2,venueCount,QXApplication.getContext().getString(R.string.find_end_venue_more));
                    temps.add(venueFootBase);
                }
            }
            if(isRequestList(courses)){
                int courseCount=JSONTool.requestJSONfindNameCount(result, "data", "courseCount");
                Base courseHeadBase=new Base(1,courseCount,QXApplication.getContext().getString(R.string.find_head_course));
                temps.add(courseHeadBase);
                temps.addAll(courses);
                if(courseCount>3){
                    Base courseFootBase=new Base(2,courseCount,QXApplication.getContext().getString(R.string.find_end_course_more));
                    temps.add(courseFootBase);
                }
            }
        }
        return temps;
    }
    /**
     * 控件点击事件
     *
     * @param v
     */
    @Event({R.id.quit,R.id.find_edit})
    private void viewOnClick(View v) {
        // Both the close label and the keyword field simply finish this screen; tapping the
        // keyword returns to the previous screen instead of editing it here.
        switch (v.getId()) {
            case R.id.quit://关闭搜索
            case R.id.find_edit:
                FindEndActivity.this.finish();
                break;
        }
    }
}
