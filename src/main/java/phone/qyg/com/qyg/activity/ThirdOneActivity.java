/*
 * Binds a third-party login to an existing account by login name and password. initSucessView
 * takes the Third model passed in by ThirdPartySelectActivity with bind_type 1. One TextWatcher on
 * both fields enables the login button only while both are non-empty. A login tap checks the
 * password length, writes the name and password into Third, and posts it as JSON under "data". A
 * success status stores the user data, broadcasts "app.qx.login", closes this screen and opens
 * MainActivity.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.MainActivity;
import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Third;

/**
 * 第三方登录
 */
@ContentView(R.layout.third_one)
public class ThirdOneActivity extends BaseActivity  implements TextWatcher {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.login)
    TextView login;

    @ViewInject(R.id.phone)
    EditText phoneEdit;

    @ViewInject(R.id.password)
    EditText password;

    /**
     * getLogin writes into this model, so it must have arrived through getTransModels before the
     * login button is tapped.
     */
    Third third;
    @Override
    public void initSucessView() {
        third=(Third)getTransModels();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViewHandler() {
        phoneEdit.addTextChangedListener(this);
        password.addTextChangedListener(this);
    }

    /**
     * Six ids are registered, but only back and login have a case. Taps on the others run no
     * branch.
     */
    @Event(value = {R.id.phone,R.id.one_layout,R.id.password,R.id.back,R.id.login,R.id.regis_botton})
    private void viewOnClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.login:
                String phoneStr=phoneEdit.getText().toString().trim();
                String passwordStr=password.getText().toString().trim();
                int passwordNumberCount=passwordStr.length();
                // Length is checked before emptiness, so an empty or 5-character password gets the
                // length hint, and so does a 17-character one. Only lengths 6 to 16 go on.
                if(passwordNumberCount<6||passwordNumberCount>16){
                    PromptManager.showToast(R.string.password_number_hint);
                }else if(isRequestStr(phoneStr)&&isRequestStr(passwordStr)){
                    getLogin(phoneStr,passwordStr);
                }else{
                    PromptManager.showToast(R.string.phone_password_no);
                }
                break;
        }
    }

    /**
     * 请求登录接口
     * @param phone
     * @param password
     */
    private void getLogin(String phone,String password){
        third.login_name=phone;
        third.password=password;
        // fastjson serializes the whole Third, including bind_type and any fields copied from the
        // previous screen, not just the two set here.
        String dataValue= JSON.toJSONString(third);
        mapKeys.put("data",dataValue);
        Xutils.Post("http://app.culture.example//mobi/thirdlogin/thirdloginbind", mapKeys, new MyCallBack<String>(){
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // On a failed status, the server's message is read with JSONTool.errorHint and
                // shown as a toast.
                if(JSONTool.isStatus(result)){
                    loginSucess(result);
                }else{
                    PromptManager.showToast(JSONTool.errorHint(result));
                }
            }
        });
    }

    private void loginSucess(String result){
        // Only the "data" part of the reply is stored under "app_user", while the broadcast
        // carries the full reply text for listeners.
        SharePrefUtil.saveString("app_user",JSONTool.requestJSONStringKey(result,"data"));
        Intent intent=new Intent("app.qx.login");
        intent.putExtra("intent_key",result);
        LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
        finish();
        TransformController.transformController(QXApplication.getContext(), MainActivity.class);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Every edit first disables the button and greys it out. onTextChanged then enables it
        // again only if both fields still hold text.
        login.setEnabled(false);
        login.setBackgroundResource(R.drawable.ash_btn_frame);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        String phoneStr=phoneEdit.getText().toString().trim();
        String passStr=password.getText().toString().trim();
        if(isRequestStr(phoneStr)&&isRequestStr(passStr)){
            login.setEnabled(true);
            login.setBackgroundResource(R.drawable.blue_btn_frame);
        }else{
            login.setEnabled(false);
            login.setBackgroundResource(R.drawable.ash_btn_frame);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
