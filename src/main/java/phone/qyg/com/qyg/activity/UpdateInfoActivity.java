/*
 * Loads the signed-in user's profile into an edit form, lets the user change it, and uploads the
 * result. initData fetches the user info and setData fills the views from it. Until that fetch
 * succeeds, viewOnClick ignores every tap except back. Picker choices are kept in the three Base
 * fields and the chosen avatar path in tranImgs. On submit these are merged with the loaded
 * profile into JSON and sent together with the image list. After a successful update, the profile
 * is fetched again and broadcast under the "app.qx.login" action before the screen closes.
 */
package phone.qyg.com.qyg.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.SystemPrintl;
import com.app.view.CircleImageView;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.zfdang.multiple_images_selector.ImagesSelectorActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.UserInfo;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuTypeSelectState;

@ContentView(R.layout.update_info)
public class UpdateInfoActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.img)
    CircleImageView img;
    @ViewInject(R.id.update_one)
    EditText update_one;
    @ViewInject(R.id.update_two)
    EditText update_two;
    @ViewInject(R.id.female)
    TextView female;
    @ViewInject(R.id.male)
    TextView male;
    @ViewInject(R.id.update_four)
    TextView update_four;
    @ViewInject(R.id.update_five)
    EditText update_five;
    @ViewInject(R.id.update_six)
    TextView update_six;
    @ViewInject(R.id.update_seven)
    TextView update_seven;
    @ViewInject(R.id.update_eight)
    TextView update_eight;
    @ViewInject(R.id.submit)
    TextView submit;
    /**
     * Id passed to showDialog and matched in onCreateDialog to build the birthday picker.
     */
    final int DATE_DIALOG = 1;
    /**
     * Ties the image selector's result to the check in onActivityResult.
     */
    final int REQUEST_CODE = 1131;
    /**
     * Paths of the chosen avatar images, at most one because the selector is capped at 1. It is
     * handed to the selector as the initial selection and to the upload on submit.
     */
    List<String> tranImgs = new ArrayList<String>();
    /**
     * Each stays null until the user picks from its popup; on submit, null means the id already
     * stored in userInfo is sent unchanged.
     */
    Base maritalTheme, eduLevelTheme, industryTheme;
    /**
     * Sex code, seeded from userInfo.sex and flipped between 0 and 1 by either sex button.
     */
    int sex;
    /**
     * Stays null until the fetch succeeds and parses; while it is null the form cannot be edited
     * or submitted.
     */
    UserInfo userInfo;

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Parsing happens only when both the transport succeeded and JSONTool reports a success
        // status; otherwise the form stays empty and inert.
        AppHttpRequest.getUserInfo(new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if (isState) {
                    if (JSONTool.isStatus(result)) {
                        userInfo = JSONTool.jsonDefaluTranClazz(result, null,
                                UserInfo.class);
                        setData();
                    }
                }
            }
        });
    }

    /**
     * Each text goes through the base class's setAttributeText. The two sex drawables use opposite
     * tests, so for sex 0 or 1 exactly one button shows update_select: with sex 0 that is male,
     * and with sex 1 it is female.
     */
    private void setData() {
        if (userInfo != null) {
            setImgPath(userInfo.fixImgUrl, img,
                    OptionImageUtils.getPersonIcon());
            update_one.setText(setAttributeText(userInfo.nick_name));
            update_two.setText(setAttributeText(userInfo.user_name));
            update_four.setText(setAttributeText(userInfo.birth_day));
            update_five.setText(setAttributeText(userInfo.work_unit));
            update_six.setText(setAttributeText(userInfo.maritalStatusName));
            update_seven.setText(setAttributeText(userInfo.eduLevelName));
            update_eight.setText(setAttributeText(userInfo.industryName));
            sex = userInfo.sex;
            CommonUtil.setTextViewDrawableDirection(female, 4,
                    sex == 0 ? R.drawable.update_normal
                            : R.drawable.update_select);
            CommonUtil.setTextViewDrawableDirection(male, 4,
                    sex == 1 ? R.drawable.update_normal
                            : R.drawable.update_select);
        }

    }

    @Override
    public void initViewHandler() {
    }

    @Event({R.id.back, R.id.submit, R.id.update_eight, R.id.update_seven,
            R.id.update_six, R.id.img, R.id.female,
            R.id.update_four, R.id.male})
    private void viewOnClick(View v) {
        // The back comparison is by view identity, so back still works before the profile has
        // loaded.
        if (userInfo == null && v != back)
            return;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img:
                addPath();
                break;
            case R.id.submit:
                SystemPrintl.systemPrintl("我在点击修改信息---->>>");
                String nick_name = getEditToString(update_one),
                        user_name = getEditToString(update_two);
                // Only nick name and user name are required; birthday and work unit are sent as
                // typed, even when empty.
                if (!isRequestStr(nick_name)) {
                    PromptManager.showToast(R.string.nick_empty);
                    break;
                }
                if (!isRequestStr(user_name)) {
                    PromptManager.showToast(R.string.user_name_empty);
                    break;
                }
                String birth_day = getEditToString(update_four),
                        work_unit = getEditToString(update_five);
                // For example, if only education was picked, eduLevelTheme.id is sent, while
                // marital status and industry fall back to userInfo's stored ids.
                UserInfo temp = new UserInfo(nick_name, user_name,
                        birth_day, work_unit, sex,
                        maritalTheme == null ? userInfo.marital_status
                                : maritalTheme.id, eduLevelTheme == null ? userInfo.edu_level
                        : eduLevelTheme.id, industryTheme == null ? userInfo.industry
                        : industryTheme.id);
                String dataValue = JSON.toJSONString(temp);
                // The JSON goes into the base class's shared mapKeys under "data", and mapKeys is
                // passed to the upload together with tranImgs.
                mapKeys.put("data", dataValue);
                Xutils.UpLoadImgs("https://app.example//mobi/user/updateusermsg", mapKeys, tranImgs,
                        new MyCallBack<String>() {
                            @Override
                            public void onSuccess(String result) {
                                super.onSuccess(result);
                                // Only a success status reaches this branch; any other response
                                // leaves the screen open with no message here.
                                if (JSONTool.isStatus(result)) {
                                    PromptManager
                                            .showToast(R.string.update_info_sucess);
                                    SystemPrintl.systemPrintl("信息修改成功");
                                    // The refreshed profile is broadcast whatever isState is, so
                                    // listeners may receive a failed result string; the screen
                                    // then finishes.
                                    AppHttpRequest.getUserInfo(new AppHttpRequest.OnAppHttpListener() {
                                        @Override
                                        public void onAppHttpState(boolean isState, String result) {
                                            Intent intent = new Intent("app.qx.login");
                                            intent.putExtra("intent_key", result);
                                            LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
                                            UpdateInfoActivity.this.finish();
                                        }
                                    });
                                }
                            }
                        });
                break;
            case R.id.female:
                // The female and male buttons both flip sex rather than set it: with sex 0, a tap
                // on either gives 1. The drawables are then redrawn with the same rule as setData.
                sex = sex == 0 ? 1 : 0;
                CommonUtil.setTextViewDrawableDirection(female, 4,
                        sex == 0 ? R.drawable.update_normal
                                : R.drawable.update_select);
                CommonUtil.setTextViewDrawableDirection(male, 4,
                        sex == 1 ? R.drawable.update_normal
                                : R.drawable.update_select);
                break;
            // Same flip and redraw as the female case.
            case R.id.male:
                sex = sex == 0 ? 1 : 0;
                CommonUtil.setTextViewDrawableDirection(female, 4,
                        sex == 0 ? R.drawable.update_normal
                                : R.drawable.update_select);
                CommonUtil.setTextViewDrawableDirection(male, 4,
                        sex == 1 ? R.drawable.update_normal
                                : R.drawable.update_select);
                break;
            case R.id.update_four:
                // The legacy dialog API calls onCreateDialog only on first show and reuses that
                // dialog after it.
                showDialog(DATE_DIALOG);
                break;
            case R.id.update_six:
                // Type 1 asks for marital status options. Only entries whose type is 1 are
                // accepted, and the popup closes either way.
                PopuTypeSelectState.showDialog(UpdateInfoActivity.this,
                        1,
                        new PopuTypeSelectState.OnAlertOnClick() {
                            @Override
                            public void onClick(Base theme, int dataType,
                                                AlertDialog showAlert) {
                                if (theme.type == 1) {
                                    maritalTheme = theme;
                                    update_six.setText(theme.title);
                                }
                                dismissDialog(showAlert);
                            }
                        });
                break;
            case R.id.update_seven:
                // Type 2 asks for education levels; the acceptance rule is the same as for marital
                // status.
                PopuTypeSelectState.showDialog(UpdateInfoActivity.this,
                        2,
                        new PopuTypeSelectState.OnAlertOnClick() {
                            @Override
                            public void onClick(Base theme, int dataType,
                                                AlertDialog showAlert) {
                                if (theme.type == 1) {
                                    eduLevelTheme = theme;
                                    update_seven.setText(theme.title);
                                }
                                dismissDialog(showAlert);
                            }
                        });
                break;
            case R.id.update_eight:
                // Type 3 asks for industries; the acceptance rule is the same as for marital
                // status.
                PopuTypeSelectState.showDialog(UpdateInfoActivity.this,
                        3,
                        new PopuTypeSelectState.OnAlertOnClick() {
                            @Override
                            public void onClick(Base theme, int dataType,
                                                AlertDialog showAlert) {
                                if (theme.type == 1) {
                                    industryTheme = theme;
                                    update_eight.setText(theme.title);
                                }
                                dismissDialog(showAlert);
                            }
                        });
                break;
        }
    }

    /**
     * Opens the multi-image selector set up as a single avatar picker, with the result returned to
     * onActivityResult.
     */
    private void addPath() {
        Intent intent = new Intent(UpdateInfoActivity.this,
                ImagesSelectorActivity.class);
        // max number of images to be selected
        intent.putExtra("selector_max_image_number", 1);
        // min size of image which will be shown; to filter tiny images (mainly
        // icons)
        intent.putExtra("selector_min_image_size",
                100000);
        // show camera or not
        intent.putExtra("selector_show_camera", true);
        // pass current selected images as the initial value
        intent.putStringArrayListExtra(
                "selector_initial_selected_list",
                (ArrayList<String>) tranImgs);
        // start the selector
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or unrelated result leaves tranImgs and the avatar as they were.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            tranImgs = data
                    .getStringArrayListExtra("selector_results");
            // isRequestList is checked before tranImgs.get(0) is read.
            if (isRequestList(tranImgs)) {
                CommonUtil.runOnUIThread(new Runnable() {

                    @Override
                    public void run() {
                        setImgPath("file://" + tranImgs.get(0), img,
                                OptionImageUtils.getPersonIcon());
                    }
                });
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The picker reports a 0-based month, which is stored 1-based: picking March gives 2, and 3 is
     * stored.
     */
    private DatePickerDialog.OnDateSetListener mdateListener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear + 1;
            mDay = dayOfMonth;
            setRegisTime();
        }
    };
    /**
     * Initial picker date, 1990-01-01; it is not taken from the loaded birth_day.
     */
    int mYear = 1990, mMonth = 1, mDay = 1;

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG: {
                // mMonth is 1-based, the picker expects a 0-based month
                dialog = new DatePickerDialog(this, mdateListener, mYear, mMonth - 1, mDay);
                break;

            }
        }
        return dialog;
    }

    private void setRegisTime() {
        // Zero-pads month and day: 1990, 3, 7 becomes "1990-03-07".
        String time = mYear + "-" + String.format(Locale.CHINA, "%02d", mMonth) + "-" + String.format(Locale.CHINA, "%02d", mDay);
        update_four.setText(time);
    }

}
