/*
 * Fills the course introduction tab with the title, registration count, start time, video count,
 * lecturer and detail text. initData requests the course detail with type "0" once per view
 * creation and passes the parsed CourseDetail to setData, which writes each field into its
 * TextView. Unlike the other two tabs it does not reload when shown, and a failed request leaves
 * the views as the layout defines them.
 */
package phone.qyg.com.qyg.fragment.course.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;

import java.text.MessageFormat;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.CourseDetail;
import phone.qyg.com.qyg.utils.AppHttpRequest;

public class IntroduceFragment extends BaseFragment {
    /**
     * This fragment's course, set by newInstance; the argument bundle holds a copy that restores
     * it when the system re-creates the fragment.
     */
    String courseID;

    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.regis_count)
    TextView regis_count;
    @ViewInject(R.id.release_time)
    TextView release_time;
    @ViewInject(R.id.video_count)
    TextView video_count;

    @ViewInject(R.id.introduce)
    TextView introduce;
    @ViewInject(R.id.course_introduce_content)
    TextView course_introduce_content;


    /**
     * The "courseId" key written here is the one initData reads back from the arguments.
     */
    public static final IntroduceFragment newInstance(String courseID) {
        IntroduceFragment fragment = new IntroduceFragment();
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
        View view = View.inflate(QXApplication.getContext(), R.layout.course_introduce, null);
        x.view().inject(this, view);
        return view;

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Falls back to the argument bundle when isRequestStr rejects the field, as after
        // re-creation when only the arguments survive.
        if (!isRequestStr(courseID))
            courseID = getArguments().getString("courseId");
        // The request is made here, not on visibility, so the introduction loads once for each
        // created view.
        fMapKeys.put("type", "0");
        fMapKeys.put("courseId", courseID);
        AppHttpRequest.httpRequestDefalut("/mobi/course/getcoursedetail", fMapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // A failed request or a failing status shows nothing new; there is no error view
                // on this tab.
                if (isState && JSONTool.isStatus(result)) {
                    CourseDetail courseDetail = JSONTool.jsonDefaluTranClazz(result, null, CourseDetail.class);
                    setData(courseDetail);
                }
            }
        });
    }

    private void setData(CourseDetail model) {
        if (model != null) {
            title.setText(setAttributeText(model.title));
            // Each count and the start time are put into the {0} slot of a resource pattern
            // through MessageFormat.
            regis_count.setText(MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.regis_count_key), setAttributeText(Integer.valueOf(model.regCount))));
            release_time.setText(MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.release_key), setAttributeText(model.startTime)));
            video_count.setText(MessageFormat.format(QXApplication.getContext().getResources().getString(R.string.video_count), setAttributeText(String.valueOf(model.videoCount))));
            // The lecturer value goes into the view named introduce, and detailContent into
            // course_introduce_content.
            CommonUtil.textViewSetText(introduce, setAttributeText(model.lecturer));
            CommonUtil.textViewSetText(course_introduce_content, setAttributeText(model.detailContent));
        }
    }

}
