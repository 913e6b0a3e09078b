/*
 * Shows one venue reservation's details, fetched from the order-detail endpoint by the id taken
 * from the MyVenue passed in, and lets the user cancel it. initSucessView stores that id, initData
 * sends it and on success parses a MyVenueDetail into model, and setData copies model's fields
 * into the injected views. model is shared with the click handler, which opens the venue detail
 * screen with it or, after confirmation, cancels the reservation and reloads the details.
 */
package phone.qyg.com.qyg.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.TransformController;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.model.MyVenue;
import phone.qyg.com.qyg.model.MyVenueDetail;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;

@ContentView(R.layout.my_venue_detail)
public class MyVenueDetailActivity extends BaseActivity {

    @ViewInject(R.id.back) TextView back;

    /**
     * Set only from a passed MyVenue in initSucessView; otherwise it stays 0 and is sent as "0".
     */
    int id;
    @ViewInject(R.id.item_address)TextView item_address;
    @ViewInject(R.id.item_title)TextView item_title;
    @ViewInject(R.id.item_venue_title)TextView item_venue_title;
    @ViewInject(R.id.item_img)ImageView item_img;
    @ViewInject(R.id.venue_time)TextView venue_time;
    @ViewInject(R.id.venue_state)TextView venue_state;
    @ViewInject(R.id.venue_code)TextView venue_code;
    @ViewInject(R.id.venue_reserve_name)TextView venue_reserve_name;
    @ViewInject(R.id.venue_phone)TextView venue_phone;
    @ViewInject(R.id.venue_subitime)TextView venue_subitime;
    @ViewInject(R.id.quit_reserve)TextView quit_reserve;

    @ViewInject(R.id.venue_rela)RelativeLayout venue_rela;
    MyVenueDetail model;

    @Override
    public void initData(Bundle savedInstanceState) {
        // Three outcomes: a failed request shows service_error, a response failing
        // JSONTool.isStatus shows the server's error hint, and only a good one sets model and
        // fills the views.
        mapKeys.put("id",String.valueOf(id));
        AppHttpRequest.httpRequestDefalut("/mobi/myvenue/getorderdetail",mapKeys,new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if (isState) {
                    if (JSONTool.isStatus(result)) {
                        model = JSONTool.jsonDefaluTranClazz(result, null, MyVenueDetail.class);
                        setData();
                    } else {
                        PromptManager.showToast(JSONTool.errorHint(result));
                    }
                } else {
                    PromptManager.showToast(R.string.service_error);
                }
            }
        });
    }

    private void setData(){
        // Nothing is filled until a detail has been parsed, so the views keep their layout text
        // after a failed request.
        if (model != null) {
            item_title.setText(setAttributeText(model.roomName));
            item_venue_title.setText(setAttributeText(model.venueName));
            venue_time.setText(setAttributeText(model.orderTime));
            venue_state.setText(setAttributeText(model.statusName));

            // These fields go through setTextReplace with a template string for each field rather
            // than being set directly.
            CommonUtil.setTextReplace(item_address,R.string.map_key_r,model.address);
            CommonUtil.setTextReplace(venue_code,R.string.order_num_r,model.orderCode);
            CommonUtil.setTextReplace(venue_reserve_name,R.string.venue_name_r,model.userName);
            CommonUtil.setTextReplace(venue_phone,R.string.venue_phone_r,model.phone);
            CommonUtil.setTextReplace(venue_subitime,R.string.submit_time_r,model.orderDate);

            // model.color must be a string Color.parseColor accepts, such as "#FF0000", or this
            // throws.
            venue_state.setTextColor(Color.parseColor(model.color));
            // The cancel button is visible only when isSign is 0.
            quit_reserve.setVisibility(model.isSign==0?View.VISIBLE:View.GONE);

            setImgPath(model.fixImgUrl, item_img, OptionImageUtils.getRectRatio43());
        }
    }

    @Event({R.id.back,R.id.venue_rela,R.id.quit_reserve})private void viewOnClick(View v){
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.venue_rela://跳转到场馆详情页面
                TransformController.transformControllerModel(QXApplication.getContext(),VenuesDetailActivity.class,model);
                break;
            case R.id.quit_reserve://取消预约
                // The confirmation popup shows the room name; position 0 is passed because there
                // is no list on this screen.
                PopuDelete.showPopuWinDeleteCourse(back, new Delete(QXApplication.getContext().getResources().getString(R.string.quit_reserve),model.roomName), R.layout.popu_detele, 0, new PopuDelete.DeleteState() {
                    @Override
                    public void state(boolean isSucess, int position) {
                        if (isSucess) {
                            Map<String, String> mapKeys = new HashMap<String, String>();
                            mapKeys.put("id", String.valueOf(model.id));
                            AppHttpRequest.appQuitState("/mobi/myvenue/cancel", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                                @Override
                                public void onAppHttpState(boolean isState, String result) {
                                    if (isState) {
                                        PromptManager.showToast(R.string.quit_reserve_sucess);
                                        // Reloads the detail with the same id so the status text,
                                        // its colour and the cancel button reflect the
                                        // cancellation.
                                        initData(null);
                                    }
                                }
                            });
                        }
                    }
                });
                break;
        }
    }


    @Override
    public void initViewHandler() {

    }

    /**
     * Any other transferred object leaves id unchanged.
     */
    @Override
    public void initSucessView() {
        Object obj = getTransModels();
        if (obj instanceof MyVenue){
            MyVenue model = (MyVenue) obj;
            id = model.id;
        }

    }
}
