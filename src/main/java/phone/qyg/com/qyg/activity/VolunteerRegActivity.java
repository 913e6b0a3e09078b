/*
 * Collects a volunteer or talent sign-up form, checks it and posts it to the server. initData uses
 * the "type" intent extra to choose the title and whether the individual/team choice is shown, and
 * fills the fixed lists for political status, education and job. initSucessView reads the
 * phone-number format from app info. The code button sends an SMS code and starts a 60-second
 * countdown on a worker thread, which updates the label through handler. Submitting first uploads
 * the chosen head photo, if there is one, then posts the form with the returned file path; a
 * server status of 0 closes the screen.
 */
package phone.qyg.com.qyg.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.SharePrefUtil;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuTypeSelectState;

@ContentView(R.layout.activity_volunteer_reg)
public class VolunteerRegActivity extends BaseActivity {
    @ViewInject(R.id.iv_head)
    ImageView iv_head;//上传头像
    @ViewInject(R.id.back)
    TextView back;//返回/标题
    @ViewInject(R.id.send_discuss)
    RelativeLayout send_discuss;//提交
    @ViewInject(R.id.rg)
    RadioGroup rg;//性别
    @ViewInject(R.id.rb_man)
    RadioButton rb_man;//性别
    @ViewInject(R.id.rb_women)
    RadioButton rb_women;//性别
    @ViewInject(R.id.rb_gr)
    RadioButton rb_gr;//单选
    @ViewInject(R.id.rb_td)
    RadioButton rb_td;//单选
    @ViewInject(R.id.rg_type)
    RadioGroup rg_type;//单选
    @ViewInject(R.id.ll_type)
    LinearLayout ll_type;//单选
    @ViewInject(R.id.tv_time)
    TextView tv_time;//出生日期
    @ViewInject(R.id.ll_bir)
    LinearLayout ll_bir;//出生日期
    @ViewInject(R.id.tv_code)
    TextView tv_code;//获取验证码
    @ViewInject(R.id.et_phone)
    EditText et_phone;
    @ViewInject(R.id.et_name)
    EditText et_name;
    @ViewInject(R.id.et_card)
    EditText et_card;
    @ViewInject(R.id.et_mail)
    EditText et_mail;
    @ViewInject(R.id.et_code)
    EditText et_code;
    @ViewInject(R.id.et_content)
    EditText et_content;
    @ViewInject(R.id.et_adr)
    EditText et_adr;
    @ViewInject(R.id.et_hoby)
    EditText et_hoby;
    @ViewInject(R.id.tv_political)
    TextView tv_political;//政治面貌
    @ViewInject(R.id.tv_education)
    TextView tv_education;//文化程度
    @ViewInject(R.id.tv_job)
    TextView tv_job;//职业
    /**
     * Id that showDialog passes to onCreateDialog to build the birth date picker.
     */
    final int DATE_DIALOG = 1;
    /**
     * Request code for the image selector; onActivityResult only handles results that carry it.
     */
    final int REQUEST_CODE = 1131;
    /**
     * Date the picker opens on. onDateSet stores the month already shifted to 1-based.
     */
    int mYear = 1990, mMonth = 1, mDay = 1;
    /**
     * Seconds left before the code button can be used again; the worker thread counts it down and
     * handler resets it to 60.
     */
    int countdown = 60;
    String appInfo;
    /**
     * Paths returned by the image selector. Only the first is shown, and the list is passed back
     * to the selector as its initial selection.
     */
    List<String> tranImgs = new ArrayList<>();
    /**
     * Fixed choice lists for the pop-up pickers. submit(String) turns the shown title back into
     * the matching id.
     */
    List<Base> eduList = new ArrayList<>();
    List<Base> politicalList = new ArrayList<>();
    List<Base> jobList = new ArrayList<>();
    ProgressDialog dialog;
    /**
     * Phone-number pattern taken from the app info JSON and used by judgePhoneNums.
     */
    String format;
    Base eduLevelTheme;
    Base politicalLevel;
    Base jobLevel;

    @Override
    public void initSucessView() {
        // The cached app info comes first. If isRequestStr rejects it, a request is started, and
        // its callback stores the response in appInfo.
        appInfo = SharePrefUtil.getString("app_info", "");
        if(!CommonUtil.isRequestStr(appInfo)){
            AppHttpRequest.httpAppInfo(new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState){
                        appInfo=result;
                    }
                }
            });
        }
        // The nested "format" value is read from whatever appInfo holds when this line runs.
        String mobileFormat = JSONTool.jsonDefaluTranString(appInfo, "mobileFormat");
        format = JSONTool.requestJSONfindName(mobileFormat, "format");
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // A type of 1 means talent registration, which hides the individual/team choice. Any other
        // value, including the default 0, shows it. The same extra is later sent as talent_type.
        int type = getIntent().getIntExtra("type", 0);
        dialog=new ProgressDialog(this);
        if (type==1){
            ll_type.setVisibility(View.GONE);
            back.setText("人才报名");
        }else{
            ll_type.setVisibility(View.VISIBLE);
            back.setText("志愿者报名");
        }
        // Each entry pairs a numeric id with the title the user sees. Because submit(String)
        // matches on title, each list's titles must stay distinct.
        eduList.add(new Base(1, 1, "小学"));
        eduList.add(new Base(1, 2, "初中"));
        eduList.add(new Base(1, 3, "高中"));
        eduList.add(new Base(1, 4, "专科"));
        eduList.add(new Base(1, 5, "本科"));
        eduList.add(new Base(1, 6, "硕士"));
        eduList.add(new Base(1, 7, "博士"));
        politicalList.add(new Base(1,1,"中共党员"));
        politicalList.add(new Base(1,2,"民主党派"));
        politicalList.add(new Base(1,3,"群众"));
        politicalList.add(new Base(1,4,"其他"));
        jobList.add(new Base(1,1,"国家公务人员"));
        jobList.add(new Base(1,2,"专业技术人员"));
        jobList.add(new Base(1,3,"职员"));
        jobList.add(new Base(1,4,"企业管理人员"));
        jobList.add(new Base(1,5,"工人"));
        jobList.add(new Base(1,6,"农民"));
        jobList.add(new Base(1,7,"学生"));
        jobList.add(new Base(1,8,"教师"));
        jobList.add(new Base(1,9,"现役军人"));
        jobList.add(new Base(1,10,"自由职业者"));
        jobList.add(new Base(1,11,"个体经营者"));
        jobList.add(new Base(1,12,"无业人员"));
        jobList.add(new Base(1,13,"退（离）休人员"));
        jobList.add(new Base(1,14,"其他"));
    }

    @Override
    public void initViewHandler() {
        // When one gender button is checked, the listener explicitly unchecks the other.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_man:
                        rb_women.setChecked(false);
                        break;
                    case R.id.rb_women:
                        rb_man.setChecked(false);
                        break;
                }
            }
        });
        // Same pairing for the individual (rb_gr) and team (rb_td) buttons.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkId) {
                switch (checkId) {
                    case R.id.rb_gr:
                        rb_td.setChecked(false);
                        break;
                    case R.id.rb_td:
                        rb_gr.setChecked(false);
                        break;
                }
            }
        });
    }

    /**
     * xUtils binds this single handler to all the listed view ids and routes by v.getId().
     */
    @Event({R.id.back, R.id.send_discuss, R.id.ll_bir,R.id.tv_code,R.id.tv_education
            ,R.id.iv_head,R.id.tv_job,R.id.tv_political})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send_discuss:
                // Required fields are checked in order: name, ID card, phone, code. Only the first
                // empty one is reported, and nothing is sent until all four are filled.
                if (et_name.getText().toString().isEmpty())
                    PromptManager.showToast("姓名不能为空");
                else if (et_card.getText().toString().isEmpty())
                    PromptManager.showToast("身份证号不能为空");
                else if (et_phone.getText().toString().isEmpty())
                    PromptManager.showToast("手机号不能为空");
                else if (et_code.getText().toString().isEmpty())
                    PromptManager.showToast("验证码不能为空");
                else {
                    if (CommonUtil.isNetWork())
                        submit();
                    else
                        PromptManager.showToast(R.string.network_error);
                }
                break;
            case R.id.iv_head:
                addPath();
                break;
            case R.id.tv_political:
                // Each picker callback keeps a choice only when its type is 1, shows its title,
                // and always closes the dialog.
                PopuTypeSelectState.setShowData(this,politicalList,
                        new PopuTypeSelectState.OnAlertOnClick() {
                            @Override
                            public void onClick(Base theme, int dataType, AlertDialog showAlert) {
                                if (theme.type==1){
                                    politicalLevel=theme;
                                    tv_political.setText(theme.title);
                                }
                                dismissDialog(showAlert);
                            }
                        });
                break;
            case R.id.ll_bir:
                showDialog(DATE_DIALOG);
                break;
            case R.id.tv_code:
                // The trimmed number must be non-empty and exactly 11 characters. sendMsg then
                // also checks it against format.
                if (et_phone.getText().toString().trim().isEmpty())
                    PromptManager.showToast("手机号码不能为空");
                else if (et_phone.getText().toString().trim().length() != 11)
                    PromptManager.showToast("手机号码长度为11位");
                else {
                    sendMsg();
                    // The button stays disabled until handler gets the -8 message at the end of
                    // the countdown.
                    tv_code.setClickable(false);
                    tv_code.setText("重新发送(" + countdown + ")");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Each pass posts -9 so the label shows the current value, sleeps one
                            // second, then decrements. Starting from 60, the labels run 60 down to
                            // 1, and then -8 is sent.
                            while (countdown > 0) {
                                handler.sendEmptyMessage(-9);
                                if (countdown <= 0)
                                    break;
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
            case R.id.tv_education:
                PopuTypeSelectState.setShowData(this,eduList,
                        new PopuTypeSelectState.OnAlertOnClick() {
                            @Override
                            public void onClick(Base theme, int dataType, AlertDialog showAlert) {
                                if (theme.type==1){
                                    eduLevelTheme=theme;
                                    tv_education.setText(theme.title);
                                }
                                dismissDialog(showAlert);
                            }
                        });
                break;
            case R.id.tv_job:
                PopuTypeSelectState.setShowData(this,jobList,
                        new PopuTypeSelectState.OnAlertOnClick() {
                            @Override
                            public void onClick(Base theme, int dataType, AlertDialog showAlert) {
                                if (theme.type==1){
                                    jobLevel=theme;
                                    tv_job.setText(theme.title);
                                }
                                dismissDialog(showAlert);
                            }
                        });
                break;
        }
    }

    /**
     * The progress dialog is dismissed first if it is showing, so it is shown fresh for this
     * submission.
     */
    private void submit() {
        if (dialog.isShowing())
            dialog.dismiss();
        dialog.show();
        // With no photo chosen, the form is posted at once with an empty photo value.
        if (tranImgs==null||tranImgs.size()<=0){
            submit("");
        }else{
            dialog.setMessage("上传图片中...");
            HashMap<String, String> mapKeys = new HashMap<>();
            // The module key tells the upload endpoint what kind of image this is.
            mapKeys.put("module", "volunteer-headPhoto");
            Xutils.UpLoadImgs("http://app.volunteer.example//mobi/uploadimg", mapKeys, tranImgs,
                    new MyCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            try {
                                JSONObject json = new JSONObject(result);
                                // The uploaded file's server path from the response becomes the
                                // photo field of the form.
                                String  photo = json.getString("filePath");
                                submit(photo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            Log.e("error",ex.toString());
                            // On upload failure the error is logged, the progress dialog closes,
                            // and the form is not posted.
                            dialog.dismiss();
                        }
                    });
        }
    }

    public void submit(String photo){
        dialog.setMessage("信息提交中...");
        Log.e("photo",""+photo);
        HashMap<String,String>fMapKeys=new HashMap<>();
        fMapKeys.put("name",et_name.getText().toString());
        fMapKeys.put("photo",photo);
        // Sex is sent as "0" when the man button is checked. Anything else, including no choice,
        // sends "1".
        if (rg.getCheckedRadioButtonId()==R.id.rb_man)
            fMapKeys.put("sex","0");
        else
            fMapKeys.put("sex","1");
        // Birth day is sent as the label text, formatted "yyyy-MM-dd" by setRegisTime, or the
        // layout's initial text if no date was picked.
        fMapKeys.put("birth_day",tv_time.getText().toString());
        fMapKeys.put("idcard",et_card.getText().toString());
        fMapKeys.put("mobile",et_phone.getText().toString());
        fMapKeys.put("sms_code",et_code.getText().toString());
        fMapKeys.put("email",et_mail.getText().toString());
        String politicalId="";
        String politicalText=tv_political.getText().toString();
        // The id is found by matching the shown text against titles. For example, if "群众" is
        // shown, "3" is sent; if nothing matches, an empty string is sent.
        for (Base base:politicalList){
            if (base.title.equals(politicalText)){
                politicalId=""+base.id;
                break;
            }
        }
        fMapKeys.put("political",politicalId);
        String eduId="";
        String eduText=tv_education.getText().toString();
        for (Base base:eduList){
            if (base.title.equals(eduText)){
                eduId=""+base.id;
                break;
            }
        }
        fMapKeys.put("education",eduId);
        String jobId="";
        String jobText=tv_job.getText().toString();
        for (Base base:jobList){
            if (base.title.equals(jobText)){
                jobId=""+base.id;
                break;
            }
        }
        fMapKeys.put("profession",jobId);
        // Type is "0" for individual (rb_gr) and "1" otherwise. This holds even when the choice is
        // hidden for talent registration.
        if (rg_type.getCheckedRadioButtonId()==R.id.rb_gr)
            fMapKeys.put("type","0");
        else
            fMapKeys.put("type","1");
        fMapKeys.put("talent_type",String.valueOf(getIntent().getIntExtra("type", 0)));
        fMapKeys.put("address",et_adr.getText().toString());
        fMapKeys.put("art_spetiality",et_hoby.getText().toString());
        fMapKeys.put("content",et_content.getText().toString());
        Xutils.Post("http://app.volunteer.example//mobi/volunteer/volunteer_save", fMapKeys,
                new MyCallBack<String>() {
                    @Override
                    public void onSuccess(String result) {
                        super.onSuccess(result);
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            int status=jsonObject.getInt("status");
                            // Status 0 means success and closes the screen. Any other status shows
                            // the server's statusText.
                            if (status==0){
                                PromptManager.showToast("提交成功!");
                                finish();
                            }else{
                                String statusText=jsonObject.getString("statusText");
                                PromptManager.showToast(statusText);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A network or server error closes the progress dialog and shows a generic
                        // failure toast.
                        super.onError(ex, isOnCallback);
                        dialog.dismiss();
                        PromptManager.showToast("提交失败!");
                    }
                });
    }

    /**
     * The cast is valid because tranImgs is either the initial ArrayList or the ArrayList returned
     * by getStringArrayListExtra.
     */
    private void addPath() {
        Intent intent = new Intent(this, ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        // min size of image which will be shown;
        intent.putExtra("selector_min_image_size", 100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);
        // pass current selected images as the initial value
        intent.putStringArrayListExtra("selector_initial_selected_list", (ArrayList<String>) tranImgs);
        // start the selector
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Created with the no-argument constructor on the thread that builds the activity, so
     * handleMessage runs on the UI thread. This lets the countdown thread change tv_code safely.
     */
    Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -9 refreshes the countdown label. -8 restores the label, re-enables the button and
            // resets countdown to 60 for the next request.
            if (msg.what == -9)
                tv_code.setText("重新发送(" + countdown + ")");
            else if (msg.what == -8) {
                tv_code.setText("获取验证码");
                tv_code.setClickable(true);
                countdown = 60;
            }
        }
    };

    private void sendMsg() {
        // The untrimmed text is used here, unlike the trimmed checks in viewOnClick.
        String phoneNums = et_phone.getText().toString();
        if (judgePhoneNums(phoneNums)) {
            mapKeys.put("mobile", phoneNums);
            AppHttpRequest.httpPostRequestDefalut("/mobi/sendsms", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    // When the request succeeds, the server's hint is shown whether or not the SMS
                    // was sent.
                    if (isState)
                        PromptManager.showToast(JSONTool.errorHint(result));
                }
            });
        } else {
            PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
        }
    }

    /**
     * The number must be exactly 11 characters and match format. On failure this shows its own
     * toast before returning false.
     */
    private boolean judgePhoneNums(String phoneNums) {
        if (CommonUtil.isMatchLength(phoneNums, 11)
                && CommonUtil.isMobileFormatNO(format, phoneNums)) {
            return true;
        } else {
            PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are only read for the image selector request and only when the user confirmed a
        // selection.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // Get the result list of select image paths
                tranImgs = data.getStringArrayListExtra("selector_results");
                if (isRequestList(tranImgs)){
                    CommonUtil.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            // The first selected path is shown as a file URI in the head image,
                            // with the default person icon as the fallback.
                            setImgPath("file://"+tranImgs.get(0),iv_head,
                                    OptionImageUtils.getPersonIcon());
                        }
                    });

                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    protected Dialog onCreateDialog(int id) {
        // Built only for DATE_DIALOG; any other id returns null. The local dialog hides the
        // ProgressDialog field inside this method.
        DatePickerDialog dialog = null;
        switch (id) {
            case DATE_DIALOG:
                dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }


    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            // DatePicker reports months from 0, so 1 is added before formatting. For example, year
            // 1995, monthOfYear 2, day 7 becomes mMonth 3.
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            setRegisTime();
        }
    };

    private void setRegisTime(){
        // Month and day are zero-padded to two digits, so the 1995/3/7 example becomes
        // "1995-03-07".
        String time=mYear+"-"+String.format(Locale.CHINA, "%02d", mMonth)+"-"
                +String.format(Locale.CHINA, "%02d", mDay);
        tv_time.setText(time);
    }
}
