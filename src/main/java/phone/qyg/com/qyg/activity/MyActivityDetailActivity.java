/*
 * Shows the details of one activity sign-up. initSucessView takes the id from a model.MyActivity
 * passed in. initData requests the sign-up detail for that id, and on an OK status parses the
 * reply into MyActDetail, which setData writes into the views. The status number controls two
 * blocks: 2 shows the electronic ticket and 3 shows the state reason.
 */
package phone.qyg.com.qyg.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.view.ItemImageView;

import java.text.MessageFormat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.MyActDetail;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.my_act_detail)
public class MyActivityDetailActivity extends BaseActivity {
    /**
     * Stays 0 unless a model.MyActivity arrives; with 0, initData sends no request and the views
     * keep their layout defaults.
     */
    int id;

    @ViewInject(R.id.item_img)
    ItemImageView item_img;
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.title)
    TextView title;
    @ViewInject(R.id.act_time)
    TextView act_time;
    @ViewInject(R.id.act_map)
    TextView act_map;
    @ViewInject(R.id.regis_name)
    TextView regis_name;
    @ViewInject(R.id.regis_phone)
    TextView regis_phone;
    @ViewInject(R.id.regis_address)
    TextView regis_address;
    @ViewInject(R.id.regis_remark)
    TextView regis_remark;
    @ViewInject(R.id.regis_state)
    TextView regis_state;
    @ViewInject(R.id.regis_time)
    TextView regis_time;
    @ViewInject(R.id.regis_create_time)
    TextView regis_create_time;
    @ViewInject(R.id.regis_state_reason)
    TextView regis_state_reason;
    @ViewInject(R.id.electronic_ticket)
    TextView electronic_ticket;
    @ViewInject(R.id.electronic_layout)
    LinearLayout electronic_layout;

    @ViewInject(R.id.regis_state_layout)
    LinearLayout regis_state_layout;

    MyActDetail model;

    @Event(value = {R.id.back, R.id.act_detail_card})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回

                finish();
                break;
        }
    }

    @Override
    public void initViewHandler() {

    }

    @Override
    public void initSucessView() {
        Object obj = getTransModels();
        // A model of any other type leaves id at 0.
        if (obj instanceof phone.qyg.com.qyg.model.MyActivity) {
            phone.qyg.com.qyg.model.MyActivity myAct= (phone.qyg.com.qyg.model.MyActivity) obj;
            this.id = myAct.id;
        }
    }

    @Override
    public void initData(Bundle savedInstanceStat) {
        if (id != 0) {
            mapKeys.put("id", String.valueOf(id));
            AppHttpRequest.httpRequestDefalut("/mobi/signuser/getsigndetail", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        if (JSONTool.isStatus(result)) {
                            // Only an OK request and an OK status fill the screen; any failure
                            // leaves it unfilled and shows nothing to the user.
                            model = JSONTool.jsonDefaluTranClazz(result, null, MyActDetail.class);
                            setData();
                        }
                    }
                }
            });
        }
    }

    private void setData() {

        if (model != null) {
            title.setText(setAttributeText(model.title));
            // Each string resource is a MessageFormat pattern whose first argument receives the
            // value.
            regis_create_time.setText(MessageFormat.format(
                    QXApplication.getContext().getResources().getString(R.string.regis_time_key_supply), setAttributeText(model.signDate)));
            act_time.setText(MessageFormat.format(
                    QXApplication.getContext().getResources().getString(R.string.act_time_key_supply), setAttributeText(model.actTime)));
            regis_time.setText(MessageFormat.format(
                    QXApplication.getContext().getResources().getString(R.string.act_regis_end_time_key_two), setAttributeText(model.signTime)));
            act_map.setText(setAttributeText(model.actaddress));
            regis_name.setText(setAttributeText(model.user_name));
            regis_phone.setText(setAttributeText(model.phone));
            regis_address.setText(setAttributeText(model.address));
            regis_remark.setText(setAttributeText(model.remark));
            regis_state.setText(setAttributeText(model.statusName));
            String color = model.color;
            // The state text is recoloured only when the server sends a colour string, such as
            // "#FF8800", for Color.parseColor.
            if (isRequestStr(color)) {
             regis_state.setTextColor(Color.parseColor(color));
            }
            electronic_ticket.setText(setAttributeText(model.verification_code));
            int status = model.status;
            // Status 2 shows the ticket block and status 3 shows the reason; any other value hides
            // both. For example, status 3 shows the reason and hides the ticket.
            electronic_layout.setVisibility((status == 2) ? View.VISIBLE : View.GONE);
            regis_state_reason.setVisibility((status == 3) ? View.VISIBLE : View.GONE);
            //设置活动图片
            setImgPath(model.fixImgUrl, item_img, OptionImageUtils.getRectRatioAct());
        }
    }
}
