/*
 * Shows the rooms of one venue as a horizontal tab strip, lets the user pick time slots for the
 * chosen room in a grid table, and submits the picked slots as a reservation. initSucessView reads
 * the room passed in, initData fetches the room list, and setRoomTabs marks the current room and
 * calls setItemVenueData, which loads that room's field map into the VHTableView. The table's
 * selection callback switches the bottom bar, lists the picked slots through setVenueTempField and
 * stores them in selectPrices, which sumitInfo later posts. A successful post opens
 * VenueOrderSucessActivity with the returned Order, and onRestart reloads the data and clears the
 * selection.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.SharePrefUtil;
import com.app.utils.TransformController;
import com.app.vhtable.VHTableAdapter;
import com.app.vhtable.vhtableview.VHTableView;
import com.cocosw.bottomsheet.BottomSheet;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.FieldPlace;
import phone.qyg.com.qyg.model.FieldPrice;
import phone.qyg.com.qyg.model.Order;
import phone.qyg.com.qyg.model.VenueActRoom;
import phone.qyg.com.qyg.utils.AppHttpRequest;

@ContentView(R.layout.venue_field)
public class VenueFieldActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.head_recycler)
    RecyclerView head_recycler;

    /**
     * Room whose table is shown; it starts from the passed model, changes when a tab is tapped,
     * and is sent with the room list request, the field-map request and the submit.
     */
    int roomId;
    int venueId;

    /**
     * Venue title, shown as the text of the back button.
     */
    String title;
    @ViewInject(R.id.bottom_rela)
    RelativeLayout bottom_rela;

    @ViewInject(R.id.bottom_linear)
    LinearLayout bottom_linear;
    @ViewInject(R.id.submit_order)
    TextView submit_order;

    @ViewInject(R.id.vht_table)
    VHTableView vht_table;

    @ViewInject(R.id.select_recycler)
    RecyclerView select_recycler;

    @ViewInject(R.id.rela_order)
    RelativeLayout rela_order;
    CommonAdapter adapterTempField;
    // 场地标签的间距: onRestart 重新加载时换掉旧的, 不叠加
    RecyclerViewItemDecoration headDecoration;

    /**
     * Slots currently picked in the table, as last reported by the table callback; sumitInfo does
     * nothing while this is null or empty, and onRestart sets it back to null.
     */
    List<FieldPrice> selectPrices;

    @Override
    public void initSucessView() {
        // If the passed model is not a VenueActRoom, roomId and venueId stay 0 and title stays
        // null, and the requests below go out with those values.
        Object obj = getTransModels();
        if (obj instanceof VenueActRoom) {
            VenueActRoom room = (VenueActRoom) obj;
            roomId = room.id;
            venueId = room.venueId;
            title = room.venueTitle;
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Depends on initSucessView having set roomId and venueId; both go out as strings, so a
        // roomId of 12 is sent as "12".
        mapKeys.put("roomId", String.valueOf(roomId));
        mapKeys.put("venueId", String.valueOf(venueId));

        AppHttpRequest.httpRequestDefalut("/mobi/venueinfo/getordermsg", mapKeys, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                // Only a successful response builds the tabs; on failure the strip stays as it
                // was.
                if (isState) {
                    List<VenueActRoom> models = JSONTool.jsonDefaluTranClazzs(result, "venueActRoom", VenueActRoom.class);
                    setRoomTabs(models);
                }
            }
        });

        // Set right away, without waiting for the room request to answer.
        back.setText(setAttributeText(title));

    }

    @Event(value = {R.id.back, R.id.submit_order})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.submit_order:

                // Only logged-in users may submit a reservation
                if (isRequestStr(SharePrefUtil.getString("app_user", "")))
                    sumitInfo();
                else TransformController.transformController(QXApplication.getContext(), LoginActivity
                        .class);
                break;

        }
    }

    /**
     * Posts the picked slots only when at least one is picked; it adds its keys to the same
     * mapKeys that initData fills.
     */
    private void sumitInfo() {
        if (isRequestList(selectPrices)) {
            mapKeys.put("room_id", String.valueOf(roomId));
            mapKeys.put("venueId", String.valueOf(venueId));
            // Builds two lists from the same picks: the time ids for "timeIds" and the whole
            // FieldPrice objects for "data"; picks with time_id 3 and 7 put 3 and 7 into times.
            List<Integer> times = new ArrayList<>();
            List<FieldPrice> infos = new ArrayList<>();
            int j = selectPrices.size();
            for (int i = 0; i < j; i++) {
                FieldPrice fieldPrice = selectPrices.get(i);
                times.add(fieldPrice.time_id);
                infos.add(fieldPrice);
            }
            mapKeys.put("timeIds", CommonUtil.listToString(times, ','));

            // fastjson turns the list of picked FieldPrice objects into one JSON array string.
            String dataValue = JSON.toJSONString(infos);
            mapKeys.put("data", dataValue);

            AppHttpRequest.httpPostRequestDefalut("/mobi/venueinfo/subvenuereservat", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    // The isState flag is not checked here; success is decided by
                    // JSONTool.isStatus on the response body.
                    if (JSONTool.isStatus(result)) {
                        Order order = JSONTool.jsonDefaluTranClazz(result, null, Order.class);
                        TransformController.transformControllerModel(QXApplication.getContext(), VenueOrderSucessActivity.class, order);
                    } else {
                        // On failure a bottom sheet opens with a fixed title and the error hint
                        // from the response as its one item.
                        BottomSheet.Builder builder = new BottomSheet.Builder(VenueFieldActivity.this, R.style.BottomSheet_Dialog).title("\u573a\u5730\u9884\u5b9a\u51fa\u73b0\u9519\u8bef");
                        builder.sheet(0, JSONTool.errorHint(result));
                        builder.build().show();
                    }
                }
            });
        }
    }


    /**
     * Marks every room whose roomId equals the current roomId with type 1 and loads the table once
     * for each such match; if none matches, no table loads until a tab is tapped.
     */
    private void setRoomTabs(List<VenueActRoom> models) {
        if (isRequestList(models)) {
            int j = models.size();
            for (int i = 0; i < j; i++) {
                VenueActRoom temp = models.get(i);
                if (temp.roomId == roomId) {
                    temp.type = 1;
                    setItemVenueData();
                }
            }

            LinearLayoutManager layoutVerManager = new LinearLayoutManager(
                    QXApplication.getContext());
            // GridLayoutManager extends LinearLayoutManager, so this is the inherited horizontal
            // constant and the strip scrolls sideways.
            layoutVerManager.setOrientation(GridLayoutManager.HORIZONTAL);

            if (headDecoration != null) head_recycler.removeItemDecoration(headDecoration);
            headDecoration = new RecyclerViewItemDecoration(1, getResources().getColor(R.color.no_color), 5, 0, 0);
            head_recycler.addItemDecoration(headDecoration);

            head_recycler.setLayoutManager(layoutVerManager);

            // type == 1 marks the currently selected room
            final CommonAdapter adapter = new CommonAdapter<VenueActRoom>(QXApplication.getContext(), R.layout.venue_item_week, models) {
                @Override
                protected void convert(ViewHolder holder, VenueActRoom model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setTextColorRes(R.id.item_title, model.type == 1 ? R.color.white : R.color.black);
                    holder.setBackgroundRes(R.id.item_rela, model.type == 1 ? R.color.login_fill_btn : R.color.yes_reserce_solid);

                }
            };

            adapter.setOnItemClickListener(new com.app.adapter.recycler.MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // A negative position, as for a holder that is no longer bound, is ignored.
                    if (position >= 0) {
                        List<VenueActRoom> temps = adapter.getData();
                        int j = temps.size();
                        for (int i = 0; i < j; i++) {
                            VenueActRoom temp = temps.get(i);
                            // Exactly the tapped tab gets type 1 and all others 0, so only one tab
                            // is drawn as selected.
                            temp.type = i == position ? 1 : 0;
                        }

                        VenueActRoom room = temps.get(position);

                        roomId = room.roomId;
                        // A full redraw is needed because both the old and the new selected tab
                        // change colour.
                        adapter.notifyDataSetChanged();

                        setItemVenueData();
                        // Puts the bottom bar back into its nothing-picked state while the new
                        // room's table loads.
                        bottom_rela.setVisibility(View.VISIBLE);
                        rela_order.setVisibility(View.GONE);
                        bottom_linear.setVisibility(View.GONE);
                        select_recycler.setVisibility(View.GONE);

                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });

            head_recycler.setAdapter(adapter);
        }

    }


    /**
     * Requests the field map for the current roomId and venueId and, on each answer, builds a new
     * VHTableAdapter from the places and the per-place price lists.
     */
    private void setItemVenueData() {
        AppHttpRequest.getFieldMap(roomId, venueId, new AppHttpRequest.OnFieldMapListener() {
            @Override
            public void onFieldState(boolean isState, Map<String, Object> infoMap) {
                if (isState) {
                    // An empty map, like a failed request, leaves the table as it was.
                    if (!infoMap.isEmpty()) {

                        // The values are cast without checks, so getFieldMap must store an
                        // ArrayList of the matching type under each of these keys.
                        ArrayList<FieldPlace> places = (ArrayList<FieldPlace>) infoMap.get("field_place");
                        ArrayList<ArrayList<FieldPrice>> pricess = (ArrayList<ArrayList<FieldPrice>>) infoMap.get("field_price");

                        // The table shows only when both lists have items; otherwise it is hidden.
                        if (isRequestList(places) && isRequestList(pricess)) {
                            vht_table.setVisibility(View.VISIBLE);
                            VHTableAdapter tableAdapter = new VHTableAdapter(QXApplication.getContext(), places, pricess, new VHTableAdapter.OnVHTabletemOnClickUpdate() {
                                @Override
                                public void OnClickReserves(List<FieldPrice> prices) {
                                    // With at least one pick the plain bar is hidden and the order
                                    // bar and its container are shown; with none picked the
                                    // reverse.
                                    bottom_rela.setVisibility(isRequestList(prices) ? View.GONE : View.VISIBLE);
                                    bottom_linear.setVisibility(isRequestList(prices) ? View.VISIBLE : View.GONE);
                                    rela_order.setVisibility(isRequestList(prices) ? View.VISIBLE : View.GONE);

                                    // While adapterTempField is null the picked list is rebuilt
                                    // through setVenueTempField; otherwise the existing adapter is
                                    // only notified.
                                    if (adapterTempField == null) {
                                        setVenueTempField(prices);
                                    } else {
                                        adapterTempField.notifyDataSetChanged();
                                    }

                                    // Stored after the views are updated, ready for sumitInfo.
                                    selectPrices = prices;
                                }
                            });

                            vht_table.setAdapter(tableAdapter);
                        } else {
                            vht_table.setVisibility(View.GONE);
                        }

                    }
                }
            }
        });
    }

    private void setVenueTempField(List<FieldPrice> models) {

        // An empty pick hides the picked list and leaves its old adapter in place.
        select_recycler.setVisibility(isRequestList(models) ? View.VISIBLE : View.GONE);

        if (isRequestList(models)) {
            // Local adapter: the field stays null, so a fresh adapter is built on every selection change
            CommonAdapter<FieldPrice> adapterTempField = new CommonAdapter<FieldPrice>(QXApplication.getContext(), R.layout.venue_field_item_temp, models) {
                @Override
                protected void convert(ViewHolder holder, FieldPrice model, int position) {
                    // A slot with start_time "9" and end_time "10" shows as "9-10", with its
                    // weekDate beside it.
                    holder.setText(R.id.user_name, model.start_time + "-" + model.end_time);
                    holder.setText(R.id.item_data, model.weekDate);
                }
            };

            select_recycler.setAdapter(adapterTempField);
        }
    }


    @Override
    public void initViewHandler() {
        // The picked slots are laid out four per row.
        GridLayoutManager girdLayoutManager = new GridLayoutManager(QXApplication.getContext(), 4, GridLayoutManager.VERTICAL, false);

        select_recycler.addItemDecoration(new RecyclerViewItemDecoration(1, getResources().getColor(R.color.no_color), 5, 0, 0));

        select_recycler.setLayoutManager(girdLayoutManager);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initData(null);
        bottom_rela.setVisibility(View.VISIBLE);
        bottom_linear.setVisibility(View.GONE);
        rela_order.setVisibility(View.GONE);
        selectPrices = null;

    }

}
