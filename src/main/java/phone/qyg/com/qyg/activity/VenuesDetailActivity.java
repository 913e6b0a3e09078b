/*
 * Shows one venue's detail page: the model handed to this screen only supplies a venue id, and the
 * venue detail and its discussion list are then fetched by two separate requests. When the detail
 * response arrives, setData fills the header, the image banner, the list of the venue's activities
 * and the room picker. The picked room, the loaded model and the share panel are kept in fields
 * that the click handler and lifecycle callbacks read later. Until the detail has loaded, every
 * button except back is ignored.
 */
package phone.qyg.com.qyg.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.ABaseTransformer;
import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.ShareOtherUtils;
import com.app.utils.TransformController;
import com.app.view.ConvenientBanner;
import com.app.view.CustomScrollView;
import com.app.view.RatingBar;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.umeng.socialize.ShareAction;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.baidu.MapActivity;
import phone.qyg.com.qyg.adapter.DiscussAdapter;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CollectionItem;
import phone.qyg.com.qyg.model.MapItem;
import phone.qyg.com.qyg.model.MyVenue;
import phone.qyg.com.qyg.model.MyVenueDetail;
import phone.qyg.com.qyg.model.Roll;
import phone.qyg.com.qyg.model.VenueActRoom;
import phone.qyg.com.qyg.model.VenueDetail;
import phone.qyg.com.qyg.model.Venues;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.DiscussUtil;
import phone.qyg.com.qyg.utils.NetworkImageHolderView;

@ContentView(R.layout.venues_detail)
public class VenuesDetailActivity extends BaseActivity {

    /**
     * Parsed venue detail; stays null until the detail request succeeds, and the click handler
     * checks it before acting.
     */
    VenueDetail model;
    /**
     * Venue id taken from the model passed to this screen; 0 means no id could be found, and then
     * initData sends no request.
     */
    int id;
    /**
     * Room currently chosen in the room list: the first room once the list is built, and null when
     * the venue has no rooms.
     */
    VenueActRoom selectedRoom;
    /**
     * Share panel from the last share click, kept so a configuration change can close it.
     */
    ShareAction mShareAction;

    /**
     * Each accepted model type stores the venue id in a different field: id for Base and Venues,
     * objectId for MapItem, CollectionItem and Roll, and venueId for MyVenue and MyVenueDetail.
     * Any other object, or null, leaves id at 0.
     */
    @Override
    public void initSucessView() {
        Object obj = getTransModels();
        if (obj instanceof Base) {
            Base base = (Base) obj;
            id = base.id;
        } else if (obj instanceof Venues) {
            Venues venues = (Venues) obj;
            id = venues.id;
        } else if (obj instanceof MapItem) {
            MapItem mapItem = (MapItem) obj;
            id = mapItem.objectId;
        } else if (obj instanceof CollectionItem) {
            CollectionItem collItem = (CollectionItem) obj;
            id = collItem.objectId;
        } else if (obj instanceof Roll) {
            Roll roll = (Roll) obj;
            id = roll.objectId;
        } else if (obj instanceof MyVenue) {
            MyVenue myVenue = (MyVenue) obj;
            id = myVenue.venueId;
        } else if (obj instanceof MyVenueDetail) {
            MyVenueDetail venueDetail = (MyVenueDetail) obj;
            id = venueDetail.venueId;
        }
    }

    @Override
    public void initViewHandler() {

    }

    /**
     * The detail request and initDiscuss are started one after the other without waiting, so the
     * discussion list can be filled before or after the detail. Both are skipped when id is 0.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (id != 0) {
            mapKeys.put("venueId", String.valueOf(id));
            // Three outcomes: a transport failure shows the generic service error; a response
            // whose status check fails shows the server's error text; otherwise the body is parsed
            // into VenueDetail and drawn.
            AppHttpRequest.httpRequestDefalut("/mobi/venueinfo/getvenuedetail", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    if (isState) {
                        if (JSONTool.isStatus(result)) {
                            model = JSONTool.jsonDefaluTranClazz(result, null, VenueDetail.class);
                            setData();
                        } else {
                            PromptManager.showToast(JSONTool.errorHint(result));
                        }
                    } else {
                        PromptManager.showToast(R.string.service_error);
                    }
                }
            });
            initDiscuss();
        }
    }

    @ViewInject(R.id.title)//标题
            TextView title;
    @ViewInject(R.id.back)//后退
            TextView back;
    @ViewInject(R.id.convenientBanner)
    ConvenientBanner convenientBanner;
    @ViewInject(R.id.rating_bar)
    RatingBar rating_bar;
    @ViewInject(R.id.detail_time)
    TextView detail_time;
    @ViewInject(R.id.detail_map)
    TextView detail_map;
    @ViewInject(R.id.detail_phone)
    TextView detail_phone;
    @ViewInject(R.id.act_title_layout)
    RelativeLayout act_title_layout;
    @ViewInject(R.id.scroll_view)
    CustomScrollView scroll_view;
    @ViewInject(R.id.type_recycler)
    RecyclerView type_recycler;
    @ViewInject(R.id.venue_type_content)
    TextView venue_type_content;
    @ViewInject(R.id.venue_count)
    TextView venue_count;
    @ViewInject(R.id.venue_reserve_linear)
    LinearLayout venue_reserve_linear;
    @ViewInject(R.id.recycler_act)
    RecyclerView recycler_act;
    @ViewInject(R.id.discuss_count)
    TextView discuss_count;
    @ViewInject(R.id.discuss_recycler)
    RecyclerView discuss_recycler;
    @ViewInject(R.id.chollect)
    TextView chollect;
    @ViewInject(R.id.share)
    TextView share;
    @ViewInject(R.id.send_discuss)
    RelativeLayout send_discuss;
    @ViewInject(R.id.discuss_more)
    TextView discuss_more;
    @ViewInject(R.id.more_info)
    TextView more_info;
    @ViewInject(R.id.order)
    TextView order;

    /**
     * MessageFormat pattern for the activity count, with the count placed in argument {0} and
     * colored by the font tag.
     */
    String ACT_COUNT = "共<font color='#ff6633'>{0}</font>个活动";
    String DISCUSS_COUNT = "共<font color='#b2b2b2'>用户评价</font>";

    /**
     * Guards against a null parse result, so a response that does not map to VenueDetail leaves
     * the page empty instead of crashing.
     */
    private void setData() {
        if (model != null) {
            back.setText(CommonUtil.setAttributeText(model.title));
            title.setText(CommonUtil.setAttributeText(model.title));
            int star = model.star;
            // The rating bar gets half the star value with integer division, so 7 becomes 3, 10
            // becomes 5, and 1 becomes 0; zero or negative values also give 0.
            rating_bar.setStar(star >= 1 ? star / 2 : 0);
            detail_map.setText(new StringBuffer(getString(R.string.map_key)).append(CommonUtil.setAttributeText(model.address)));
            detail_phone.setText("电话：" + CommonUtil.setAttributeText(model.phone));
            detail_time.setText("营业时间：" + CommonUtil.setAttributeText(model.offHours));
            // The collect icon is set from isCollection: 0 shows the normal icon and any other
            // value the selected one. The collect click handler later sets it again in the same
            // way.
            CommonUtil.setTextViewDrawableDirection(chollect, 4, model.isCollection == 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
            CommonUtil.textViewSetText(venue_count, MessageFormat.format(ACT_COUNT, model.actCount));
            setVenueActs(model.actList);
            setVenueActRoom(model.venueActRoom);
            setVenueRoll(model.imgList);
        }
    }

    /**
     * Builds the image URL list from the rolls and keeps the original list in a final local so the
     * click listener can map a page position back to its Roll. A null or empty list gives an empty
     * banner.
     */
    public void setVenueRoll(List<Roll> models) {
        final List<Roll> rolls = models;
        List<String> urls = new ArrayList<>();
        for (int i = 0, j = isRequestList(models) ? models.size() : 0; i < j; i++) {
            Roll roll = models.get(i);
            urls.add(roll.fixImgUrl);
        }
        convenientBanner.setPages(
                new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView();
                    }
                }, urls)
                //设置指示器图片
                .setPageIndicator(new int[]{R.drawable.roll_normal, R.drawable.roll_focus})
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position indexes rolls, which matches the URL list one to one
                        // because both come from the same loop.
                        Roll roll = rolls.get(position);
                        if (roll != null) {
                            int type = roll.type;
                            // Type 0 and any type outside 1 to 5 leave clazz null, so tapping such
                            // an image does nothing. Type 3 opens another instance of this same
                            // screen with the Roll, which initSucessView reads through objectId.
                            if (type != 0) {
                                Class clazz = null;
                                if (type == 1) {//网页
                                    clazz = HtmlActivity.class;
                                } else if (type == 2) {//活动
                                    clazz = ActivityDetailActivity.class;
                                } else if (type == 3) {//场馆
                                    clazz = VenuesDetailActivity.class;
                                } else if (type == 4) {//文化
                                    clazz = CultureListActivity.class;
                                } else if (type == 5) {//课程
                                    clazz = CourseDetailActivity.class;
                                }
                                if (clazz != null) {
                                    TransformController.transformControllerModel(QXApplication.getContext(), clazz, roll);
                                }
                            }
                        }
                    }
                });
        convenientBanner.notifyDataSetChanged();
        // The page transformer is loaded by class name inside the transforms package; the name
        // used is AccordionTransformer's own simple name, so the lookup resolves to that class.
        // Any reflection failure is only printed, and the banner keeps its default paging.
        try {
            //设置动画
            Class<?> cls = Class.forName("com.ToxicBakery.viewpager.transforms." + AccordionTransformer.class.getSimpleName());
            ABaseTransformer transforemer = (ABaseTransformer) cls.newInstance();
            convenientBanner.getViewPager().setPageTransformer(true, transforemer);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the first room as selected through hintType 1, which makes its one_hint marker
     * visible, and shows that room's content below the list.
     */
    private void setVenueActRoom(List<VenueActRoom> models) {
        if (isRequestList(models)) {
            selectedRoom = models.get(0);
            selectedRoom.hintType = 1;
            final CommonAdapter adapter = new CommonAdapter<VenueActRoom>(QXApplication.getContext(), R.layout.item_venue_type, models) {

                @Override
                protected void convert(ViewHolder holder, VenueActRoom model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setVisible(R.id.one_hint, model.hintType == 1);
                }

            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // Rooms are compared by identity, so tapping the selected room again does
                    // nothing. Otherwise the old room's flag is cleared and the new room's flag is
                    // set before the full refresh, which keeps exactly one marker visible.
                    VenueActRoom temp = (VenueActRoom) adapter.getDatas().get(position);
                    if (temp != selectedRoom) {
                        selectedRoom.hintType = 0;
                        temp.hintType = 1;
                        selectedRoom = temp;
                        //更新介绍内容
                        venue_type_content.setText(setAttributeText(selectedRoom.content));
                        adapter.notifyDataSetChanged();
                    }
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            type_recycler.setLayoutManager(layoutVerManager);
            type_recycler.setAdapter(adapter);
            // This initial content set has to follow the selection made above, because
            // selectedRoom is only assigned inside this branch.
            venue_type_content.setText(setAttributeText(selectedRoom.content));
            venue_reserve_linear.setVisibility(View.VISIBLE);
        } else {
            // With no rooms the reserve section is hidden and selectedRoom stays null.
            venue_reserve_linear.setVisibility(View.GONE);
        }
    }

    /**
     * Lists the venue's activities vertically. A null or empty list leaves recycler_act without an
     * adapter.
     */
    private void setVenueActs(List models) {
        if (isRequestList(models)) {
            final CommonAdapter adapter = new CommonAdapter<Activity>(QXApplication.getContext(), R.layout.venue_item_act, models) {

                @Override
                protected void convert(ViewHolder holder, final Activity model, int position) {
                    holder.setText(R.id.item_title, model.title);
                    holder.setText(R.id.item_address, model.startTime);
                    holder.setText(R.id.item_state, model.statusName);
                    // The apply button takes its label, text color and stroke color from the
                    // activity, and is shown only when applyBtn is 1.
                    holder.setText(R.id.state, model.applyBtnName);
                    holder.setTextColor(R.id.item_state, model.color);
                    holder.setTextColor(R.id.state, model.applyBtnColor);
                    holder.setTextDrawStroke(R.id.state, model.applyBtnColor);
                    holder.setVisible(R.id.state, model.applyBtn == 1);
                    holder.setImage(R.id.item_img, model.fixImgUrl, OptionImageUtils.getRectRatioAct());
                    // The apply button opens registration for this row's activity. A tap elsewhere
                    // on the row falls through to the item click below and opens the activity
                    // detail instead.
                    holder.setOnClickListener(R.id.state, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TransformController.transformControllerModel(QXApplication.getContext(), ActivityRegisActivity.class, model);
                        }
                    });
                }
            };
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycler_act.setLayoutManager(layoutVerManager);
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    // The row's model is passed on unchanged, so ActivityDetailActivity receives
                    // the same Activity object this adapter displays.
                    Object obj = adapter.getData().get(position);
                    TransformController.transformControllerModel(QXApplication.getContext(), ActivityDetailActivity.class, obj);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    return false;
                }
            });
            recycler_act.setAdapter(adapter);
        }

    }

    /**
     * Requests the venue's discussions by id and renders them through DiscussUtil and
     * setDiscussData. Failures only show a toast and leave the previous list in place.
     */
    private void initDiscuss() {
        AppHttpRequest.getDiscussList(id, 0, 1, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if (isState) {
                    if (JSONTool.isStatus(result)) {
                        JSONTool.requestJSONfindNameCount(result, "data", "totalCount");
                        // DiscussUtil turns the raw response into the item list that
                        // DiscussAdapter draws, using the venue id.
                        List<Object> discusses = DiscussUtil.resultChangeList(result, id);
                        setDiscussData(discusses);
                    } else {
                        PromptManager.showToast(JSONTool.errorHint(result));
                    }
                } else {
                    PromptManager.showToast(R.string.service_error);
                }
            }
        });
    }

    /**
     * Builds a new layout manager and adapter on each call, so a reload through onRestart replaces
     * the whole list instead of appending to it.
     */
    private void setDiscussData(List<Object> models) {
        LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
        layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
        discuss_recycler.setLayoutManager(layoutVerManager);
        DiscussAdapter adapter = new DiscussAdapter(QXApplication.getContext(), models, 1);
        discuss_recycler.setAdapter(adapter);
        // After the list is set, focus is moved to the back view so that the newly filled
        // discussion list does not take it.
        back.setFocusable(true);
        back.setFocusableInTouchMode(true);
        back.requestFocus();
    }

    @Event(value = {R.id.back, R.id.detail_map, R.id.detail_phone, R.id.discuss_more, R.id.send_discuss, R.id.share, R.id.chollect, R.id.more_info, R.id.order})
    private void viewOnClick(View v) {
            // Before the detail has loaded, only back is handled. Every other branch reads model
            // fields and would otherwise dereference null.
            if (model != null || v == back) {
                switch (v.getId()) {
                    case R.id.order:
                        // selectedRoom is null when the venue has no rooms, and the order button then does
                        // nothing.
                        if (selectedRoom != null) {
                            if (isUserLogin()) {
                                // The venue id and title are written onto the room object before
                                // it is passed, so VenueFieldActivity gets the venue context
                                // together with the room.
                                selectedRoom.venueId = model.id;
                                selectedRoom.venueTitle = model.title;
                                TransformController.transformControllerModel(QXApplication.getContext(), VenueFieldActivity.class, selectedRoom);
                            } else {
                                TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                            }
                        }
                        break;
                    case R.id.back:
                        finish();
                        break;
                    case R.id.detail_map:
                        TransformController.transformControllerModel(QXApplication.getContext(), MapActivity.class, model);
                        break;
                    case R.id.detail_phone:
                        // A non-empty number opens a confirmation dialog; an empty or missing
                        // number only shows a toast.
                        final String phoneNumber = model.phone;
                        if (isRequestStr(phoneNumber)) {
                            CommonUtil.showAlertDialog(this, phoneNumber, getString(R.string.sure_phone), phoneNumber);
                        } else {
                            PromptManager.showToast(R.string.stop_phone);
                        }

                        break;
                    case R.id.discuss_more:
                        TransformController.transformControllerModel(QXApplication.getContext(), DiscussActivity.class, model);
                        break;
                    case R.id.send_discuss:
                        if (isUserLogin()) {
                            TransformController.transformControllerModel(QXApplication.getContext(), ReleaseDiscussActivity.class, model);
                        } else {
                            TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                        }
                        break;
                    case R.id.share:
                        // The share panel is built from the loaded model's link, title,
                        // description and image, and kept in mShareAction so
                        // onConfigurationChanged can close it.
                        mShareAction = ShareOtherUtils.shareTool(this, model.shareAddress, model.title, model.venueDesc, model.fixImgUrl);
                        mShareAction.open();
                        break;
                    case R.id.chollect:
                        if (isUserLogin()) {
                            // The state before the request is captured so the success branch can
                            // toggle it. For example, 0 sends a collect request, shows the
                            // collected toast, and sets isCollection to 1 with the selected icon.
                            // When isState is false, nothing changes and no message is shown.
                            final int isCollection = model.isCollection;
                            AppHttpRequest.collection(model.id, isCollection, "0", model.title, new AppHttpRequest.OnAppHttpListener() {
                                @Override
                                public void onAppHttpState(boolean isState, String result) {
                                    if (isState) {
                                        PromptManager.showToast(isCollection == 0 ? R.string.conllection_sucess : R.string.conllection_quit_sucess);
                                        model.isCollection = isCollection == 0 ? 1 : 0;
                                        CommonUtil.setTextViewDrawableDirection(chollect, 4, model.isCollection == 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
                                    }
                                }
                            });
                        } else {
                            TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                        }
                        break;
                    case R.id.more_info:
                        TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, model);
                        break;
                }
            }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initDiscuss();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    /**
     * 开始轮播
     */
    @Override
    public void onResume() {
        // Auto-paging runs only while the activity is in the foreground; the 3000 argument is the
        // interval between page turns in milliseconds.
        super.onResume();
        //开始自动翻页
        convenientBanner.startTurning(3000);
    }

    /**
     * 停止轮播
     */
    @Override
    public void onPause() {
        // Stops the banner's auto-paging, pairing with startTurning in onResume.
        super.onPause();
        //停止翻页
        convenientBanner.stopTurning();
    }
}
