/*
 * Shows a course's notes as a paged list with pull-to-refresh, load-more, an add-note button, tap
 * to open a note and long-press to delete one. Every load goes through getInitNetwork, which picks
 * the page, posts it to the course detail endpoint and passes the parsed rows to setModelData,
 * which either rebuilds the adapter or appends to models. The refresh, load-more, broadcast,
 * visibility and delete paths all share page_no, totalpage, isForce, models and adapter, and
 * isForce makes any of them restart at page 1. initData creates baseView, whose view hook creates
 * the springview and recycler that the response handler uses.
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
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.CourseReleaseNoteActivity;
import phone.qyg.com.qyg.model.CourseInterTrans;
import phone.qyg.com.qyg.model.CourseNote;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;

public class NoteFragment extends BaseFragment {
    BaseViewStateLayout baseView;
    RecyclerView recycler;
    SpringView springview;
    /**
     * Null until the first load that returns rows; after that it exists, and every page-1 load
     * replaces it.
     */
    CommonAdapter adapter;
    /**
     * Rows currently listed: a page-1 load replaces this list, and a pull that returns rows
     * appends to it.
     */
    List<CourseNote> models;
    /**
     * This fragment's course, set by newInstance; the same value is also put into the arguments
     * Bundle, which restores it when the system re-creates the fragment.
     */
    private String courseID;
    /**
     * totalpage comes from data.totalPage in the last good response; page_no is the page last
     * requested, and load-more compares the two.
     */
    int totalpage, page_no;
    /**
     * Set by refresh, by a successful delete and by a saved note; the next load then restarts at
     * page 1 and rebuilds the adapter. setModelData clears it.
     */
    boolean isForce;
    @ViewInject(R.id.linear)
    RelativeLayout linear;
    /**
     * Registered with each view in initData, unregistered in onDestroyView.
     */
    BroadcastReceiver noteReceiver;

    /**
     * The "courseId" key written here must match the key that initData reads back.
     */
    public static final NoteFragment newInstance(String courseID) {
        NoteFragment fragment = new NoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("courseId", courseID);
        fragment.courseID = courseID;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View initView(LayoutInflater inflater) {
        // Injection fills @ViewInject fields such as linear, which initData then adds views to.
        View view = View.inflate(QXApplication.getContext(), R.layout.course_interlocu, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle bundle) {
        // When isRequestStr rejects the field, the id is read from the Bundle that newInstance
        // wrote.
        if (!isRequestStr(courseID)) {
            courseID = getArguments().getString("courseId");
        }
        // obtionView builds the success view and also creates recycler and springview, which the
        // load callbacks use.
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
                layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
                // Draws a 1dp divider in the divider color between rows; dip2px converts the dp
                // value to pixels for this screen.
                recycler.addItemDecoration(new RecyclerViewItemDecoration(0, getResources().getColor(R.color.divider), CommonUtil.dip2px(QXApplication.getContext(), 1), 0, 0));
                recycler.setLayoutManager(layoutVerManager);
                springview = (SpringView) sucessView.findViewById(R.id.springview);
                springview.setListener(new SpringView.OnFreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh always starts again from page 1 and rebuilds the adapter.
                        isForce = true;
                        getInitNetwork(false);
                    }

                    @Override
                    public void onLoadmore() {
                        // Loads more only while rows are shown and pages remain; for example, with
                        // totalpage 3 and page_no 3 it shows the toast and stops the spinner
                        // itself, because no request will do it.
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

            @Override
            public Object obtionData() {
                return DELFAUTSTATE;
            }
        };
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // baseView fills linear at full width and height.
        linear.addView(baseView, layoutParams);
        x.view().inject(linear);
        TextView addNote = (TextView) View.inflate(QXApplication.getContext(), R.layout.course_add_interlocu, null);
        CommonUtil.setTextViewDrawableDirection(addNote, 4, R.drawable.detail_add_note);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the add button at the bottom-right corner, raised 100dp above the bottom edge.
        params.bottomMargin = CommonUtil.dip2px(QXApplication.getContext(), 100);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        linear.addView(addNote, 1, params);
        addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // courseID must parse as an int, or Integer.valueOf throws NumberFormatException;
                // type 0 goes to the release screen with it.
                CourseInterTrans trans = new CourseInterTrans(Integer.valueOf(courseID), 0);
                TransformController.transformControllerModel(QXApplication.getContext(), CourseReleaseNoteActivity.class, trans);
            }
        });

        isSendNote();
    }

    // Reloads the note list when a note broadcast arrives
    private void isSendNote() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(QXApplication.getContext());
        IntentFilter intentFilter = new IntentFilter();
        // Only local broadcasts with exactly this action reach the receiver.
        intentFilter.addAction("app.qx.course.note");
        noteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A note broadcast forces page 1, so the list is rebuilt from the server.
                isForce = true;
                getInitNetwork(false);
            }
        };
        broadcastManager.registerReceiver(noteReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in isSendNote, so a destroyed view's receiver no longer
        // triggers loads.
        LocalBroadcastManager.getInstance(QXApplication.getContext()).unregisterReceiver(noteReceiver);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it reloads page 1, which also rebuilds the adapter.
        if (isVisibleToUser) {
            getInitNetwork(false);
        }
    }

    private void getInitNetwork(final boolean isPull) {
        // For example, after page 2 a pull requests page 3, and any other call requests page 1.
        if (isPull)
            page_no++;
        else
            page_no = 1;
        // A pending forced reload overrides the increment, so even a pull asks for page 1.
        if (isForce) page_no = 1;
        // fMapKeys is the inherited parameter map; each call overwrites these three keys, so no
        // stale page number is left in it.
        fMapKeys.put("type", "3");
        fMapKeys.put("courseId", courseID);
        fMapKeys.put("pageNo", String.valueOf(page_no));
        AppHttpRequest.httpRequestDefalut("/mobi/course/getcoursedetail", fMapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // Stops the refresh or load-more spinner first, whatever the outcome.
                springview.onFinishFreshAndLoad();
                if (isState && JSONTool.isStatus(result)) {
                    // Rows come from the noteList array, and the page count from data.totalPage.
                    List<CourseNote> temps = JSONTool.jsonDefaluTranClazzs(result, "noteList", CourseNote.class);
                    totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                    // A pull that returns no rows still counts as success, so the rows already
                    // listed stay on screen; only a page-1 load with no rows shows the empty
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
                    // A failed request or a bad status in the response shows the error state.
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                    baseView.stateView();
                }
            }
        });
    }

    /**
     * Builds a new adapter on the first non-empty load and on every page-1 load. Otherwise, on a
     * pull, adds the new page to models.
     */
    private void setModelData(boolean isPull, List<CourseNote> temps) {
        // && binds tighter than ||, so a page-1 load alone rebuilds the adapter; it comes here
        // only with rows.
        if (adapter == null && isRequestList(temps) || !isPull) {
            // The forced reload is now done, so later pulls count up from page 1 again.
            isForce = false;
            // Earlier pages are dropped here, because a rebuild starts the list over from this
            // response's rows.
            models = temps;
            adapter = new CommonAdapter<CourseNote>(QXApplication.getContext(), R.layout.course_item_note, models) {
                @Override
                protected void convert(ViewHolder holder, final CourseNote note, int i) {
                    holder.setText(R.id.item_address, note.create_date);
                    holder.setText(R.id.item_title, note.title);
                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                    // Tapping a row opens the release screen with that row's note.
                    CourseNote obj = (CourseNote) adapter.getData().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), CourseReleaseNoteActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder viewHolder, int position) {
                    final CourseNote itemNote = (CourseNote) adapter.getData().get(position);
                    // The popup is anchored to linear and hands back the pressed position along
                    // with the user's choice.
                    PopuDelete.showPopuWinDeleteCourse(linear, new Delete(QXApplication.getContext().getResources().getString(R.string.note_detele_title), ""), R.layout.popu_detele, position, new PopuDelete.DeleteState() {
                        @Override
                        public void state(boolean isSucess, int position) {
                            if (isSucess) {
                                Map<String, String> mapKeys = new HashMap<String, String>();
                                // The server deletes the note by its id, sent as a string.
                                mapKeys.put("id", String.valueOf(itemNote.id));
                                AppHttpRequest.appQuitState("/mobi/coursenote/deletecoursenote", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                                    @Override
                                    public void onAppHttpState(boolean isState, String result) {
                                        // Only a successful delete shows the toast and forces a
                                        // page-1 reload; on failure the list is left as it was.
                                        if (isState) {
                                            PromptManager.showToast(R.string.note_detele_sucess);
                                            isForce = true;
                                            getInitNetwork(false);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    // Returns true to report the long press as handled.
                    return true;
                }
            });
            recycler.setAdapter(adapter);
        }
        // A pull appends only when rows are already listed and the new page has rows, so an empty
        // page leaves models unchanged.
        if (isPull && isRequestList(models) && isRequestList(temps))
            models.addAll(temps);
        // Runs after both the rebuild and the append paths, whenever an adapter exists.
        if (this.adapter != null)
            this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onNetChange(int netMobile) {

    }

}
