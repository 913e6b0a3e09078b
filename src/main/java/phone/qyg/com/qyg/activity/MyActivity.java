/*
 * Runs the personal centre screen: header, counters and rows that open the user's lists, settings,
 * about page and update check. initData loads app info, fills the header from the saved "app_user"
 * JSON, wires the volunteer and video rows, and listens for the local "app.qx.login" broadcast so
 * the header redraws after login. onResume fetches fresh user data when logged in, saves it back
 * to "app_user" and updates the same views. The click handler lets back, login, settings, about
 * and update work for everyone; any other row sends a logged-out user to LoginActivity.
 */
package phone.qyg.com.qyg.activity;

import android.content.BroadcastReceiver;
import com.app.xutils.Xutils;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.view.CircleImageView;

import java.text.MessageFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.About;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.UserInfo;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.AppUpdateUtil;

@ContentView(R.layout.my)
public class MyActivity extends BaseActivity {
    /**
     * Cached app-info JSON, read from the "app_info" preference or filled by the fetch in
     * appInfo(); the about row reads its URL from it.
     */
    String appInfo;

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.my_login)
    TextView my_login;

    //订阅
    @ViewInject(R.id.subscribe_count)
    TextView subscribe_count;
    @ViewInject(R.id.subscribe_rela)
    RelativeLayout subscribe_rela;


    //课程
    @ViewInject(R.id.course_count)
    TextView course_count;
    @ViewInject(R.id.course_rela)
    RelativeLayout course_rela;


    @ViewInject(R.id.collect_rela)
    RelativeLayout collect_rela;
    @ViewInject(R.id.notes_rela)
    RelativeLayout notes_rela;
    @ViewInject(R.id.history_rela)
    RelativeLayout history_rela;
    @ViewInject(R.id.venue_rela)
    RelativeLayout venue_rela;

    @ViewInject(R.id.opinion_rela)
    RelativeLayout opinion_rela;
    @ViewInject(R.id.about_rela)
    RelativeLayout about_rela;
    @ViewInject(R.id.update_rela)
    RelativeLayout update_rela;
    @ViewInject(R.id.setting)
    TextView setting;
    @ViewInject(R.id.video_rel)
    RelativeLayout video_rel;

    @ViewInject(R.id.zyz_rl)
    RelativeLayout zyz_rl;

    @ViewInject(R.id.login_rela)
    RelativeLayout login_rela;
    @ViewInject(R.id.my_name)
    TextView my_name;
    @ViewInject(R.id.my_right_back)
    TextView my_right_back;
    @ViewInject(R.id.img)
    CircleImageView img;
    @ViewInject(R.id.my_phone)
    TextView my_phone;

    @Event(value = {R.id.back, R.id.my_login, R.id.subscribe_rela, R.id.course_rela,
            R.id.collect_rela, R.id.notes_rela, R.id.history_rela, R.id.venue_rela, R.id.opinion_rela,
            R.id.about_rela, R.id.update_rela, R.id.setting, R.id.my_right_back})
    private void viewOnClick(View v) {
        // The user counts as logged in when the stored "app_user" string passes isRequestStr.
        String userInfo = SharePrefUtil.getString("app_user", "");
        if (isRequestStr(userInfo) || v == setting || v == about_rela
                || v == back || v == my_login || v == update_rela) {
            // Stays null for back, about and update, which handle themselves; only rows that set
            // it get the plain transition below.
            Class clazz = null;
            switch (v.getId()) {
                case R.id.back://返回
                    finish();
                    break;
                case R.id.my_login://登录
                    clazz = LoginActivity.class;
                    break;
                case R.id.my_right_back:
                    clazz = UpdateInfoActivity.class;
                    break;
                case R.id.subscribe_rela://我订阅的活动
                    clazz = MyActivityListActivity.class;

                    break;
                case R.id.course_rela://我的课程
                    clazz = MyCourseListActivity.class;

                    break;
                case R.id.collect_rela://我的收藏
                    clazz = MyCollectListActivity.class;
                    break;

                case R.id.notes_rela://我的笔记
                    clazz = MyNoteListActivity.class;
                    break;
                case R.id.history_rela://历史浏览数
                    // The history row opens the message list, MsgActivity.
                    clazz = MsgActivity.class;
                    break;
                case R.id.venue_rela://我的场馆
                    clazz = MyVenueListActivity.class;
                    break;
                case R.id.opinion_rela://我的意见
                    clazz = OpinionActivity.class;
                    break;
                case R.id.about_rela://关于我们
                    // Uses the field appInfo, which is still empty if the fetch started in
                    // initData has not returned yet.
                    String url = JSONTool.jsonDefaluTranString(appInfo, "aboutUs");
                    About about = new About(setAttributeText(url), QXApplication.getContext().getResources().getString(R.string.my_about));
                    TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, about);

                    break;
                case R.id.update_rela://版本升级
                    // This local variable hides the field and reads the preference again; with no
                    // stored app info the tap does nothing and shows no toast.
                    String appInfo = SharePrefUtil.getString("app_info", "");
                    if (isRequestStr(appInfo)) {
                        // Takes the "appVersion" object from the app info, then its "version"
                        // value.
                        String lineVersion = JSONTool.requestJSONfindName(JSONTool.jsonDefaluTranString(appInfo, "appVersion"), "version");
                        if (CommonUtil.isRequestStr(lineVersion)) {
                            // The versions are compared segment by segment, so "1.10" is newer
                            // than "1.9" and "1.0.9" is older than "1.1".
                            if (AppUpdateUtil.isNewVersion(lineVersion, CommonUtil.getVersion())) {
                                // A newer server version starts the update flow anchored on the
                                // back view; otherwise the app_version_hint toast is shown.
                                AppUpdateUtil.appUpdate("", back);
                            } else {
                                PromptManager.showToast(R.string.app_version_hint);
                            }
                        }
                    }


                    break;
                case R.id.setting:
                    clazz = SettingActivity.class;
                    break;
            }
            if (clazz != null) {
                // Rows that set a target class are opened through the application context.
                TransformController.transformController(QXApplication.getContext(), clazz);
            }
        } else {
            TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
        }

    }

    @Override
    public void initSucessView() {

    }

    @Override
    public void initViewHandler() {

    }

    @Override
    public void initData(Bundle savedInstanceStat) {
        // appInfo starts the fetch, setState draws the header from saved data, then the two
        // listeners and the login receiver are set up.
        appInfo();
        setState();
        setLisener();
        registerLoginReceiver();
    }

    private void setLisener() {
        // These two rows are not in the @Event list, so they open even when the user is logged
        // out.
        zyz_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Base base = new Base();
                //志愿者认证
                base.title="志愿者";
                // The volunteer page is opened in HtmlActivity through a Base model that carries a
                // title and a URL built by Xutils.url.
                base.url=Xutils.url("http://www.portal.example/volunteer/signView.shtml");
                TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, base);
            }
        });
        video_rel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The video screen is opened with a null model.
                TransformController.transformControllerModel(QXApplication.getContext(), VideoActivity.class,null);
            }
        });
    }

    private void setState() {
        String appUser = SharePrefUtil.getString("app_user", "");
        // When logged out, both counters show "0", the login button shows instead of the user
        // block and the default avatar is set, then the method returns early.
        if (!isRequestStr(appUser)) {

            subscribe_count.setText(MessageFormat.format(
                    QXApplication.getContext().getString(R.string.subscribe_act_key), "0"));
            course_count.setText(MessageFormat.format(
                    QXApplication.getContext().getString(R.string.course_number_key), "0"));
            my_login.setVisibility(View.VISIBLE);
            login_rela.setVisibility(View.GONE);
            img.setImageResource(R.drawable.my_head);
            return;
        }

        // Parses the stored JSON; actCount fills the subscription counter and regCount fills the
        // course counter.
        UserInfo userInfo = JSONTool.requestJSONClazz(appUser, UserInfo.class);

        subscribe_count.setText(MessageFormat.format(
                QXApplication.getContext().getString(R.string.subscribe_act_key), String.valueOf(userInfo.actCount)));
        course_count.setText(MessageFormat.format(
                QXApplication.getContext().getString(R.string.course_number_key), String.valueOf(userInfo.regCount)));
        my_login.setVisibility(View.GONE);
        login_rela.setVisibility(View.VISIBLE);
        my_name.setText(setAttributeText(userInfo.nick_name));
        my_phone.setText(setAttributeText(userInfo.mobile));
        //设置头像
        setImgPath(userInfo.fixImgUrl, img, OptionImageUtils.getPersonIcon());
    }

    /**
     * Kept as a field so onDestroy can unregister the same instance.
     */
    BroadcastReceiver loginReceiver;

    /**
     * 登录状态的广播接受者
     */
    private void registerLoginReceiver() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts with this exact action string reach the receiver.
        intentFilter.addAction("app.qx.login");
        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Redraws from the saved preferences on every matching broadcast.
                setState();
            }
        };
        broadcastManager.registerReceiver(loginReceiver, intentFilter);
    }

    private void appInfo() {

        appInfo = SharePrefUtil.getString("app_info", "");
        // Fetches only when no app info is cached; a failed fetch leaves the field empty.
        if (!CommonUtil.isRequestStr(appInfo)) {
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        appInfo = result;
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String appUser = SharePrefUtil.getString("app_user", "");
        // Skips the refresh when no user is stored.
        if (isRequestStr(appUser)) {
            AppHttpRequest.getUserInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        if (JSONTool.isStatus(result)) {
                            // Saves the "data" part as the new "app_user", so later setState calls
                            // and login checks see current values.
                            String dataValue = JSONTool.requestJSONStringKey(result, "data");

                            SharePrefUtil.saveString("app_user", dataValue);
                            UserInfo userInfo = JSONTool.requestJSONClazz(dataValue, UserInfo.class);

                            subscribe_count.setText(MessageFormat.format(
                                    QXApplication.getContext().getString(R.string.subscribe_act_key), String.valueOf(userInfo.actCount)));
                            course_count.setText(MessageFormat.format(
                                    QXApplication.getContext().getString(R.string.course_number_key), String.valueOf(userInfo.regCount)));
                            my_login.setVisibility(View.GONE);
                            login_rela.setVisibility(View.VISIBLE);
                            my_name.setText(setAttributeText(userInfo.nick_name));
                            my_phone.setText(setAttributeText(userInfo.mobile));
                            //设置头像
                            setImgPath(userInfo.fixImgUrl, img, OptionImageUtils.getPersonIcon());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in initData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
    }
}
