/*
 * Shows the question-and-answer list for a course, page by page, and lets the user post a question
 * or reply. getInitNetwork requests the course detail with type "2" and a pageNo, and setModelData
 * either builds a new adapter for page 1 or appends a later page to the list the adapter already
 * holds. page_no, totalpage, isForce, models and adapter are shared between these two steps and
 * the pull-to-refresh listener. A floating button and each row's reply button open the posting
 * screen, and a local broadcast after posting reloads page 1.
 */
package phone.qyg.com.qyg.fragment.course.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.text.MessageFormat;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.CourseInterLocuOneActivity;
import phone.qyg.com.qyg.activity.CourseReleaseInterlocuActivity;
import phone.qyg.com.qyg.model.CourseInterTrans;
import phone.qyg.com.qyg.model.CourseInterlocu;
import phone.qyg.com.qyg.utils.AppHttpRequest;

public class InterlocutionFragment extends BaseFragment {

    @ViewInject(R.id.linear)
    RelativeLayout linear;
    BaseViewStateLayout baseView;
    SpringView springview;
    RecyclerView recycler;
    /**
     * Set by pull-to-refresh and by a posted question or answer. It forces page 1 and a fresh
     * adapter, and stays true until setModelData consumes it.
     */
    boolean isForce;
    /**
     * page_no is the page last requested; totalpage is read from data.totalPage of the latest
     * successful response.
     */
    int page_no, totalpage;
    CommonAdapter adapter;
    String courseID;
    /**
     * After a page-1 load this is the same list object the adapter displays, so appending to it
     * grows the visible list.
     */
    List<CourseInterlocu> models;
    /**
     * Registered with each view in initData, unregistered in onDestroyView.
     */
    BroadcastReceiver questionReceiver;

    /**
     * MessageFormat treats the single quotes as quoting, so formatting "Wang" gives <font
     * color=#ff6633>Wang</font> without quotes around the color.
     */
    String NAME_HIGHLIGHT = "<font color='#ff6633'>{0}</font>";

    public static final InterlocutionFragment newInstance(String courseID) {
        InterlocutionFragment fragment = new InterlocutionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseID);
        fragment.courseID = courseID;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onNetChange(int netMobile) {

    }

    @Override
    public View initView(LayoutInflater inflater) {
        View view = View.inflate(QXApplication.getContext(), R.layout.course_interlocu, null);
        x.view().inject(this, view);
        return view;

    }

    @SuppressWarnings("deprecation")
    @Override
    public void initData(Bundle savedInstanceState) {
        // Falls back to the argument bundle when isRequestStr rejects the field, as after
        // re-creation when only the arguments survive.
        if (!isRequestStr(courseID))
            courseID = getArguments().getString("courseId");
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
                layoutVerManager.setOrientation(RecyclerView.VERTICAL);

                recycler.addItemDecoration(new RecyclerViewItemDecoration(0,
                        getResources().getColor(R.color.divider),
                        CommonUtil.dip2px(QXApplication.getContext(), 1f), 0, 0));
                recycler.setLayoutManager(layoutVerManager);
                springview = (SpringView) sucessView.findViewById(R.id.springview);

                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Loads more only while rows exist and pages remain: with page_no 2 and
                        // totalpage 3 it requests page 3; with page_no 3 it shows the toast
                        // instead.
                        if (isRequestList(models) && page_no < totalpage)
                            getInitNetwork(true);
                        else {
                            PromptManager.showToast(R.string.more_no_datas);
                            // No request is made on this path, so the footer has to be stopped
                            // here because no response callback will do it.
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
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
        // The add button is inserted at child index 1, aligned bottom-right and raised 100dp from
        // the bottom edge.
        View addInterlocu = View.inflate(QXApplication.getContext(), R.layout.course_add_interlocu, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = CommonUtil.dip2px(QXApplication.getContext(), 100f);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linear.addView(addInterlocu, 1, params);
        addInterlocu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Integer.valueOf throws NumberFormatException if courseID is not an integer
                // string; this button passes the course id with 1, while the row reply button
                // passes a question id with 2.
                CourseInterTrans trans = new CourseInterTrans(Integer.valueOf(courseID), 1);
                TransformController.transformControllerModel(QXApplication.getContext(), CourseReleaseInterlocuActivity.class, trans);
            }
        });
        // The receiver is registered once per view creation, and onDestroyView unregisters it.
        isSendInter();
    }

    private void isSendInter() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(QXApplication.getContext());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app.qx.course.inter");
        questionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any "app.qx.course.inter" broadcast reloads page 1 into a fresh list.
                isForce = true;
                getInitNetwork(false);
            }
        };
        broadcastManager.registerReceiver(questionReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, each re-created view would add another receiver while the old one kept
        // reloading into a discarded view.
        LocalBroadcastManager.getInstance(QXApplication.getContext()).unregisterReceiver(questionReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Showing the tab reloads page 1 (isPull false), which also rebuilds the adapter in
        // setModelData.
        if (isVisibleToUser)
            getInitNetwork(false);
    }

    private void getInitNetwork(final boolean isPull) {
        // A pull moves one page on, from 2 to 3 for example; any other load starts over at page 1.
        if (isPull)
            page_no++;
        else
            page_no = 1;
        // Only setModelData clears isForce, so after a page-1 load that comes back empty or fails,
        // a later load-more still asks for page 1.
        if (isForce)
            page_no = 1;
        fMapKeys.put("type", "2");
        fMapKeys.put("courseId", courseID);
        // fMapKeys is the shared map from BaseFragment, and each call overwrites these three keys
        // before sending.
        fMapKeys.put("pageNo", String.valueOf(page_no));
        AppHttpRequest.httpRequestDefalut("/mobi/course/getcoursedetail", fMapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // The header and footer animations stop whatever the outcome of the request.
                springview.onFinishFreshAndLoad();
                if (isState && JSONTool.isStatus(result)) {
                    List<CourseInterlocu> temps = JSONTool.jsonDefaluTranClazzs(result, "queList", CourseInterlocu.class);
                    totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                    // An empty page from a load-more still goes through setModelData, so the rows
                    // already shown stay in the success view; an empty page 1 shows the empty
                    // state.
                    if (isRequestList(temps) || isPull) {
                        baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                        baseView.stateView();
                        setModelData(isPull, temps);
                    } else {
                        baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                        baseView.stateView();
                    }
                } else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                    baseView.stateView();
                }
            }
        });
    }

    private void setModelData(boolean isPull, List<CourseInterlocu> temps) {
        // Builds a new adapter on the first non-empty result and on every page-1 load (refresh,
        // posted question, tab shown again). models then points at temps, so later addAll calls
        // grow the same list the adapter holds.
        if ((adapter == null && isRequestList(temps)) || !isPull) {
            // Clearing isForce here ends the forced page-1 mode once a fresh list is in place.
            isForce = false;
            models = temps;
            adapter = new CommonAdapter<CourseInterlocu>(QXApplication.getContext(), R.layout.course_item_interlocu, models) {
                @Override
                protected void convert(ViewHolder holder, final CourseInterlocu model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setText(R.id.item_name, model.user_name);
                    holder.setText(R.id.item_address, model.create_date);
                    // The answer count is formatted into the reply_count resource string through
                    // MessageFormat.
                    holder.setText(R.id.item_reply, MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.reply_count), String.valueOf(model.ansCount)));
                    String content = model.atitle;
                    // The latest-answer preview is built only when atitle passes isRequestStr;
                    // otherwise the line below hides the view.
                    if (isRequestStr(content)) {
                        StringBuffer buffer = new StringBuffer("");
                        String auser_name = model.auser_name;
                        String ansName = model.ans_name;
                        // The preview reads new_interlou, a space, auser_name, a space, then the
                        // answer, e.g. "<new_interlou> Li ok" for user "Li" and answer "ok".
                        String buffStr = buffer.append(QXApplication.getContext().getResources().getString(R.string.new_interlou)).append(" ").
                                append(auser_name).append(" ").append(content).toString();

                        // String.replace wraps every occurrence of ansName in the whole preview,
                        // including any inside the answer text, not just the name.
                        if (isRequestStr(ansName) && auser_name.contains(ansName)) {
                            buffStr = buffStr.replace(ansName, MessageFormat.format(NAME_HIGHLIGHT, ansName));
                        }
                        holder.setTextHTMLTwo(R.id.item_content, buffStr);
                    }
                    holder.setVisible(R.id.item_content, isRequestStr(content));

                    // The reply button passes the question's id with 2, while the floating button
                    // passes the course id with 1.
                    holder.setOnClickListener(R.id.item_my_reply, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            CourseInterTrans trans = new CourseInterTrans(Integer.valueOf(model.id), 2);
                            TransformController.transformControllerModel(QXApplication.getContext(), CourseReleaseInterlocuActivity.class, trans);
                        }
                    });
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The tapped row's model object goes to CourseInterLocuOneActivity as it is.
                    Object obj = adapter.getData().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), CourseInterLocuOneActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            // Attaching a new adapter redraws the list from its first row.
            recycler.setAdapter(adapter);

        }
        // A loaded page is appended only when pulling and both the current and the new list are
        // non-empty.
        if (isPull && isRequestList(models) && isRequestList(temps))
            models.addAll(temps);
        // The adapter is still null when every load so far was a pull that returned nothing.
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

}
