/*
 * Shows the confirmation of a placed venue reservation from the Order passed in: venue name as the
 * back button text and again in the reserve field, then status, room name, order time and mobile.
 * If no Order arrives, the views keep their layout text.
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
import phone.qyg.com.qyg.model.Order;

@ContentView(R.layout.venue_order_sucess)
public class VenueOrderSucessActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.status)
    TextView status;

    @ViewInject(R.id.venue_title)
    TextView venue_title;
    @ViewInject(R.id.venue_reserve)
    TextView venue_reserve;

    /**
     * Despite its name this is a TextView, and it holds the order time.
     */
    @ViewInject(R.id.time_recycler)
    TextView time_recycler;

    @ViewInject(R.id.venue_phone)
    TextView venue_phone;
    Order order;

    @Override
    public void initViewHandler() {

    }

    @Override
    public void initSucessView() {
        Object obj = getTransModels();
        // Any other passed model leaves order null, and initData then leaves the views unchanged.
        if (obj instanceof Order) {
            order = (Order) obj;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Depends on initSucessView having set order before this runs.
        if (order != null) {
            back.setText(setAttributeText(order.venueName));
            status.setText(setAttributeText(order.statusName));
            venue_title.setText(setAttributeText(order.roomName));
            venue_reserve.setText(setAttributeText(order.venueName));
            time_recycler.setText(setAttributeText(order.orderTime));
            venue_phone.setText(setAttributeText(order.mobile));
        }
    }

    @Event(value = {R.id.back})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
}
