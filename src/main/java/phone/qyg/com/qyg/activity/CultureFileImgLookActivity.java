/*
 * Shows one image given by a transferred Base: its title goes into the back text, and its url is
 * loaded into img using 4:3 rectangle options. The back view closes the screen.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.OptionImageUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

@ContentView(R.layout.culture_file_img)
// 图片查看
public class CultureFileImgLookActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.img)
    ImageView img;
    Base base;

    @Override
    public void initSucessView() {
        // The transferred object must be a Base; any other type throws ClassCastException here.
        // initData reads base, so this has to run first.
        base = (Base) getTransModels();
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        back.setText(setAttributeText(base.title));
        setImgPath(base.url, img, OptionImageUtils.getRectRatio43());
    }

    @Event({ R.id.back })
    private void viewOnClik(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void initViewHandler() {
    }

}
