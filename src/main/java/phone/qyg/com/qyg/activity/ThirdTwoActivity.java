/*
 * Binds a third-party login by registering a mobile number with an SMS code and a new password.
 * initSucessView takes the Third model. initViewHandler shows the agreement text as HTML and puts
 * one TextWatcher on the phone, code and password fields, so submit is enabled only while all
 * three hold text. A tap on verification_code checks the number, requests an SMS and starts a
 * background countdown that updates the button through the handler. Submit checks the password
 * length and format and the phone number, then posts flat fields plus the serialized Third. A
 * success runs the same store, broadcast, close and open-main sequence as ThirdOneActivity.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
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
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 第三方登录
 */
@ContentView(R.layout.third_two)
public class ThirdTwoActivity extends BaseActivity implements TextWatcher {

    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.submit)
    TextView submit;

    @ViewInject(R.id.phone)
    EditText phoneEdit;

    @ViewInject(R.id.regis_botton)
    TextView regis_botton;

    @ViewInject(R.id.verification_code)
    TextView verification_code;//获取验证码
    @ViewInject(R.id.code)
    EditText code;

    @ViewInject(R.id.one_pass)
    EditText one_pass;

    Third third;
    /**
     * HTML for textViewHTTPText. The font tag colours only the agreement name.
     */
    private String botoom_title="注册登录蒙享动即表示您同意«<font color='#00a3ea'>蒙享动用户协议</font>»";
    private String REG_NORMAL = "0";//普通注册
    private String REG_OTHER = "1";//第三方注册
    /**
     * reg_type starts as REG_NORMAL ("0"), and that value goes into the submit request under
     * "reg_type".
     */
    private String reg_type = REG_NORMAL;
    private int VERIFICATIONCONTENTSTR_SIZE = 6;//验证码长度
    @Override
    public void initSucessView() {
        third=(Third)getTransModels();
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViewHandler() {
        textViewHTTPText(regis_botton,botoom_title);
        phoneEdit.addTextChangedListener(this);
        code.addTextChangedListener(this);
        one_pass.addTextChangedListener(this);
    }

    @Event(value = {R.id.back,R.id.regis_botton,R.id.verification_code,R.id.submit})
    private void viewOnClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.verification_code:
                String phoneNums=phoneEdit.getText().toString();
                if(judgePhoneNums(phoneNums)){
                    updateVerification(phoneNums);
                    // Making the button unclickable stops a second countdown thread from starting.
                    // The -8 message makes it clickable again.
                    verification_code.setClickable(false);
                    verification_code.setText("重新发送("+countdown+")");
                    // Starting from 60, the thread sends a -9 refresh, sleeps one second and
                    // decrements, roughly 60 times. The final -8 then restores the label and
                    // resets countdown.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            while (countdown > 0) {
                                handler.sendEmptyMessage(-9);
                                if (countdown <= 0) {
                                    break;
                                }
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                countdown--;
                            }
                            handler.sendEmptyMessage(-8);
                        }
                    }).start();
                }
                break;
            case R.id.submit:
                String phoneStr=phoneEdit.getText().toString().trim();
                String codeStr=code.getText().toString().trim();
                String onePassStr=one_pass.getText().toString().trim();
                int passwordNumberCount=onePassStr.length();
                // Checks run in order: length 6 to 16, then CommonUtil.isPassNO, then all three
                // fields non-empty, then the phone number. For example, "abc" stops at the length
                // hint.
                if(passwordNumberCount<6||passwordNumberCount>16){
                    PromptManager.showToast(R.string.password_number_hint);
                }else if(!CommonUtil.isPassNO(onePassStr)){
                    PromptManager.showToast(R.string.pass_format_hint);
                }else if(isRequestStr(phoneStr)&&isRequestStr(codeStr)&&isRequestStr(onePassStr)){
                    if (!judgePhoneNums(phoneStr)) {
                        PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
                        return;
                    }
                    // The request sends the phone, password and code as flat fields and also
                    // inside the serialized Third under "data".
                    mapKeys.put("mobile",phoneStr);
                    mapKeys.put("password",onePassStr);
                    mapKeys.put("mobile_code",codeStr);
                    mapKeys.put("reg_type",reg_type);
                    // The phone number serves as both mobile and login_name of the bound account.
                    third.mobile=phoneStr;
                    third.login_name=phoneStr;
                    third.password=onePassStr;
                    third.mobile_code=codeStr;
                    String dataValue= JSON.toJSONString(third);
                    mapKeys.put("data",dataValue);
                    Xutils.Post("http://app.culture.example//mobi/thirdlogin/thirdloginbind", mapKeys, new MyCallBack<String>(){
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            if(JSONTool.isStatus(result)){
                                loginSucess(result);
                            }else{
                                PromptManager.showToast(JSONTool.errorHint(result));
                            }
                        }
                    });
                }else{
                    PromptManager.showToast(R.string.phone_password_no);
                }
                break;
        }
    }

    /**
     * On success, stores the reply's "data" part as "app_user", broadcasts the full reply as
     * "app.qx.login", closes this screen and opens MainActivity.
     */
    private void loginSucess(String result){
        SharePrefUtil.saveString("app_user",JSONTool.requestJSONStringKey(result,"data"));
        Intent intent=new Intent("app.qx.login");
        intent.putExtra("intent_key",result);
        LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
        finish();
        TransformController.transformController(QXApplication.getContext(), MainActivity.class);
    }

    /**
     * 请求验证码
     */
    private void updateVerification(String phoneNums) {
        if (!judgePhoneNums(phoneNums)) {
            PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
        } else {
            mapKeys.put("mobile", phoneNums);

            // Sends the relative path "/mobi/sendsms" with the mobile number. When isState is
            // true, the server's message is shown as a toast.
            AppHttpRequest.httpRequestDefalut("/mobi/sendsms", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if(isState)PromptManager.showToast(JSONTool.errorHint(result));
                }
            });
        }
    }

    /**
     * 判断手机号是否正确
     *
     * @param phoneNums
     * @return
     */
    private boolean judgePhoneNums(String phoneNums) {
        // Both checks must pass: exactly 11 characters and CommonUtil.isMobileNO. On failure this
        // method shows the format hint itself before returning false.
        if (CommonUtil.isMatchLength(phoneNums, 11)
                && CommonUtil.isMobileNO(phoneNums)) {
            return true;
        } else {
            PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
            return false;
        }

    }

    /**
     * 更改验证码倒计时
     */
    int countdown = 60;
    /**
     * A Handler built with no looper binds to the thread that creates the activity, the main
     * thread, so handleMessage may update views. -9 refreshes the label and -8 ends the countdown.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                verification_code.setText("重新发送(" + countdown + ")");
            } else if (msg.what == -8) {
                verification_code.setText("获取验证码");
                verification_code.setClickable(true);
                countdown = 60;
            }
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.ash_btn_frame);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The watcher reads all three fields on every change, whichever field fired it, so one
        // listener serves all of them.
        String phoneStr=getEditToString(phoneEdit);
        String codeStr=getEditToString(code);
        String onePassStr=getEditToString(one_pass);
        if(isRequestStr(phoneStr)&&isRequestStr(codeStr)&&isRequestStr(onePassStr)){
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.blue_btn_frame);
        }else{
            submit.setEnabled(false);
            submit.setBackgroundResource(R.drawable.ash_btn_frame);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
