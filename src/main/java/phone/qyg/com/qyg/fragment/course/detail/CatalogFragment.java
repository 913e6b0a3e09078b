/*
 * Shows a course's video catalogue as a vertical list and tracks which video the user has picked.
 * Each time the tab becomes visible it requests the course detail with type "1" and turns its
 * videoList into rows, while baseView switches between success, empty and error views. Tapping a
 * different video moves the red highlight to it, broadcasts the video as JSON to local receivers,
 * and, for a video not yet studied, posts a study record and then shows it as studied.
 * selectedVideo and the adapter's list hold the selection state between taps.
 */
package phone.qyg.com.qyg.fragment.course.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.JSONTool;
import com.app.view.BaseViewStateLayout;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.CourseDetail;
import phone.qyg.com.qyg.model.CourseVideo;
import phone.qyg.com.qyg.utils.AppHttpRequest;

public class CatalogFragment extends BaseFragment {

    @ViewInject(R.id.linear)
    LinearLayout linear;
    BaseViewStateLayout baseView;
    RecyclerView recycler;

    /**
     * This fragment's course, set by newInstance; the argument bundle keeps a copy that restores it
     * when the system re-creates the fragment.
     */
    private String courseID;
    /**
     * The last tapped video, compared by reference with the tapped row, so tapping the highlighted
     * row again does nothing.
     */
    CourseVideo selectedVideo;

    /**
     * The "courseId" key written here is the one initData reads back from the arguments.
     */
    public static final CatalogFragment newInstance(String courseID) {
        CatalogFragment fragment = new CatalogFragment();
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
        // Inflating with a null root means the layout's own root layout params are not applied
        // against a parent.
        View view = View.inflate(QXApplication.getContext(), R.layout.course_video, null);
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

        // recycler is assigned only inside obtionView, so setData can attach an adapter only after
        // baseView has built its success view.
        baseView = new BaseViewStateLayout(QXApplication.getContext()) {
            @Override
            public View obtionView() {
                View sucessView = View.inflate(QXApplication.getContext(), R.layout.base_recycler, null);
                recycler = (RecyclerView) sucessView.findViewById(R.id.recycler);
                LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
                layoutVerManager.setOrientation(RecyclerView.VERTICAL);
                recycler.setLayoutManager(layoutVerManager);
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
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Every time the tab is shown the catalogue is fetched again, and setData builds a new
        // adapter from fresh objects.
        if (isVisibleToUser)
            getInitNetWork();
    }

    private void getInitNetWork() {
        // IntroduceFragment calls this endpoint with type "0" and InterlocutionFragment with "2";
        // here the response is parsed as a CourseDetail.
        fMapKeys.put("type", "1");
        fMapKeys.put("courseId", courseID);
        AppHttpRequest.httpRequestDefalut("/mobi/course/getcoursedetail", fMapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // A failed request and a response whose status check fails both end in the error
                // state.
                if (isState && JSONTool.isStatus(result)) {
                    CourseDetail courseDetail = JSONTool.jsonDefaluTranClazz(result, null, CourseDetail.class);
                    setData(courseDetail);
                } else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                    baseView.stateView();
                }
            }
        });
    }

    private void setData(CourseDetail model) {
        // A null model leaves baseView in whatever state it already shows.
        if (model != null) {
            final List<CourseVideo> videos = model.videoList;
            if (isRequestList(videos)) {
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                baseView.stateView();
                final CommonAdapter adapter = new CommonAdapter<CourseVideo>(QXApplication.getContext(), R.layout.course_item_video, videos) {
                    @Override
                    protected void convert(ViewHolder holder, CourseVideo model, int position) {
                        // Rows alternate by index: positions 0, 2, 4 are white and 1, 3, 5 are
                        // shallow_white.
                        holder.setBackgroundRes(R.id.item_layout, position % 2 == 0 ? R.color.white : R.color.shallow_white);
                        holder.setText(R.id.item_title, setAttributeText(model.title));
                        // isStud == 1 picks the selected icon; type == 1 marks the currently
                        // chosen video and turns its title red.
                        holder.setTextDrawableLeft(R.id.item_select, model.isStud == 1 ? R.drawable.course_video_select : R.drawable.course_video_normal);
                        holder.setTextColorRes(R.id.item_title, model.type == 1 ? R.color.third_red : R.color.black);
                    }
                };
                adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                        Object obj = adapter.getData().get(position);
                        if (obj instanceof CourseVideo) {
                            final CourseVideo itemVideo = (CourseVideo) obj;
                            // After a reload the rows are new objects, so the old reference
                            // matches none of them and the first tap selects normally.
                            if (selectedVideo != itemVideo) {
                                // type is reused as the highlight flag: the new video gets 1 and
                                // the previous one 0, so one row at most shows red after the
                                // redraw.
                                itemVideo.type = 1;
                                if(selectedVideo!=null)
                                    selectedVideo.type = 0;
                                selectedVideo = itemVideo;
                                adapter.notifyDataSetChanged();
                                // Receivers for "app.qx.course" get the whole video serialized
                                // with fastjson under the extra "intent_key".
                                Intent intent = new Intent("app.qx.course");
                                intent.putExtra("intent_key", JSON.toJSONString(itemVideo));
                                LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
                                // A record is posted only for unstudied videos; if it fails,
                                // isStud stays unchanged and the next tap on this video after
                                // another one retries.
                                if (itemVideo.isStud != 1) {
                                    AppHttpRequest.addCourseRecord(itemVideo.id, courseID, new AppHttpRequest.OnAppHttpListener() {
                                        @Override
                                        public void onAppHttpState(boolean isState, String result) {
                                            if (isState) {
                                                // Flipping isStud and redrawing switches the row's
                                                // icon to course_video_select without another
                                                // request.
                                                itemVideo.isStud= 1;
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }

                            }
                        }
                    }

                    @Override
                    public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                        return false;
                    }
                });
                recycler.setAdapter(adapter);

            } else {
                // A successful response with an empty or unusable videoList shows the empty state
                // instead of a list.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
                baseView.stateView();
            }
        }
    }
}
