/*
 * Shows a paged list of content items in a RecyclerView, with pull-to-refresh and
 * pull-to-load-more driven by a SpringView. initData creates the adapter over the shared list and
 * requests page 1. initViewHandler sets up item taps, which open HtmlActivity with the tapped
 * item, and the refresh and load-more listeners. Those listeners set pageNo and then call getData,
 * whose network callback parses the items and totalpage and hands them to mHandler. mHandler
 * replaces or extends list and records loadedPage. initViewHandler uses the adapter that initData
 * creates, so initData has to run first.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
import com.app.utils.TransformController;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;
import com.liaoinstan.springview.container.AliFooter;
import com.liaoinstan.springview.container.AliHeader;
import com.liaoinstan.springview.widget.SpringView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.adapter.CulturalAdapter;
import phone.qyg.com.qyg.model.Content;

// 文化资讯列表
@ContentView(R.layout.activity_venue_list)
public class CulturalListActivity extends BaseActivity {

    @ViewInject(R.id.back)
    TextView back;
    @ViewInject(R.id.ll_type)
    LinearLayout ll_type;
    @ViewInject(R.id.recycler)
    RecyclerView recycler;
    @ViewInject(R.id.springview)
    SpringView springview;
    /**
     * Created in initData and used by the click listener in initViewHandler.
     */
    CulturalAdapter adapter;
    /**
     * This same instance is given to the adapter, so mHandler changes it in place and then
     * notifies. Assigning a new list here would leave the adapter showing the old one.
     */
    List<Content> list = new ArrayList<>();
    /**
     * The page the next getData call asks for. A value of 1 makes mHandler clear list before
     * adding, so page 1 replaces the list and later pages append to it.
     */
    int pageNo = 1;
    /**
     * Set from the "totalPage" field of each successful response. It starts at 1, so a load-more
     * before any response arrives only shows the no-more-data toast.
     */
    int totalpage = 1;
    /**
     * The last page the list shows. A failed request sets pageNo back to it, so the next pull asks
     * for the failed page again.
     */
    int loadedPage = 1;

    /**
     * Sets the screen title text and gives the SpringView its pull header and footer.
     */
    @Override
    public void initSucessView() {
        back.setText("文化资讯");
        springview.setHeader(new AliHeader(QXApplication.getContext(), false));
        springview.setFooter(new AliFooter(QXApplication.getContext(), false));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        adapter = new CulturalAdapter(this, list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        getData();
    }

    @Override
    public void initViewHandler() {
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Reads the tapped item from the adapter's data, which is list, and passes it on
                // to HtmlActivity.
                Object model = adapter.getDatas().get(position);
                TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, model);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 sends refresh down mHandler's first-page path, so the current
                // items are replaced rather than duplicated.
                pageNo = 1;
                getData();
            }

            @Override
            public void onLoadmore() {
                // Example: with totalpage 3 and pageNo 3, no request is sent and the footer is
                // finished here, because no callback would finish it; with pageNo 2, it becomes 3
                // and page 3 is requested.
                if (pageNo >= totalpage) {
                    PromptManager.showToast(R.string.more_no_datas);
                    springview.onFinishFreshAndLoad();
                } else {
                    pageNo++;
                    getData();
                }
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

    private void getData() {
        // The page number is added only when a request will actually go out.
        HashMap<String, String> fMapKeys = new HashMap<>();
        if (CommonUtil.isNetWork()) {
            fMapKeys.put("pageNo", "" + pageNo);
            Xutils.Get("http://app.culture-portal.example//mobi/content/getcontentlist",
                    fMapKeys, new MyCallBack<String>() {
                        @Override
                        public void onSuccess(String result) {
                            super.onSuccess(result);
                            List<Content> temps = JSONTool
                                    .jsonDefaluTranClazzs(result, "contentList",
                                            Content.class);
                            // totalpage is updated before the items reach mHandler, so onLoadmore
                            // compares against the newest total.
                            totalpage = JSONTool
                                    .requestJSONfindNameCount(result, "data",
                                            "totalPage");
                            // what 0 is the only case mHandler acts on; the parsed list, possibly
                            // null or empty, travels in obj.
                            Message message = new Message();
                            message.obj = temps;
                            message.what = 0;
                            mHandler.sendMessage(message);
                        }

                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                            super.onError(ex, isOnCallback);
                            PromptManager.showToast(R.string.network_error);
                            // Example: page 2 is shown and load-more has raised pageNo to 3. The
                            // failure restores 2, so the next pull raises it to 3 again instead of
                            // skipping ahead to 4.
                            pageNo = loadedPage;
                            springview.onFinishFreshAndLoad();
                        }
                    });
        } else {
            // Without a network no request is made, so pageNo is rolled back and the spinner is
            // stopped directly.
            PromptManager.showToast(R.string.network_error);
            pageNo = loadedPage;
            springview.onFinishFreshAndLoad();
        }
    }

    /**
     * Applies results to list and the adapter. Every path through case 0 ends with
     * onFinishFreshAndLoad so the pull animation stops.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<Content> contents = (List<Content>) msg.obj;
            switch (msg.what) {
            case 0:
                // An empty first page leaves the old items on screen, because clear only runs once
                // data is present, and only shows the empty-data toast.
                if (pageNo == 1) {
                    if (contents == null || contents.size() == 0) {
                        PromptManager.showToast(R.string.empty_data);
                        springview.onFinishFreshAndLoad();
                        break;
                    }
                    list.clear();
                } else {
                    // An empty later page leaves list unchanged and does not advance loadedPage.
                    if (contents == null || contents.size() == 0) {
                        PromptManager.showToast(R.string.more_no_datas);
                        springview.onFinishFreshAndLoad();
                        break;
                    }
                }
                // contents is non-null and non-empty here, because both empty cases break out above.
                list.addAll(contents);
                adapter.notifyDataSetChanged();
                // loadedPage moves only after items were really added, so a rollback returns to a
                // page that is displayed.
                loadedPage = pageNo;
                springview.onFinishFreshAndLoad();
                break;

            default:
                break;
            }
        };
    };
}
