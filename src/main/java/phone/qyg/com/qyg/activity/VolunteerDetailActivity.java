/*
 * Shows one volunteer's or talent's profile. It reads volunteer_id and type from the launching
 * intent and requests the detail once from initData. mHandler fills the head image and text fields
 * from the parsed bean. Failures only show a network-error toast and leave the fields as laid out.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import java.util.HashMap;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.VolunteerBean;

/**
 * 志愿者 / 群文人才详情
 */
@ContentView(R.layout.activity_volunteer_detail)
public class VolunteerDetailActivity extends BaseActivity {
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.iv_head)
    ImageView iv_head;
    @ViewInject(R.id.tv_name)
    TextView tv_name;
    @ViewInject(R.id.tv_political)
    TextView tv_political;
    @ViewInject(R.id.tv_province)
    TextView tv_province;
    @ViewInject(R.id.tv_content)
    TextView tv_content;
    @ViewInject(R.id.tv_sex)
    TextView tv_sex;
    /**
     * Set in initSucessView and sent by getData, so initSucessView must have run before initData;
     * if the extra is missing the request carries the text "null".
     */
    String volunteer_id;
    int type = 0;
    @Override
    public void initSucessView() {
        volunteer_id = getIntent().getStringExtra("volunteer_id");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // type changes only the title; the detail request does not send it.
        type
                = getIntent().getIntExtra("type",0);
        if(type==0){
            back.setText("志愿者");
        }else {
            back.setText("群文人才");
        }
        getData();


    }

    @Override
    public void initViewHandler() {

    }

    @Event({R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }


    /**
     * 详情网络请求
     */
    private void getData() {
        HashMap<String, String> fMapKeys = new HashMap<String, String>();
        if (CommonUtil.isNetWork()) {
            fMapKeys.put("volunteer_id", "" + volunteer_id);

            Xutils.Get("http://app.example//mobi/volunteer/volunteer_detail", fMapKeys, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    VolunteerBean volunteer = JSONTool.jsonDefaluTranClazz(result,
                            null, VolunteerBean.class);

                    // The bean is handed to mHandler so the views are set on the thread that
                    // created the handler, the one that built this activity.
                    Message message = new Message();
                    message.obj = volunteer;
                    message.what = 0;
                    mHandler.sendMessage(message);

                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    PromptManager.showToast(R.string.network_error);
                }
            });
        } else {
            PromptManager.showToast(R.string.network_error);
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            VolunteerBean volunteer = (VolunteerBean) msg.obj;
            switch (msg.what) {
                case 0:
                    // A null bean gets the same toast as a failed request, and no field is
                    // changed.
                    if (volunteer != null) {
                        setImgPath(volunteer.photo, iv_head, OptionImageUtils.getRectRatioAct());
                        tv_name.setText(volunteer.name);
                        tv_sex.setText(volunteer.sex);
                        // political, province and content are turned into text by concatenation,
                        // so a null one shows as the word "null" rather than an empty view.
                        tv_political.setText(""+volunteer.political);
                        tv_province.setText(""+volunteer.province);
                        tv_content.setText(""+volunteer.content);

                    } else {
                        PromptManager.showToast(R.string.network_error);
                        return;
                    }

                    break;

                default:
                    break;
            }
        }

        ;
    };


}
