/*
 * Shows a paged list of venues with pull-to-refresh and load-more. getData requests the page held
 * in pageNo and hands the parsed list to mHandler, which replaces the list for page 1 and appends
 * for later pages. Refresh resets pageNo to 1, load-more increments it until it reaches totalpage,
 * and a failed request or missing network steps it back. Tapping an item opens
 * VenuesDetailActivity with that Venues object.
 */
package phone.qyg.com.qyg.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import phone.qyg.com.qyg.adapter.VenueAdapter;
import phone.qyg.com.qyg.model.Venues;

@ContentView(R.layout.activity_venue_list)
public class VenueListActivity extends BaseActivity
{

    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.recycler)
    RecyclerView recycler;

    @ViewInject(R.id.springview)
    SpringView springview;

    /**
     * Backing list shared with the adapter; only mHandler changes it, on the thread its Handler
     * was created on.
     */
    List<Venues> list = new ArrayList<>();
    /**
     * One-based page to request next.
     */
    int pageNo = 1;
    /**
     * Page count from the last response; starting at 1 means load-more refuses until a response
     * reports more pages.
     */
    int totalpage = 1;
    VenueAdapter adapter;


    @Override
    public void initSucessView()
    {
        springview.setHeader(new AliHeader(QXApplication.getContext(), false));
        springview.setFooter(new AliFooter(QXApplication.getContext(), false));
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        // The adapter is created here and initViewHandler attaches its listener, so initData must
        // run before initViewHandler.
        adapter = new VenueAdapter(this, list);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);
        getData();
    }

    private void getData()
    {
        HashMap<String, String> fMapKeys = new HashMap<>();
        // With no network no request is made and the page number is stepped back as on an error.
        if (CommonUtil.isNetWork())
        {
            fMapKeys.put("pageNo", pageNo + "");
            Xutils.Get("http://venue-app.example//mobi/venueinfo/getvenuepagelist", fMapKeys, new MyCallBack<String>()
            {
                @Override
                public void onSuccess(String result)
                {
                    super.onSuccess(result);
                    List<Venues> venues = JSONTool.jsonDefaluTranClazzs(result, "venueList", Venues.class);
                    // Read from the "data" object of each response, so every loaded page updates
                    // the limit used by load-more.
                    totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                    // The result goes to mHandler as message 0 with the venue list as obj, so the
                    // list and adapter change in handleMessage.
                    Message message = new Message();
                    message.obj = venues;
                    message.what = 0;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback)
                {
                    super.onError(ex, isOnCallback);
                    PromptManager.showToast(R.string.network_error);
                    // 加载失败: 页码退回, 下次仍请求这一页
                    if (pageNo > 1) pageNo--;
                    springview.onFinishFreshAndLoad();
                }
            });
        } else
        {
            PromptManager.showToast(R.string.network_error);
            if (pageNo > 1) pageNo--;
            springview.onFinishFreshAndLoad();
        }

    }


    @Override
    public void initViewHandler()
    {
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position)
            {
                // The position indexes the adapter's data, and the Venues object itself is passed
                // to the detail screen.
                Object obj = adapter.getDatas().get(position);
                TransformController.transformControllerModel(QXApplication.getContext(), VenuesDetailActivity.class, obj);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position)
            {
                return false;
            }
        });

        springview.setListener(new SpringView.OnFreshListener()
        {
            @Override
            public void onRefresh()
            {
                // A refresh always restarts at page 1; the old rows are cleared only if page 1
                // returns items.
                pageNo = 1;
                getData();
            }

            @Override
            public void onLoadmore()
            {
                // With totalpage 3, pageNo 3 only shows a toast, while pageNo 2 becomes 3 and page
                // 3 is fetched.
                if (pageNo >= totalpage)
                {
                    PromptManager.showToast(R.string.more_no_datas);
                    springview.onFinishFreshAndLoad();
                } else
                {
                    pageNo++;
                    getData();
                }
            }
        });
    }

    // Applies a loaded page: the first page replaces the list, later pages append
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            List<Venues> venues = (List<Venues>) msg.obj;
            switch (msg.what)
            {
                case 0:
                    springview.onFinishFreshAndLoad();
                    // An empty page 1 shows a toast and keeps the current rows; an empty later
                    // page shows the no-more toast instead.
                    if (pageNo == 1)
                    {
                        if (venues == null || venues.size() == 0)
                        {
                            PromptManager.showToast(R.string.empty_data);
                            return;
                        } else
                            list.clear();
                    } else
                    {
                        if (venues == null || venues.size() == 0)
                        {
                            PromptManager.showToast(R.string.more_no_datas);
                            return;
                        }
                    }
                    // Reached only with a non-empty page, which is added after any clearing above.
                    list.addAll(venues);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    @Event(value = {R.id.back})
    private void viewOnClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back:
                finish();
                break;
        }
    }
}
