/*
 * Sign-up form for one activity: it reads the activity id from the model passed to it, loads the
 * activity's details into the header, and posts the entered name, phone, address and remark as
 * JSON. initSucessView sets id, which initData needs before it requests the details. The
 * TextWatcher methods keep the submit button enabled only while both name and phone are filled.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.view.ItemImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.ActivityDetail;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.RegisUser;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 活动报名
 */

@ContentView(R.layout.act_regis)
public class ActivityRegisActivity extends BaseActivity implements TextWatcher{
    @ViewInject(R.id.back)//关闭
     TextView back;
    @ViewInject(R.id.title)//标题
     TextView title;
    @ViewInject(R.id.submit)//提交数据
     TextView submit;

    @ViewInject(R.id.item_img)//图片
     ItemImageView item_img;
    @ViewInject(R.id.time)//时间
     TextView time;
    @ViewInject(R.id.map)//地图详细
     TextView map;

    @ViewInject(R.id.regis_name)//用户名
     EditText regis_name;
    @ViewInject(R.id.regis_phone)//电话
     EditText regis_phone;
    @ViewInject(R.id.regis_address)//详情地址
     EditText regis_address;
    @ViewInject(R.id.regis_end_time)//报名截止
     TextView regis_end_time;
    @ViewInject(R.id.regis_remark)//活动留言
     EditText regis_remark;

    /**
     * actDetail is filled only by the detail request. id stays 0 until a passed-in model supplies
     * it.
     */
    ActivityDetail actDetail;
    int id;

    @Override
    public void initSucessView() {
        // Accepts either a full ActivityDetail or a Base; any other object leaves id at 0.
        Object obj = getTransModels();
        if(obj instanceof ActivityDetail){
            ActivityDetail actDetail  = (ActivityDetail) obj;
            id = actDetail.id;
        }else if(obj instanceof Base){
            Base base = (Base) obj;
            id = base.id;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // With id 0, no detail request is made and the header stays empty.
        if(id!=0){
            mapKeys.put("actId",String.valueOf(id));
            AppHttpRequest.httpRequestDefalut("/mobi/cultureact/getactdetail", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        // Fields are copied only when the request succeeded and JSONTool.isStatus
                        // accepts the response.
                        if (JSONTool.isStatus(result)) {
                            actDetail =  JSONTool.jsonDefaluTranClazz(result, null, ActivityDetail.class);
                            setData();
                        }
                    }
                }
            });
        }
    }

    private void setData() {
        if(null!=actDetail){
            time.setText(setAttributeText(actDetail.startTime)+" ~ "+setAttributeText(actDetail.endTime));
            regis_end_time.setText(setAttributeText(actDetail.signEndTime));
            map.setText(setAttributeText(actDetail.address));
            title.setText(setAttributeText(actDetail.title));
            // The back label also shows the activity title.
            back.setText(setAttributeText(actDetail.title));
            setImgPath(actDetail.fixImgUrl,item_img,OptionImageUtils.getRectRatioAct());
        }
    }

    @Event({R.id.back,R.id.submit})
    private void viewOnClick(View v) {
        switch (v.getId()){
            case R.id.back://关闭
                finish();
                break;
            case R.id.submit://提交数据
                String name = getEditToString(regis_name);
                String phone = getEditToString(regis_phone);
                String address = getEditToString(regis_address);
                String remark = getEditToString(regis_remark);
                // Checks run in order: name, then phone, then phone format. Only a phone that
                // passes judgePhoneNums leads to a request; a failing one sends nothing from this
                // method.
                if(!isRequestStr(name)){
                    PromptManager.showToast(R.string.please_regis_name);
                }else if(!isRequestStr(phone)){
                    PromptManager.showToast(R.string.please_regis_phone);
                }else if(CommonUtil.judgePhoneNums(phone)){
                    RegisUser regisUser = new RegisUser(name, phone, address, remark);
                    // The form is sent as one JSON string in the data parameter, alongside actId.
                    String dataValue = JSON.toJSONString(regisUser);
                    mapKeys.put("actId",String.valueOf(id));
                    mapKeys.put("data",dataValue);
                    AppHttpRequest.httpPostRequestDefalut("/mobi/signuser/subregistinfo", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                        @Override
                        public void onAppHttpState(boolean isState, String result) {
                            if(isState){
                                // The server's message is shown for any answered request, but the
                                // screen closes only when the status succeeds.
                                PromptManager.showToast(JSONTool.errorHint(result));
                                if(JSONTool.isStatus(result)){
                                    finish();
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void initViewHandler() {
        // All four fields re-run the submit check on each edit, though only name and phone decide
        // the result.
        regis_name.addTextChangedListener(this);
        regis_phone.addTextChangedListener(this);
        regis_address.addTextChangedListener(this);
        regis_remark.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Submit is disabled before every edit. onTextChanged re-enables it only when
        // isNotEmptyOrHint holds for both name and phone.
        submit.setEnabled(false);
        submit.setBackgroundResource(R.color.divider_two);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // isNotEmptyOrHint receives each field's hint resource. For example, an empty name keeps
        // submit disabled with the divider_two background.
        if(isNotEmptyOrHint(regis_name, R.string.please_user)&&isNotEmptyOrHint(regis_phone, R.string.please_phone_act)){
            submit.setEnabled(true);
            submit.setBackgroundResource(R.color.login_fill_btn);
        }else{
            submit.setEnabled(false);
            submit.setBackgroundResource(R.color.divider_two);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
