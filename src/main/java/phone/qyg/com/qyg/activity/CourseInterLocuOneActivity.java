/*
 * Shows a question and its first-level answers. The caller passes a Base model, and its id drives
 * a request to /mobi/courseques/getfirstansofquestion. The response fills the header fields and a
 * vertical RecyclerView hosted inside a BaseViewStateLayout, which switches between success, empty
 * and error views. Tapping an answer opens CourseInterLocuTwoActivity with that answer, its
 * relp_id set to the question id. The reply button opens CourseReleaseInterlocuActivity with reply
 * type 2. The request runs again on every onResume, so the list reloads after returning from
 * another screen.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecycleViewDivider;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;

import java.text.MessageFormat;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CourseInterItem;
import phone.qyg.com.qyg.model.CourseInterTrans;
import phone.qyg.com.qyg.model.CourseOnrInterLocu;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.course_inter_one)
public class CourseInterLocuOneActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.name)
    TextView name;
    @ViewInject(R.id.time)
    TextView time;
    @ViewInject(R.id.reply_count)
    TextView reply_count;
    @ViewInject(R.id.send_reply)
    RelativeLayout send_reply;
    BaseViewStateLayout baseView;
    RecyclerView recycler;
    @ViewInject(R.id.linear)
    LinearLayout linear;


    /**
     * Holds the transition model set in initSucessView. Its id is the question id sent with each
     * request and passed to both follow-up screens.
     */
    Base base;
    /**
     * Holds the last parsed response. Each successful request replaces it, and setData reads only
     * this field.
     */
    CourseOnrInterLocu model;

    /**
     * MessageFormat pattern in which {0} becomes the answerer's name, wrapped in a font tag for
     * HTML rendering.
     */
    String NAME_HIGHLIGHT="<font color='#ff6633'>{0}</font>";

    @Override
    public void initViewHandler() {

    }

    @Override
    public void initSucessView() {
        base=(Base)getTransModels();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without a base there is no id to request with, so no state layout is added and the
        // screen keeps only its static layout.
        if(base == null){
            return;
        }
        // The state layout asks obtionView for the success content and obtionData to start
        // loading. obtionData only starts the asynchronous request and returns DELFAUTSTATE; the
        // HTTP callback later sets the success, empty or error state.
        baseView=new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView=View.inflate(QXApplication.getContext(), R.layout.base_recycler,null);
                // recycler is assigned only here, so setModelData switches to the success state
                // before it calls setAdapter on recycler.
                recycler = ((RecyclerView)sucessView.findViewById(R.id.recycler));
                LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
                layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
                // Separates rows with a 5dp gap, converted to pixels by dip2px and drawn in the
                // no_color resource.
                recycler.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL,CommonUtil.dip2px(QXApplication.getContext(),5f), QXApplication.getContext().getResources().getColor(R.color.no_color)));
                recycler.setLayoutManager(layoutVerManager);
                return sucessView;
            }

            @Override
            public Object obtionData() {
                initNetWork();
                return DELFAUTSTATE;
            }
        };
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView,layoutParams);
        x.view().inject(linear);
    }

    private void initNetWork() {
        // mapKeys is the shared parameter map from BaseActivity. put overwrites "id", so repeated
        // requests send one id rather than piling up keys.
        mapKeys.put("id", String.valueOf(base.id));
        AppHttpRequest.httpRequestDefalut("/mobi/courseques/getfirstansofquestion", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if(isState){
                    // If parsing yields null, setData does nothing and the state layout keeps
                    // whatever state it last showed.
                    model=JSONTool.jsonDefaluTranClazz(result,null,CourseOnrInterLocu.class);
                    setData();
                }else{
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                    baseView.stateView();
                }
            }
        });

    }

    private void setData(){
        if(model != null){
            title.setText(setAttributeText(model.title));
            content.setText(setAttributeText(model.content));
            name.setText(setAttributeText(model.user_name));
            time.setText(setAttributeText(model.create_date));
            // reply_count is a MessageFormat pattern. Here ansCount is passed as a String, so 1234
            // shows as "1234" without grouping.
            reply_count.setText(MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.reply_count),setAttributeText(String.valueOf(model.ansCount))));
            // Besides filling the list, this call decides between the success and empty states.
            setModelData(model.ansList);
        }

    }

    private void setModelData(List<CourseInterItem> models) {
        // When isRequestList rejects the answers, the empty view is shown and no adapter is set.
        if(isRequestList(models)){
            baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
            baseView.stateView();

           // Declared final so the click listener below can read the adapter's data list.
           final CommonAdapter adapter=new CommonAdapter<CourseInterItem>(QXApplication.getContext(), R.layout.course_inter_item,models) {
                @Override
                protected void convert(ViewHolder holder, CourseInterItem item, int position) {
                    holder.setText(R.id.item_address,item.create_date);
                    holder.setText(R.id.item_summary,item.content);
                    // Unlike the header, ansCount is passed as a number here. MessageFormat then
                    // applies locale grouping, so 1234 shows as "1,234" in an English locale.
                    holder.setText(R.id.item_count,MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.reply_count),item.ansCount));
                    holder.setImage(R.id.item_img,item.fixImgUrl, OptionImageUtils.getPersonIcon());
                    String ansName=item.ans_name;
                    String userName=item.user_name;
                    if(isRequestStr(ansName)){
                        // replace() wraps every occurrence of the answerer's name in the NAME_HIGHLIGHT font
                        // tag, e.g. "Tom to Ann" with ansName "Ann" becomes "Tom to <font
                        // color='#ff6633'>Ann</font>". setTextHTMLTwo then renders it as HTML.
                        if(userName.contains(ansName)){
                            userName=userName.replace(ansName,MessageFormat.format(NAME_HIGHLIGHT,ansName));
                        }
                    }
                    holder.setTextHTMLTwo(R.id.item_name,userName);
                }
            };

            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The tapped item is used as a Base. Setting relp_id to the question id lets
                    // the second screen send it as the parent when replying.
                    Base obj = (Base)adapter.getDatas().get(position);
                    // This changes the item inside the adapter's own list, not a copy.
                    obj.relp_id = base.id;
                    TransformController.transformControllerModel(QXApplication.getContext(),
                            CourseInterLocuTwoActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Returning false leaves long presses unconsumed.
                    return false;
                }
            });

            recycler.setAdapter(adapter);
        }else {
            baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
            baseView.stateView();
        }
    }

    /**
     * xUtils binds this private method to clicks on both ids.
     */
    @Event({R.id.back,R.id.send_reply})
    private void ViewOnClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.send_reply:
                // Reply type 2 replies to the question itself, whose id base carries from the list,
                // so it works before the question has loaded or when its load failed.
                CourseInterTrans trans=new CourseInterTrans(base.id,2);
                TransformController.transformControllerModel(QXApplication.getContext(), CourseReleaseInterlocuActivity.class,trans);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returning from the reply screen, so newly posted answers
        // appear.
        initNetWork();
    }
}
