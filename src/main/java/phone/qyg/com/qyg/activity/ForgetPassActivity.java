/*
 * Lets a user reset a forgotten password by phone: the code button validates the number, requests
 * an SMS code and starts a 60-second countdown, and submit checks the two new passwords before
 * posting phone, code and password. A background thread drives the countdown by decrementing the
 * shared countdownSeconds field and posting messages to handler, which updates the button on the
 * main thread. One TextWatcher, the activity itself, is registered on all four inputs, so submit
 * is enabled only while isRequestStr accepts every field.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.utils.AppHttpRequest;

/**
 * 找回密码
 */
@ContentView(R.layout.forget_pass)
public class ForgetPassActivity extends BaseActivity implements TextWatcher {
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.phone)
    EditText phoneEdit;
    @ViewInject(R.id.code)
    EditText code;
    @ViewInject(R.id.verification_code)
    TextView verification_code;
    @ViewInject(R.id.one_pass)
    EditText one_pass;
    @ViewInject(R.id.two_pass)
    EditText two_pass;
    @ViewInject(R.id.submit)
    TextView submit;
    private int VERIFICATIONCONTENTSTR_SIZE = 6;

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    /**
     * Seconds left before a new code may be requested. The countdown thread writes it, and the -8
     * message resets it to 60 so the next countdown starts full.
     */
    int countdownSeconds = 60;
    /**
     * Bound to the thread that creates the activity, which is where view updates must happen.
     * Message -9 refreshes the resend label from the current countdownSeconds, and -8 restores the
     * original label and re-enables the button.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -9) {
                verification_code.setText("重新发送(" + countdownSeconds + ")");
            } else if (msg.what == -8) {
                verification_code.setText("获取验证码");
                verification_code.setClickable(true);
                countdownSeconds = 60;
            }
        }
    };

    @Event({R.id.back, R.id.submit, R.id.verification_code})
    private void viewOnClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Disabled up front so a second tap cannot send a duplicate request; the failure
                // callback re-enables it.
                submit.setEnabled(false);
                String newStr = getEditToString(one_pass);
                String qureStr = getEditToString(two_pass);
                // Compares the two field texts as getEditToString returns them, before the format
                // check in CommonUtil.isPassNO.
                if (!newStr.equals(qureStr)) {
                    PromptManager.showToast(R.string.qure_pass_new);
                    return;
                }

                if (!CommonUtil.isPassNO(newStr)) {
                    PromptManager.showToast(R.string.pass_format_hint);
                    return;
                }
                // Type "1" is sent with this reset request, alongside phone, SMS code and the new
                // password.
                mapKeys.put("type", "1");
                mapKeys.put("mobile", getEditToString(phoneEdit));
                mapKeys.put("mobile_code", getEditToString(code));
                mapKeys.put("password", newStr);
                AppHttpRequest.appQuitStatePost("/mobi/user/updateuserpwd",mapKeys, new AppHttpRequest.OnAppHttpListener() {
                    @Override
                    public void onAppHttpState(boolean isState, String result) {
                        // On success the screen closes after the toast; otherwise only the button
                        // is re-enabled so the user can retry.
                        if (isState) {
                            PromptManager.showToast(R.string.back_pssword_sucess);
                            finish();
                        } else {
                            submit.setEnabled(true);
                        }
                    }
                });
                break;
            case R.id.verification_code:
                String phoneNums = phoneEdit.getText().toString();
                // judgePhoneNums shows its own toast for a bad number, so nothing else is done
                // here in that case.
                if (judgePhoneNums(phoneNums)) {
                    updateVerification(phoneNums);
                    // Blocks further taps until the countdown thread sends -8.
                    verification_code.setClickable(false);
                    // Shows the starting value at once instead of waiting for the thread's first
                    // message.
                    verification_code.setText("重新发送(" + countdownSeconds + ")");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Trace from 60: the label shows 60, the thread sleeps one second and
                            // drops to 59, and so on. After showing 1 it sleeps, reaches 0, leaves
                            // the loop and sends -8, about 60 seconds in all.
                            while (countdownSeconds > 0) {
                                handler.sendEmptyMessage(-9);
                                if (countdownSeconds <= 0) {
                                    break;
                                }
                                try {
                                    // An interrupt only prints the trace; the loop still
                                    // decrements and continues.
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                countdownSeconds--;
                            }
                            handler.sendEmptyMessage(-8);
                        }
                    }).start();
                }
                break;
        }
    }

    private void updateVerification(String phoneNums) {
        // Checks the number again so the method also works when called on its own; from the click
        // handler it has already passed judgePhoneNums.
        if (!judgePhoneNums(phoneNums)) {
            PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
            return;
        }
        mapKeys.put("mobile", phoneNums);
        AppHttpRequest.httpRequestDefalut("/mobi/sendsms", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // Only a success state shows a toast, with the text JSONTool.errorHint takes from
                // the response; a failed request shows nothing here.
                if (isState) {
                    PromptManager.showToast(JSONTool.errorHint(result));
                }
            }
        });
    }

    @Override
    public void initViewHandler() {
        // Any edit in any of the four fields re-evaluates the whole form through the same
        // callbacks.
        phoneEdit.addTextChangedListener(this);
        code.addTextChangedListener(this);
        one_pass.addTextChangedListener(this);
        two_pass.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Greys out submit before each edit; onTextChanged, which runs right after, decides
        // whether to turn it back on.
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.ash_btn_frame);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads every field, not only the edited one, because s holds the text of just whichever
        // field changed.
        String phoneStr = phoneEdit.getText().toString().trim();
        String codeStr = code.getText().toString().trim();
        String onePassStr = one_pass.getText().toString().trim();
        String twoPassStr = two_pass.getText().toString().trim();

        if (isRequestStr(phoneStr) && isRequestStr(codeStr) && isRequestStr(onePassStr) && isRequestStr(twoPassStr)) {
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

    private boolean judgePhoneNums(String phoneNums) {
        // Length is checked first, then the pattern; either failure shows the same format toast
        // and returns false.
        if (isMatchLength(phoneNums, 11) && isMobileNO(phoneNums)) {
            return true;
        }
        PromptManager.showToast(R.string.mobile_phone_format_is_wrong);
        return false;
    }

    public static boolean isMobileNO(String mobiles) {
        // Matches exactly eleven digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more digits.
        // matches() requires the whole string to fit.
        String telRegex = "[1][34578]\\d{9}";
        return TextUtils.isEmpty(mobiles) ? false : mobiles.matches(telRegex);
    }

    public static boolean isMatchLength(String str, int length) {
        // str must not be null, since isEmpty on null throws NullPointerException. An empty string
        // returns false even for length 0, so isMatchLength("", 0) is false.
        if (str.isEmpty()) {
            return false;
        } else {
            return str.length() == length ? true : false;
        }
    }
}
