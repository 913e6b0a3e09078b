/*
 * Shows one message passed in from MsgActivity and tells the server it has been read.
 * initSucessView reads the Message model and posts its id to the mark-read endpoint, ignoring the
 * reply. initData then fills the time and content from msg, which only initSucessView assigns, so
 * it depends on that method having run first.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Message;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.msg_detials)
public class MsgDetialsActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.msg_time)
    TextView msg_time;
    @ViewInject(R.id.msg_content)
    TextView msg_content;
    Message msg;

    @Event(value = R.id.back)
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void initViewHandler() {

    }

    @Override
    public void initSucessView() {
        msg = (Message) getTransModels();
        // The endpoint takes the id as a string under "mess_ids".
        mapKeys.put("mess_ids", String.valueOf(msg.id));
        AppHttpRequest.appQuitState("/mobi/mess/updatemessisread", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {

            }
        });
    }

    @Override
    public void initData(Bundle savedInstanceStat) {
        // setAttributeText is applied to each field before display.
        msg_time.setText(setAttributeText(msg.sendTime));
        msg_content.setText(setAttributeText(msg.content));
    }
}
