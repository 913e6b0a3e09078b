/*
 * Lets the user change their password. A shared TextWatcher enables submit only while
 * isNotEmptyOrHint accepts all three fields. On submit the new password must equal the
 * confirmation, pass CommonUtil.isPassNO and be 6 to 16 characters long. It is then posted with
 * the old password, and the screen closes when the request reports success.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.PromptManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.update_pass)
public class UpdatePasswordActivity extends BaseActivity implements
        TextWatcher {
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.old_pass)
    EditText old_pass;
    @ViewInject(R.id.new_pass)
    EditText new_pass;
    @ViewInject(R.id.qure_pass)
    EditText qure_pass;
    @ViewInject(R.id.submit)
    TextView submit;

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initViewHandler() {
        // Registering the same watcher on all three fields means an edit in any of them
        // re-evaluates the button.
        old_pass.addTextChangedListener(this);
        new_pass.addTextChangedListener(this);
        qure_pass.addTextChangedListener(this);
    }

    @Event({R.id.back, R.id.submit})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit:
                // Submit is disabled before the checks, so a failed check leaves it disabled until
                // the next edit re-runs onTextChanged.
                submit.setEnabled(false);
                String newStr = getEditToString(new_pass), qureStr = getEditToString(qure_pass);
                // Comparison is exact and case-sensitive, so "abc123" and "ABC123" do not match.
                if (!newStr.equals(qureStr)) {
                    PromptManager.showToast(R.string.qure_pass_new);
                    break;
                }
                if (!CommonUtil.isPassNO(newStr)) {
                    PromptManager.showToast(R.string.pass_format_hint);
                    break;
                }
                int length = newStr.length();
                // Bounds are inclusive: lengths 6 and 16 pass, while 5 and 17 are rejected.
                if (length < 6 || length > 16) {
                    PromptManager.showToast(R.string.password_number_hint);
                    break;
                }
                // Parameters go into the base class's shared mapKeys; the old password is read at
                // send time and is not validated locally.
                mapKeys.put("type", "2");
                mapKeys.put("password", newStr);
                mapKeys.put("old_password", getEditToString(old_pass));
                AppHttpRequest.appQuitState("/mobi/user/updateuserpwd", mapKeys,
                        new AppHttpRequest.OnAppHttpListener() {
                            @Override
                            public void onAppHttpState(boolean isState,
                                                       String result) {
                                // On failure the screen stays open and submit stays disabled.
                                if (isState) {
                                    PromptManager.showToast(R.string.update_pssword_sucess);
                                    UpdatePasswordActivity.this.finish();
                                }
                            }
                        });
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        // Greys out submit before every change; onTextChanged then decides from the new contents
        // whether to restore it.
        submit.setEnabled(false);
        submit.setBackgroundResource(R.drawable.ash_btn_frame);

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (isNotEmptyOrHint(old_pass, R.string.old_pass_hint)
                && isNotEmptyOrHint(new_pass, R.string.new_pass_hint)
                && isNotEmptyOrHint(qure_pass, R.string.qure_pass_hint)) {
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
