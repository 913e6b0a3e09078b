/*
 * Shows the detail screen for one cultural activity. initSucessView pulls an activity id out of
 * whichever model object was handed over, and initData uses that id to request the activity detail
 * and the discussion list; each callback then fills its own views. The parsed ActivityDetail in
 * model is the shared state: every click handler except back reads it, passes it on to the next
 * screen, or changes it (isHtml, isCollection). The collection toggle flips model.isCollection and
 * its icon only after the server reports success. onRestart reloads the discussion list each time
 * the screen is restarted after being stopped.
 */
package phone.qyg.com.qyg.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.OptionImageUtils;
import com.app.utils.PromptManager;
import com.app.utils.ShareOtherUtils;
import com.app.utils.TransformController;
import com.app.view.ItemImageView;
import com.umeng.socialize.ShareAction;

import java.text.MessageFormat;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.baidu.MapActivity;
import phone.qyg.com.qyg.adapter.DiscussAdapter;
import phone.qyg.com.qyg.model.Activity;
import phone.qyg.com.qyg.model.ActivityDetail;
import phone.qyg.com.qyg.model.Base;
import phone.qyg.com.qyg.model.CollectionItem;
import phone.qyg.com.qyg.model.MapItem;
import phone.qyg.com.qyg.model.Roll;
import phone.qyg.com.qyg.model.VenueDetail;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.DiscussUtil;

/**
 * 活动详情
 *
 */
@ContentView(R.layout.activity_detail)
public class ActivityDetailActivity extends BaseActivity {
    @ViewInject(R.id.title)
    TextView title;

    @ViewInject(R.id.item_img)
    ItemImageView item_img;

    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.detail_map)
    TextView detail_map;

    @ViewInject(R.id.detail_phone)
    TextView detail_phone;

    @ViewInject(R.id.detail_time_state)
    TextView detail_time_state;

    @ViewInject(R.id.detail_time_end)
    TextView detail_time_end;

    @ViewInject(R.id.act_state)
    RelativeLayout act_state;

    @ViewInject(R.id.regis)
    RelativeLayout regis;

    @ViewInject(R.id.chollect)
    TextView chollect;

    @ViewInject(R.id.share)
    TextView share;

    @ViewInject(R.id.detail_computer)
    TextView detail_computer;

    @ViewInject(R.id.detail_person)
    TextView detail_person;

    @ViewInject(R.id.summary)
    TextView summary;

    @ViewInject(R.id.discuss_count)
    TextView discuss_count;

    @ViewInject(R.id.discuss_more)
    TextView discuss_more;

    @ViewInject(R.id.discuss_recycler)
    RecyclerView discuss_recycler;

    @ViewInject(R.id.send_discuss)
    RelativeLayout send_discuss;

    @ViewInject(R.id.more_info)
    TextView more_info;

    /**
     * Stays null until the detail request succeeds and its JSON is converted; setData and
     * viewOnClick both check it before reading any field.
     */
    ActivityDetail model;

    /**
     * Remains 0 when the handed-over object matches none of the accepted types, and initData then
     * sends no request at all.
     */
    int id;

    /**
     * 已预约人数和评论数
     */
    String PERSON_COUNT = "已<font color='#ff6633'>{0}</font>人预约({1})";
    /**
     * Both patterns are filled by MessageFormat, so numeric arguments get locale grouping. For
     * example, DISCUSS_COUNT with 1234 becomes 共<font ...>1,234</font>条评论. In PERSON_COUNT, {0} is
     * model.memCount and {1} is model.limitStr.
     */
    String DISCUSS_COUNT = "共<font color='#ff6633'>{0}</font>条评论";

    /**
     * Kept as a field so that onConfigurationChanged can close the share panel; it is null until
     * share is tapped.
     */
    ShareAction mShareAction;


    @Override
    public void initSucessView() {
        // Each accepted type stores the activity id under a different field (id, objectId or
        // actId), so the branch chain picks the field by runtime type. Any other type, or null,
        // leaves id unchanged.
        Object obj = getTransModels();
        // 注意类型
        if (obj instanceof Activity) {
            Activity act = (Activity) obj;
            id = act.id;
        } else if (obj instanceof Base) {
            Base base = (Base) obj;
            id = base.id;
        } else if (obj instanceof MapItem) {
            MapItem mapItem = (MapItem) obj;
            id = mapItem.objectId;
        } else if (obj instanceof VenueDetail) {
            VenueDetail venueDetail = (VenueDetail) obj;
            id = venueDetail.id;
        } else if (obj instanceof CollectionItem) {
            CollectionItem collItem = (CollectionItem) obj;
            id = collItem.objectId;
        } else if (obj instanceof Roll) {
            Roll roll = (Roll) obj;
            id = roll.objectId;

        } else if (obj instanceof phone.qyg.com.qyg.model.MyActivity) {
            phone.qyg.com.qyg.model.MyActivity myAct = (phone.qyg.com.qyg.model.MyActivity) obj;
            id = myAct.actId;
        }
    }

    @Override
    public void initViewHandler() {
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // 请求活动详情
        if (id != 0) {
            // The id is sent as a string under the actId key through the shared mapKeys map.
            mapKeys.put("actId", String.valueOf(id));
            AppHttpRequest.httpRequestDefalut("/mobi/cultureact/getactdetail", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                @Override
                public void onAppHttpState(boolean isState, String result) {
                    // There are three outcomes: a transport failure shows the generic service
                    // error, a server-side status failure shows the server's own error text, and
                    // only success parses the body and fills the views.
                    if (isState) {
                        if (JSONTool.isStatus(result)) {
                            // 校验码正确后
                            model = JSONTool.jsonDefaluTranClazz(result, null, ActivityDetail.class);
                            // setData does nothing when the conversion leaves model null.
                            setData();
                        } else {
                            // 校验码错误
                            PromptManager.showToast(JSONTool.errorHint(result));
                        }
                    } else {
                        // http请求错误
                        PromptManager.showToast(R.string.service_error);
                    }
                }
            });
            // The discussion request is started right after the detail request, without waiting
            // for its response, so neither callback depends on the other.
            initDiscuss();
        }
    }

    /**
     * 初始化评论列表
     */
    private void initDiscuss() {
        // The total shown in the header comes from data.totalCount in the response, not from the
        // size of the converted list.
        AppHttpRequest.getDiscussList(id, 1, 1, new AppHttpRequest.OnAppHttpListener() {
            @Override
            public void onAppHttpState(boolean isState, String result) {
                if (isState) {
                    if (JSONTool.isStatus(result)) {
                        // 校验码正确后
                        // 1. 将列表转换为list 2、设置列表信息
                        int count = JSONTool.requestJSONfindNameCount(result, "data", "totalCount");
                        List<Object> discusses = DiscussUtil.resultChangeList(result, id);
                        setDiscussData(discusses);
                        // For example, a totalCount of 12 renders as 共<font color=...>12</font>条评论
                        // in discuss_count.
                        CommonUtil.textViewSetText(discuss_count, MessageFormat.format(DISCUSS_COUNT, count));
                    } else {
                        // 校验码错误
                        PromptManager.showToast(JSONTool.errorHint(result));
                    }
                } else {
                    // http请求错误
                    PromptManager.showToast(R.string.service_error);
                }
            }
        });
    }

    /**
     * 填充数据
     */
    private void setData() {
        // A null model is silently ignored, so the views keep their layout defaults.
        if (model != null) {
            // The back view doubles as a title label, so it shows the same activity title as
            // title.
            back.setText(CommonUtil.setAttributeText(model.title));
            title.setText(CommonUtil.setAttributeText(model.title));
            detail_map.setText(new StringBuffer(getString(R.string.map_key)).append(CommonUtil.setAttributeText(model.address)));
            detail_phone.setText(new StringBuffer(QXApplication.getContext().getResources().getString(R.string.act_phone_key)).append(CommonUtil.setAttributeText(model.phone)));
            detail_time_state.setText(new StringBuffer(getString(R.string.act_reigs_key)).append(CommonUtil.setAttributeText(model.signEndTime)));
            detail_time_end.setText(new StringBuffer(getString(R.string.act_start)).append(CommonUtil.setAttributeText(model.startTime)).append("\n").append(getString(R.string.act_end)).append(CommonUtil.setAttributeText(model.endTime)));
            // The feedback bar gets its highlighted colour only when isRequestStr accepts
            // actDeclare; the same check gates dialling in the phone handler.
            act_state.setBackgroundResource(isRequestStr(model.actDeclare) ? R.color.act_state_click : R.color.shallow_black);
            // Only applyBtn == 1 gets the active registration colour; any other value shows grey.
            regis.setBackgroundResource(model.applyBtn == 1 ? R.color.act_regis : R.color.shallow_black);
            // An isCollection of 0 shows the uncollected icon and any other value shows the
            // selected one. The collection handler reuses this same mapping after a toggle.
            CommonUtil.setTextViewDrawableDirection(chollect, 4, model.isCollection == 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
            detail_computer.setText(new StringBuffer(getString(R.string.computer_key)).append(CommonUtil.setAttributeText(model.sponsor)));
            summary.setText(CommonUtil.setAttributeText(model.speaker));
            // For example, a memCount of 30 produces 已<font ...>30</font>人预约(limitStr), with
            // limitStr inserted as given.
            CommonUtil.textViewSetText(detail_person, MessageFormat.format(PERSON_COUNT, model.memCount, model.limitStr));
            setImgPath(model.fixImgUrl, item_img, OptionImageUtils.getRectRatioAct());
        }
    }

    /**
     * 设置讨论列表信息
     *
     * @param models
     */
    private void setDiscussData(List<Object> models) {
        // A new layout manager and adapter are built on every call. Because initDiscuss runs again
        // from onRestart, each reload replaces the previous adapter rather than updating it.
        LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
        layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
        discuss_recycler.setLayoutManager(layoutVerManager);
        DiscussAdapter adapter = new DiscussAdapter(QXApplication.getContext(), models, 2);
        discuss_recycler.setAdapter(adapter);
    }

    /**
     * xUtils routes clicks on all the listed ids to this single method, which then dispatches on
     * the view id.
     */
    @Event({R.id.back, R.id.detail_map, R.id.detail_phone, R.id.discuss_more, R.id.act_state, R.id.send_discuss, R.id.regis, R.id.share, R.id.chollect, R.id.more_info}) private void viewOnClick(View v) {
        // model可能为空 其他为空指针
        if ((model != null) || v == back) {
            // While model is still null, only back is handled; taps on any other view are ignored.
            switch (v.getId()) {
                // 返回
                case R.id.back:
                    finish();
                    break;
                // 跳转到地图
                case R.id.detail_map:
                    TransformController.transformControllerModel(QXApplication.getContext(), MapActivity.class, model);
                    break;
                // 拨打电话
                case R.id.detail_phone:
                    // 获取电话
                    String phoneNumber = model.phone;
                    // When isRequestStr rejects the phone number, the user gets a toast instead of
                    // the confirmation dialog.
                    if (isRequestStr(phoneNumber)) {
                        CommonUtil.showAlertDialog(this, phoneNumber, getString(R.string.sure_phone), phoneNumber);
                    } else {
                        // 停止拨打电话
                        PromptManager.showToast(R.string.stop_phone);
                    }
                    break;
                // 全部评论
                case R.id.discuss_more:
                    TransformController.transformControllerModel(QXApplication.getContext(), DiscussActivity.class, model);
                    break;
                // 观众反馈
                case R.id.act_state:
                    // isHtml is set on the shared model before it is handed to HtmlActivity.
                    // more_info passes the same object without resetting it, so after one feedback
                    // tap isHtml is still 1 there.
                    model.isHtml = 1;
                    TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, model);
                    break;
                // 发表评论
                case R.id.send_discuss:
                    // Posting a comment requires login; otherwise the user is sent to
                    // LoginActivity without the model.
                    if (isUserLogin()) {
                        TransformController.transformControllerModel(QXApplication.getContext(), ReleaseDiscussActivity.class, model);
                    } else {
                        TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                    }
                    break;
                // 立即报名
                case R.id.regis:
                    // An applyBtn of 0 is refused before any login check, so a logged-out user
                    // sees the closed-registration toast rather than the login screen.
                    if (model.applyBtn == 0) {
                        PromptManager.showToast(R.string.act_end_regis_hint);
                    } else if (isUserLogin()) {
                        TransformController.transformControllerModel(QXApplication.getContext(), ActivityRegisActivity.class, model);
                    } else {
                        TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                    }
                    break;
                // 分享
                case R.id.share:
                    // Shares model.shareAddress, model.title, model.sponsor and model.fixImgUrl;
                    // the returned action is kept so it can be closed later.
                    mShareAction = ShareOtherUtils.shareTool(this, model.shareAddress, model.title, model.sponsor, model.fixImgUrl);
                    mShareAction.open();
                    break;
                // 收藏
                case R.id.chollect:
                    if (isUserLogin()) {
                        // 请求收藏或者取消收藏
                        final int isCollection = model.isCollection;
                        // The current state is captured as final before the request, so the
                        // callback toasts and flips based on the state at the moment of the tap. A
                        // failed request changes nothing and shows no message.
                        AppHttpRequest.collection(model.id, isCollection, "1", model.title, new AppHttpRequest.OnAppHttpListener() {
                            @Override
                            public void onAppHttpState(boolean isState, String result) {
                                if (isState) {
                                    // 1 收藏
                                    PromptManager.showToast(isCollection == 0 ? R.string.conllection_sucess : R.string.conllection_quit_sucess);
                                    // Flips 0 to 1 and any non-zero value to 0, then redraws the
                                    // icon with the same mapping setData uses.
                                    model.isCollection = isCollection == 0 ? 1 : 0;
                                    CommonUtil.setTextViewDrawableDirection(chollect, 4, model.isCollection == 0 ? R.drawable.title_collect_normal : R.drawable.title_collect_select);
                                }
                            }
                        });
                    } else {
                        TransformController.transformController(QXApplication.getContext(), LoginActivity.class);
                    }
                    break;
                // 更多信息
                case R.id.more_info:
                    TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, model);
                    break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Closes any open share panel when the configuration changes; before the first share there
        // is nothing to close.
        if (mShareAction != null) {
            mShareAction.close();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the discussion list and its count every time the activity restarts.
        initDiscuss();
    }
}
