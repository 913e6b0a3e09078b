/*
 * Builds the "my" tab: initView inflates fragment_my and injects the annotated views, then
 * initData loads app info, fills the user header from the stored user JSON and registers a local
 * receiver so an app.qx.login broadcast refreshes that header. All clicks on the annotated rows
 * arrive in viewOnClick, which opens the matching activity when the stored user string passes
 * isRequestStr and otherwise sends the tap to LoginActivity. Settings, about and update work
 * either way. onDestroy removes the receiver registered in initData.
 */
package phone.qyg.com.qyg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.activity.LoginActivity;
import phone.qyg.com.qyg.activity.MsgActivity;
import phone.qyg.com.qyg.activity.MyCollectListActivity;
import phone.qyg.com.qyg.activity.MyCourseListActivity;
import phone.qyg.com.qyg.activity.MyNoteListActivity;
import phone.qyg.com.qyg.activity.OpinionActivity;
import phone.qyg.com.qyg.activity.SettingActivity;
import phone.qyg.com.qyg.activity.UpdateInfoActivity;
import phone.qyg.com.qyg.model.About;
import phone.qyg.com.qyg.model.UserInfo;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.AppUpdateUtil;

/**
 * 主要“我的”界面模块
 */
public class MyFragment extends BaseFragment {
    /**
     * JSON text of app information, read from the app_info preference and replaced by the server
     * reply when the stored value fails isRequestStr; the about row reads its aboutUs key.
     */
    String appInfo;

    @ViewInject(R.id.ll_user)
    LinearLayout ll_user;

    @ViewInject(R.id.course_rela)
    LinearLayout course_rela;

    @ViewInject(R.id.collect_rela)
    LinearLayout collect_rela;

    @ViewInject(R.id.notes_rela)
    LinearLayout notes_rela;

    @ViewInject(R.id.history_rela)
    LinearLayout history_rela;

    @ViewInject(R.id.opinion_rela)
    LinearLayout opinion_rela;

    @ViewInject(R.id.about_rela)
    LinearLayout about_rela;

    @ViewInject(R.id.update_rela)
    LinearLayout update_rela;

    @ViewInject(R.id.iv_head)
    CircleImageView iv_head;

    @ViewInject(R.id.tv_name)
    TextView tv_name;

    @ViewInject(R.id.subscribe_count)
    TextView subscribe_count;

    @ViewInject(R.id.course_count)
    TextView course_count;

    @ViewInject(R.id.setting)
    TextView setting;

    @Override
    public View initView(LayoutInflater inflater) {
        // The inflater argument is not used; the layout is inflated from the application context
        // with no parent view.
        View view = View.inflate(QXApplication.getContext(), R.layout.fragment_my, null);
        // Must run before any field below is touched: it fills the @ViewInject fields and binds
        // the @Event click handler to this view.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        appInfo();
        setState();
        // Registered last; from here on every app.qx.login broadcast reruns setState, so the
        // header follows later login state changes announced by that action.
        registerLoginReceiver();
    }

    /**
     * Uses the cached app_info string when it passes isRequestStr; otherwise it asks the server
     * asynchronously and, on success, stores the reply in this field.
     */
    private void appInfo() {
        appInfo = SharePrefUtil.getString("app_info", "");
        if (!CommonUtil.isRequestStr(appInfo)) {
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    // A failed request leaves appInfo as the empty preference default.
                    if (isState) appInfo = result;
                }
            });
        }
    }

    @Override
    public void onNetChange(int netMobile) {
    }

    @Event({R.id.setting, R.id.about_rela, R.id.update_rela, R.id.course_rela,

            R.id.collect_rela, R.id.notes_rela, R.id.history_rela, R.id.opinion_rela,
            R.id.ll_user
    })
    private void viewOnClick(View v) {
        Class clazz;
        String userInfo = SharePrefUtil.getString("app_user", "");
        // Settings, about and update open whatever the login state; every other row needs a stored
        // user string that passes isRequestStr. For example, tapping course_rela with an empty
        // app_user preference opens LoginActivity, not MyCourseListActivity.
        if (isRequestStr(userInfo) || v == setting || v == about_rela || v == update_rela) {
            // Stays null for about and update, which act inline, so the shared launch below is
            // skipped for them.
            clazz = null;
            switch (v.getId()) {
                case R.id.ll_user://进入用户信息界面
                    clazz = UpdateInfoActivity.class;
                    break;
                case R.id.course_rela://进入我的课程界面
                    clazz = MyCourseListActivity.class;
                    break;
                case R.id.collect_rela://进入我的收藏界面
                    clazz = MyCollectListActivity.class;
                    break;
                case R.id.notes_rela://进入我的笔记界面
                    clazz = MyNoteListActivity.class;
                    break;
                case R.id.history_rela://进入我的消息界面
                    clazz = MsgActivity.class;
                    break;
                case R.id.opinion_rela://进入意见反馈界面
                    clazz = OpinionActivity.class;
                    break;
                case R.id.about_rela:
                    // Reads aboutUs from the field loaded by appInfo(), passes it through
                    // setAttributeText and opens HtmlActivity with it and the my_about title.
                    String url = JSONTool.jsonDefaluTranString(appInfo, "aboutUs");
                    About about = new About(setAttributeText(url),
                            QXApplication.getContext().getResources().getString(R.string.my_about));
                    TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, about);
                    break;
                case R.id.update_rela://判断是否需要软件更新
                    // Reads the preference directly rather than the appInfo field.
                    String appInfo_ = SharePrefUtil.getString("app_info", "");
                    if (isRequestStr(appInfo_)) {
                        String appVersion = JSONTool.jsonDefaluTranString(appInfo_, "appVersion");
                        // version is looked up inside the appVersion JSON; if the result fails
                        // isRequestStr, the tap does nothing.
                        String lineVersion = JSONTool.requestJSONfindName(appVersion, "version");
                        if (CommonUtil.isRequestStr(lineVersion)) {
                            // When isNewVersion reports the server version as newer than the
                            // installed one, the update flow starts with update_rela passed in;
                            // otherwise the app_version_hint toast is shown.
                            if (AppUpdateUtil.isNewVersion(lineVersion, CommonUtil.getVersion())) {
                                AppUpdateUtil.appUpdate("", update_rela);
                            } else {
                                PromptManager.showToast(R.string.app_version_hint);
                            }
                        }
                    }
                    break;
                case R.id.setting://进入设置界面
                    clazz = SettingActivity.class;
                    break;
            }
            if (clazz != null) {
                TransformController.transformController(QXApplication.getContext(), clazz);
            }
        } else {
            TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
        }
    }

    /**
     * 设置用户登录数据
     */
    private void setState() {
        String appUser = SharePrefUtil.getString("app_user", "");
        // A stored user parsed into UserInfo fills the counters: actCount goes to subscribe_count
        // and regCount to course_count, so an actCount of 3 shows "3". With no usable user string
        // the header resets to zeros, the login/register label and the default head image.
        if (isRequestStr(appUser)) {
            UserInfo userInfo = JSONTool.requestJSONClazz(appUser, UserInfo.class);
            subscribe_count.setText(String.valueOf(userInfo.actCount));
            course_count.setText(String.valueOf(userInfo.regCount));
            tv_name.setText(setAttributeText(userInfo.nick_name));
            ImageLoader.getInstance().displayImage(userInfo.fixImgUrl, iv_head, OptionImageUtils.getPersonIcon());
        } else {
            subscribe_count.setText("0");
            course_count.setText("0");
            tv_name.setText("登录/注册");
            iv_head.setImageResource(R.drawable.my_head);
        }
    }

    /**
     * Held in a field so onDestroy can unregister the same instance that registerLoginReceiver
     * added.
     */
    BroadcastReceiver loginReceiver;

    /**
     * 检测app登录状态，
     */
    private void registerLoginReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("app.qx.login");
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                setState();
            }
        };
        broadcastManager.registerReceiver(loginReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses the LocalBroadcastManager for getActivity(), the same lookup used at registration.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(loginReceiver);
    }
}
