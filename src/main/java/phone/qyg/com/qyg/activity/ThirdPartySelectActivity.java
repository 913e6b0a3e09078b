/*
 * Lets the user pick how to bind a third-party login. initSucessView takes the incoming Third
 * model. Tapping "one" sets bind_type 1 and passes it to ThirdOneActivity (existing account).
 * Tapping "two" sets bind_type 2 and passes it to ThirdTwoActivity (phone, SMS code and new
 * password).
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.TransformController;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Third;

/**
 *  第三方选择
 */
@ContentView(R.layout.third_party)
public class ThirdPartySelectActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.one)
    TextView one;
    @ViewInject(R.id.two)
    TextView two;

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

    }

    @Event(value = {R.id.back,R.id.one,R.id.two})
    private void viewOnClick(View view){
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.one:
                // bind_type is set on the shared model before it is passed on, so the next screen
                // sends it with its request.
                third.bind_type=1;
                TransformController.transformControllerModel(QXApplication.getContext(), ThirdOneActivity.class,third);
                break;
            case R.id.two:
                third.bind_type=2;
                TransformController.transformControllerModel(QXApplication.getContext(), ThirdTwoActivity.class,third);
                break;
        }
    }
}
