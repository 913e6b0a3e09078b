/*
 * Collects feedback (title, content, contact number and a type chosen from a dialog) and posts it,
 * closing the screen on success. The activity watches all three text fields itself, and each edit
 * recomputes whether the submit button is enabled and blue or disabled and grey. The button
 * becomes enabled only when the three fields pass the base-class checks and a type has been
 * picked; the submit handler also rejects a missing type.
 */
package phone.qyg.com.qyg.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.PromptManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuTypeSelectState;

/**
 * 意见反馈
 */
@ContentView(R.layout.opinion)
public class OpinionActivity extends BaseActivity implements TextWatcher{

    @ViewInject(R.id.back)
    TextView back;//标头

    @ViewInject(R.id.submit)
    TextView submit;//提交

    @ViewInject(R.id.title)
    EditText title;

    @ViewInject(R.id.content)
    EditText content;

    @ViewInject(R.id.phone)
    EditText phone;


    @ViewInject(R.id.feedback_type)
    TextView feedback_type;


    /**
     * Stays null until a dialog choice with type 1 is made.
     */
    Base typeBase;

    @Override
    public void initSucessView() {

    }

    @Override
    public void initViewHandler() {
        title.addTextChangedListener(this);
        content.addTextChangedListener(this);
        phone.addTextChangedListener(this);

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }


    @Event({R.id.back, R.id.submit,R.id.feedback_type})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:

                String titleStr = getEditToString(title);
                String contentStr = getEditToString(content);
                String phoneStr = getEditToString(phone);

                // Guards the submit path itself, since the button state alone does not prevent a
                // submit without a type.
                if(typeBase == null){
                    PromptManager.showToast(R.string.feedback_hint_key);
                    return;
                }

                // mapKeys is shared by the activity; these four keys are overwritten on each
                // submit.
                mapKeys.put("type",String.valueOf(typeBase.id));
                mapKeys.put("title",titleStr);
                mapKeys.put("content",contentStr);
                mapKeys.put("contact",phoneStr);

                AppHttpRequest.appQuitState("/mobi/leavword/feedback", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                    @Override
                    public void onAppHttpState(boolean isState, String result) {
                        if(isState){
                            PromptManager.showToast(R.string.thank_opinion);
                            finish();
                        }
                    }
                });

                break;
            case R.id.feedback_type:

                PopuTypeSelectState.showDialog(this, 4,
                        new PopuTypeSelectState.OnAlertOnClick() {
                    @Override
                    public void onClick(Base theme, int dataType, AlertDialog showAlert) {

                        // Only choices whose type is 1 are accepted; any other choice leaves the
                        // previous selection unchanged.
                        if (theme.type == 1) {
                            typeBase = theme;
                            feedback_type.setText(theme.title);
                        }
                        // Picking a type is not a text edit, so the button state is recomputed by
                        // hand here with empty arguments.
                        onTextChanged(null,0,0,0);
                        dismissDialog(showAlert);
                    }
                });

                break;
        }

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Disables the button at the start of every edit; onTextChanged then enables it again if
        // the form is valid.
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.ash_btn_frame);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The content check requires at least one character, and a type must also be chosen before
        // the button turns blue.
        if (isNotEmptyOrHint(title, R.string.opinion_title_hint) &&
                isNotEmptyOrHintMinCount(content, R.string.opinion_content_hint, 1) &&
                isNotEmptyOrHint(phone, R.string.phone_hint_opinion)&&typeBase!=null) {
            submit.setEnabled(true);
            submit.setBackgroundResource(R.drawable.blue_btn_frame);
        } else {
            submit.setEnabled(false);
            submit.setBackgroundResource(R.drawable.ash_btn_frame);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
