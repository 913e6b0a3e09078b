/*
 * Signs a user in with phone and password, or through a QQ or WeChat authorization handled by the
 * share SDK listeners. Password login posts the credentials. On a successful status, loginSucess
 * stores the response's data part under "app_user", sends the local broadcast "app.qx.login" with
 * the full response, and closes the screen. The third-party path runs authorization, fetches the
 * user profile through infoauthListener, and asks the server whether that account is already
 * linked. If it is, login finishes the same way; otherwise ThirdPartySelectActivity opens to bind
 * it.
 */
package phone.qyg.com.qyg.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.SocializeUtils;

import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Third;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 登入
 */
@ContentView(R.layout.login)
public class LoginActivity extends BaseActivity implements TextWatcher {
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.regis)
    TextView regis;
    @ViewInject(R.id.phone)
    EditText phoneEdit;
    @ViewInject(R.id.password)
    EditText password;
    @ViewInject(R.id.login)
    TextView login;
    @ViewInject(R.id.forget_pas)
    TextView forget_pas;
    @ViewInject(R.id.weixin)
    TextView weixin;
    @ViewInject(R.id.qq)
    TextView qq;
    /**
     * Progress dialog shown while third-party authorization runs; it is created in initSucessView
     * and is null before that.
     */
    ProgressDialog dialog;

    @Override
    public void initSucessView() {
        dialog = new ProgressDialog(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Event({R.id.back, R.id.regis, R.id.login, R.id.forget_pas, R.id.weixin, R.id.qq})
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.regis:
                // The register and forgot-password screens are started through the application
                // context rather than this activity.
                TransformController.transformController(QXApplication.getContext(), ReigsActivity.class);
                break;
            case R.id.login:

                String phoneStr = getEditToString(phoneEdit);
                String passwordStr = getEditToString(password);
                // Guards the tap itself: the text watcher greys the button, but this check still
                // stops an empty submission.
                if (!isRequestStr(phoneStr) || !isRequestStr(passwordStr)) {
                    PromptManager.showToast(R.string.phone_password_no);
                    return;
                }
                // Disabled while the request is in flight; both onSuccess and onError turn it back
                // on.
                login.setEnabled(false);
                getLogin(phoneStr, passwordStr);
                break;
            case R.id.forget_pas:
                TransformController.transformController(QXApplication.getContext(), ForgetPassActivity.class);
                break;
            case R.id.weixin:
                PromptManager.showToast("暂未开通,尽情期待!");
                break;
            case R.id.qq:
                PromptManager.showToast("暂未开通,尽情期待!");
                break;
        }
    }

    private void getLogin(String phone, String password) {
        mapKeys.put("login_name", phone);
        mapKeys.put("password", password);
        Xutils.Post("https://host.example//mobi/dologin", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                login.setEnabled(true);

                // A reply counts as a login only when JSONTool.isStatus accepts it; otherwise its
                // "message" field is shown as the toast.
                if (JSONTool.isStatus(result)) {
                    loginSucess(result);
                } else {
                    PromptManager.showToast(JSONTool.jsonDefaluTranString(result, "message"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                login.setEnabled(true);
            }
        });
    }

    private void loginSucess(String result) {
        try {
            // Only the "data" part is stored, while the broadcast carries the whole response to
            // receivers of "app.qx.login".
            String data = JSONTool.requestJSONStringKey(result, "data");
            SharePrefUtil.saveString("app_user", data);
            Intent intent = new Intent("app.qx.login");
            intent.putExtra("intent_key", result);
            LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
            PromptManager.showToast(R.string.login_sucess);
        } catch (Exception e) {
        } finally {
            // finish runs even when parsing or saving throws, and the exception is discarded, so
            // the screen closes either way.
            finish();
        }
    }


    @Override
    public void initViewHandler() {
        phoneEdit.addTextChangedListener(this);
        password.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Enables login only when both fields pass isNotEmptyOrHint against their hint strings;
        // otherwise the button is greyed and disabled.
        if (isNotEmptyOrHint(phoneEdit, R.string.login_phone_name_hint) && isNotEmptyOrHint(password, R.string.please_password)) {
            login.setEnabled(true);
            login.setBackgroundResource(R.drawable.blue_btn_frame);
        } else {
            login.setEnabled(false);
            login.setBackgroundResource(0);
            login.setBackgroundResource(R.drawable.ash_btn_frame);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * First stage of third-party login: shows the dialog while authorizing and, on completion,
     * requests the platform profile, whose result goes to infoauthListener.
     */
    UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            //授权开始的回调
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            SocializeUtils.safeCloseDialog(dialog);
            UMShareAPI.get(LoginActivity.this).getPlatformInfo(LoginActivity.this, platform, infoauthListener);
        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);

            SystemPrintl.systemPrintl(".失败." + t.getMessage());
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            SocializeUtils.safeCloseDialog(dialog);
        }
    };

    UMAuthListener infoauthListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(final SHARE_MEDIA platform, int action, Map<String, String> data) {
            // Profile values come from the SDK map. uid is sent to the server as unionid and is
            // also kept for the Third model.
            final String uid = data.get("uid");//uid
            String openId = data.get("openid");// 授权成功后获取的openid
            final String name = data.get("name");//用户昵称
            final String iconurl = data.get("iconurl");//用户头像
            final String gender = data.get("gender");// 用户性别
            // Authorization is removed right after the profile is read, so the next third-party
            // login authorizes again.
            UMShareAPI.get(mContext).deleteOauth(LoginActivity.this, platform, null);//当实际获取了用户数据后，需要立刻调用这个方法来清除
            mapKeys.put("unionid", uid);
            // QQ maps to type "1" and every other platform to "2"; the Third model below uses the
            // same 1/2 mapping.
            mapKeys.put("type", platform == SHARE_MEDIA.QQ ? "1" : "2");

            AppHttpRequest.httpRequestDefalut("/mobi/thirdlogin/thirdloginafter", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    Third third = new Third(platform == SHARE_MEDIA.QQ ? 1 : 2, iconurl, name, gender, uid);
                    // The branch uses JSONTool.isStatus on the reply rather than isState.
                    if (JSONTool.isStatus(result)) {
                        //用户已三方登入
                        loginSucess(result);
                    } else {
                        //未登入 跳转到三方绑定界面
                        TransformController.transformControllerModel(QXApplication.getContext(), ThirdPartySelectActivity.class, third);
                    }
                }
            });
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int action, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int action) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the share SDK receive the result of the QQ or WeChat authorization screen so it can
        // call the listeners.
        UMShareAPI.get(LoginActivity.this).onActivityResult(requestCode, resultCode, data);//qq微信的回调
    }
}
