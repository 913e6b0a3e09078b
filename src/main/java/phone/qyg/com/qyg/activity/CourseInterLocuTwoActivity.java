/*
 * Shows the second-level replies under one answer. The passed Base is the answer tapped on the
 * first-level screen, with relp_id already set to the question id. Its id is sent to
 * /mobi/courseques/getsecondansofquestion, and the "ansList" array of the response fills a
 * RecyclerView inside a BaseViewStateLayout. Rows are not clickable. The reply button opens
 * CourseReleaseInterlocuActivity with reply type 3. The request reruns on every onResume.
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
import com.app.adapter.recycler.RecycleViewDivider;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.SystemPrintl;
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
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.course_inter_two)
public class CourseInterLocuTwoActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    BaseViewStateLayout baseView;
    RecyclerView recycler;
    @ViewInject(R.id.send_reply)
    RelativeLayout send_reply;
    @ViewInject(R.id.linear)
    LinearLayout linear;
    /**
     * Holds the answer model passed from CourseInterLocuOneActivity. id is the answer id and
     * relp_id is the question id set there.
     */
    Base base;

    String NAME_HIGHLIGHT="<font color='#ff6633'>{0}</font>";

    @Override
    public void initViewHandler() {

    }

    @Override
    public void initSucessView() {
        base=(Base) getTransModels();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Without a base nothing is requested and no state layout is added.
        if(base == null){
            return;
        }
        baseView=new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView=View.inflate(QXApplication.getContext(), R.layout.base_recycler,null);
                recycler = ((RecyclerView)sucessView.findViewById(R.id.recycler));
                LinearLayoutManager layoutVerManager=new LinearLayoutManager(QXApplication.getContext());
                layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
                recycler.addItemDecoration(new RecycleViewDivider(mContext, LinearLayoutManager.HORIZONTAL,CommonUtil.dip2px(QXApplication.getContext(),5f), QXApplication.getContext().getResources().getColor(R.color.no_color)));
                recycler.setLayoutManager(layoutVerManager);
                return sucessView;
            }

            @Override
            public Object obtionData() {
                // Starts the request and leaves the default state. The callback sets success,
                // empty or error.
                initNetWork();
                return DELFAUTSTATE;
            }
        };
        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView,layoutParams);
        x.view().inject(linear);
    }

    private void initNetWork() {
        // Overwrites the shared "id" entry in mapKeys with the answer id.
        mapKeys.put("id", String.valueOf(base.id));
        AppHttpRequest.httpRequestDefalut("/mobi/courseques/getsecondansofquestion", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if (isState) {
                    // Only the "ansList" field of the response is parsed. The answer's own header
                    // fields are not shown on this screen.
                    List<CourseInterItem> models = JSONTool.jsonDefaluTranClazzs(result, "ansList", CourseInterItem.class);
                    setModelData(models);
                } else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                    baseView.stateView();
                }
            }
        });
    }

    private void setModelData(List<CourseInterItem> models) {
        // When isRequestList rejects the replies, the empty view replaces the list.
        if(isRequestList(models)){
            baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
            baseView.stateView();

            CommonAdapter<CourseInterItem> adapter=new CommonAdapter<CourseInterItem>(QXApplication.getContext(), R.layout.course_inter_item,models) {
                @Override
                protected void convert(ViewHolder holder, CourseInterItem item, int position) {
                    // Shows dateDiff where the first-level list shows create_date.
                    holder.setText(R.id.item_address,item.dateDiff);
                    holder.setText(R.id.item_summary,item.content);
                    // The per-row reply count is hidden, since these rows open no further level.
                    holder.setVisible(R.id.item_count,false);
                    holder.setImage(R.id.item_img,item.fixImgUrl, OptionImageUtils.getPersonIcon());
                    String ansName=item.ans_name;
                    String userName=item.user_name;
                    // As on the first-level screen, each occurrence of the answerer's name inside
                    // user_name is wrapped in NAME_HIGHLIGHT before the text is rendered as HTML.
                    if(isRequestStr(ansName)){
                        if(userName.contains(ansName)){
                            userName=userName.replace(ansName,MessageFormat.format(NAME_HIGHLIGHT,ansName));
                        }
                    }
                    holder.setTextHTMLTwo(R.id.item_name,userName);
                }
            };

            // recycler exists here because the success state was set just above.
            recycler.setAdapter(adapter);
        }else {
            baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
            baseView.stateView();
        }
    }

    @Event({R.id.back,R.id.send_reply})
    private void ViewOnClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.send_reply:
                // Logs ans_user_type before it is passed on.
                SystemPrintl.systemPrintl("二级回复类型是---->>>"+base.ans_user_type);
                // Reply type 3 sends the question id (relp_id), the answer id, the answer's
                // user_id and its ans_user_type, so the new reply is attached under this answer.
                CourseInterTrans trans=new CourseInterTrans(base.relp_id,base.id,base.user_id,
                        base.ans_user_type,3);
                TransformController.transformControllerModel(QXApplication.getContext(), CourseReleaseInterlocuActivity.class,trans);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads on every resume, so a reply posted from the release screen appears on return.
        initNetWork();
    }
}
