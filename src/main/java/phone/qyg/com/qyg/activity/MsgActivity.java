/*
 * Shows the user's message history and lets them open or delete messages. initData builds a state
 * layout whose empty view carries the no-messages text and whose success view is a RecyclerView;
 * its obtionData hook starts setRequestData. That request stores the parsed list in msgs and
 * switches the layout to success, empty or error, and on success setMsgData binds a fresh adapter.
 * Tapping an item opens MsgDetialsActivity with that Message. A long press or the all-delete
 * button asks for confirmation, posts a delete and then reloads the whole list.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.RecyclerViewItemDecoration;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.SystemPrintl;
import com.app.utils.TransformController;
import com.app.view.BaseViewStateLayout;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Delete;
import phone.qyg.com.qyg.model.Message;
import phone.qyg.com.qyg.utils.AppHttpRequest;
import phone.qyg.com.qyg.utils.PopuDelete;

@ContentView(R.layout.msg)
public class MsgActivity extends BaseActivity {
    /**
     * Swaps between the empty, error and success views; created in initData and then placed inside
     * linear.
     */
    BaseViewStateLayout baseView;
    @ViewInject(R.id.linear)
    LinearLayout linear;
    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.all_delete)
    TextView all_delete;

    /**
     * Assigned only in obtionView when the success view is inflated, so it stays null until then;
     * initViewHandler checks for that.
     */
    RecyclerView msg_recycler;
    CommonAdapter adapter;
    /**
     * Holds the list from the last successful response; the click and delete positions index into
     * it.
     */
    List<Message> msgs;

    @Override
    public void initSucessView() {

    }

    @Override
    public void initData(Bundle savedInstanceStat) {
        // Uses the application context; the centre text is set and made visible here so the empty
        // state shows the no-messages string.
        View emptyView = View.inflate(QXApplication.getContext(), R.layout.base_view_state_empty, null);
        TextView center_text_view = (TextView) emptyView.findViewById(R.id.center_text_view);
        center_text_view.setText(R.string.no_app_msg);
        center_text_view.setVisibility(View.VISIBLE);
        baseView = new BaseViewStateLayout(this, emptyView) {
            @Override
            public View obtionView() {//加载成功后视图样式
                View sucess = View.inflate(QXApplication.getContext(), R.layout.base_recycler, null);
                sucess.setVisibility(View.VISIBLE);
                msg_recycler = (RecyclerView) sucess.findViewById(R.id.recycler);
                return sucess;
            }

            @Override
            public Object obtionData() {
                //联网请求
                setRequestData();
                // Returns the default state at once because the request is asynchronous; its
                // callbacks set the real state later.
                return DELFAUTSTATE;
            }

        };
        baseView.setVisibility(View.VISIBLE);
        // The state layout fills the whole container in both directions.
        ViewGroup.LayoutParams sucessParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (baseView != null && linear != null) {
            linear.addView(baseView, sucessParams);
        }
    }

    private void setRequestData() {
        Xutils.Get("http://app.portal.example//mobi/mess/gethistorymesslist", null, new MyCallBack<String>() {

            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // A failed status shows the empty state too.
                if (JSONTool.isStatus(result)) {
                    // Parses the "messList" array into Message objects; a list that fails
                    // isRequestList takes the same empty path as a failed status.
                    msgs = JSONTool.jsonDefaluTranClazzs(result, "messList", Message.class);
                    if (isRequestList(msgs)) {//判断是否请求到数据
                        baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
                        baseView.stateView();
                        // The success state is applied first, then the adapter is bound to the
                        // list.
                        setMsgData();
                    } else {
                        baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);//数据为空
                        baseView.stateView();
                    }
                } else {
                    baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);//数据为空
                    baseView.stateView();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                // A network failure shows the error view, unlike a failed status, which shows the
                // empty view.
                baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
                baseView.stateView();
            }
        });

    }

    private void setMsgData() {
        // With nothing to show, the all-delete button is hidden; otherwise each reload builds a
        // new adapter that replaces the old one.
        if (!isRequestList(msgs)) {
            all_delete.setVisibility(View.GONE);
        } else {
            adapter = new CommonAdapter<Message>(QXApplication.getContext(), R.layout.item_msg, msgs) {
                @Override
                protected void convert(com.app.adapter.recycler.base.ViewHolder holder, Message message, int position) {
                    holder.setText(R.id.item_title, message.content);
                    holder.setText(R.id.user_name, message.sendTime);

                    int isRead = message.isRead;
                    // An isRead of 0 gets item_msg_select and any other value gets
                    // item_msg_normal; e.g. isRead 0 shows the select drawable.
                    holder.setBackgroundRes(R.id.item_icon, (isRead == 0) ? R.drawable.item_msg_select : R.drawable.item_msg_normal);

                }
            };
            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                    SystemPrintl.systemPrintl("我在点击的item---->>>>" + position);
                    // Takes the Message from the adapter's own data at the tapped position and
                    // passes it as the model, which MsgDetialsActivity reads back with
                    // getTransModels.
                    Message msg = (Message) adapter.getData().get(position);
                    TransformController.transformControllerModel(MsgActivity.this, MsgDetialsActivity.class, msg);
                }

                @Override
                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                    deleteMsg(position, false);
                    // Reports the long press as handled.
                    return true;
                }
            });
            msg_recycler.setAdapter(adapter);

        }
    }

    @Event(value = {R.id.back, R.id.all_delete})
    private void viewOnClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.all_delete:
                // The position is not used here, because with isAll true no id is added to the
                // request.
                deleteMsg(0, true);
                break;
        }
    }


    /**
     * 删除消息
     */
    private void deleteMsg(final int position, final boolean isAll) {
        // Does nothing when msgs is empty or not yet loaded.
        if (isRequestList(msgs)) {
            PopuDelete.showPopuWinDeleteCourse(back, new Delete(QXApplication.getContext().getResources().getString(R.string.delete_title), ""), R.layout.popu_detele, position, new PopuDelete.DeleteState() {
                @Override
                public void state(boolean isSucess, int position) {
                    if (isSucess) {
                        if (!isAll) {
                            // A single delete sends the id of the message at the position the
                            // popup hands back.
                            mapKeys.put("id", String.valueOf(msgs.get(position).id));
                        }
                        // The type is "2" when deleting all and "1" for one message, following
                        // isAll.
                        mapKeys.put("type", isAll ? "2" : "1");
                        AppHttpRequest.appQuitState("/mobi/mess/deletesysmess", mapKeys, new AppHttpRequest.OnAppHttpListener() {
                            @Override
                            public void onAppHttpState(boolean isState, String result) {
                                if (isState) {
                                    PromptManager.showToast(R.string.delete_title_sucess);
                                    // After a successful delete the full list is fetched again,
                                    // which rebuilds the adapter; on failure nothing is shown and
                                    // the list stays as it was.
                                    setRequestData();
                                }
                            }
                        });

                    }
                }
            });

        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Refreshes on return from another screen only when a list has already been shown, so
        // changes made while away can appear.
        if (adapter != null) {
            setRequestData();
        }
    }

    @Override
    public void initViewHandler() {
        // Sets a vertical layout and a 1dp divider, but only once the success view has assigned
        // the RecyclerView.
        if (msg_recycler != null) {
            LinearLayoutManager layoutVerManager = new LinearLayoutManager(QXApplication.getContext());
            layoutVerManager.setOrientation(LinearLayoutManager.VERTICAL);
            msg_recycler.addItemDecoration(new RecyclerViewItemDecoration(0, getResources().getColor(R.color.divider),
                    CommonUtil.dip2px(QXApplication.getContext(), 1), 0, 0));
            msg_recycler.setLayoutManager(layoutVerManager);
        }
    }
}
