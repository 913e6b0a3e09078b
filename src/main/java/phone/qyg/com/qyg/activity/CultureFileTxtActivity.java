/*
 * Shows the text of a remote txt file named by a transferred Base. initData puts the title into
 * the back text and asks TxtUtils.httpTxtContent for the file's contents. The callback sets that
 * text on item_content through the UI thread. initViewHandler makes item_content scroll its own
 * text.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.TxtUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

@ContentView(R.layout.culture_file_txt_detail)
// txt文件显示
public class CultureFileTxtActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.item_content)
    TextView item_content;
    /**
     * Stays null when the transferred object is not a Base. initData reads model.title without
     * checking, so callers must pass a Base.
     */
    Base model;

    @Override
    public void initSucessView() {
        Object obj = getTransModels();
        if (obj instanceof Base) {
            model = (Base) obj;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        back.setText(setAttributeText(model.title));
        TxtUtils.httpTxtContent(model.url,
                new TxtUtils.OnFileStr() {
                    @Override
                    public void onFileStr(final String result) {
                        // The text is set through CommonUtil.runOnUIThread, because the TextView
                        // must be changed on the UI thread.
                        CommonUtil.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                CommonUtil.textViewSetText(item_content,result);
                            }
                        });
                    }
                });
        
    }

    @Event({ R.id.back })
    private void viewOnClick(View v) {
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
        // ScrollingMovementMethod lets the TextView scroll long file text by dragging inside
        // itself.
        if (item_content != null) {
            item_content.setMovementMethod(ScrollingMovementMethod
                    .getInstance());
        }
    }

}
