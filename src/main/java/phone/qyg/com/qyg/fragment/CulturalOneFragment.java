/*
 * Shows a paged grid of Culture records fetched from the resinfo list service, with pull-down
 * refresh and pull-up load-more through a SpringView. Every request goes through getInitNetwork
 * with the current pageNo. onSuccess parses the records and totalPage, then posts them to
 * mHandler, which replaces or extends the list the adapter reads. pageNo, totalpage and loadedPage
 * together hold the paging state shared by the listeners, the callbacks and the handler.
 */
package phone.qyg.com.qyg.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.app.application.QXApplication;
import com.app.base.tool.BaseFragment;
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

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.activity.HtmlActivity;
import phone.qyg.com.qyg.adapter.CulturalMarkAdapter;
import phone.qyg.com.qyg.model.Culture;

public class CulturalOneFragment extends BaseFragment {
    @ViewInject(R.id.springview)
    SpringView springview;
    @ViewInject(R.id.gridview)
    GridView gridview;
    CulturalMarkAdapter adapter;
    List<Culture> list = new ArrayList<>();
    int pageNo = 1;
    /**
     * Page count from the latest successful response. Because it starts at 1, load-more is refused
     * until a reply reports more pages.
     */
    int totalpage = 1;
    /**
     * The last page the list shows. A failed request sets pageNo back to it, so the next pull asks
     * for the failed page again.
     */
    int loadedPage = 1;
    @Override
    public View initView(LayoutInflater inflater) {
        View view = View.inflate(QXApplication.getContext(), R.layout.fragment_cultural, null);
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        springview.setHeader(new AliHeader(QXApplication.getContext(), false));
        springview.setFooter(new AliFooter(QXApplication.getContext(), false));
        // The adapter reads the same list instance that mHandler changes, so notifyDataSetChanged
        // alone is enough to show new rows.
        adapter = new CulturalMarkAdapter(getActivity(),list);
        gridview.setAdapter(adapter);
        getInitNetwork();
        setListener();
    }

    private void setListener() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Culture item = adapter.getItem(position);
                // The tapped Culture is passed with HtmlActivity to TransformController, using the
                // application context rather than the activity.
                TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class,item);
            }
        });
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes mHandler clear the list before adding the reply,
                // instead of appending to it.
                pageNo = 1;
                getInitNetwork();
            }

            @Override
            public void onLoadmore() {
                // Example: with totalpage 3 and page 3 loaded, 3 >= 3 holds, so the toast shows
                // and the footer stops without a request.
                if (pageNo >= totalpage) {
                    PromptManager.showToast(R.string.more_no_datas);
                    springview.onFinishFreshAndLoad();
                } else {
                    pageNo++;
                    getInitNetwork();
                }
            }
        });
    }

    @Override
    public void onNetChange(int netMobile) {

    }
    
    /**
     * With no Looper argument, the Handler binds to the thread that creates the fragment, so the
     * list and adapter are changed on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<Culture> cultures = (List<Culture>) msg.obj;
            switch (msg.what) {
                case 0:
                {
                    // The value of pageNo when the message is handled decides between replacing
                    // and appending, so it must still hold the page that was requested.
                    if (pageNo == 1) {
                        if (cultures == null || cultures.size() == 0) {
                            PromptManager.showToast(R.string.empty_data);
                            // An empty first page keeps the old rows on screen. The break leaves
                            // the switch, so loadedPage keeps its old value.
                            break;
                        }
                        list.clear();
                    } else {
                        if (cultures == null || cultures.size() == 0) {
                            PromptManager.showToast(R.string.more_no_datas);
                            break;
                        }
                    }
                    list.addAll(cultures);
                    adapter.notifyDataSetChanged();
                    loadedPage = pageNo;
                    springview.onFinishFreshAndLoad();
                }
                break;
            }
        }
    };
    /**
     * 初次加载网络请求
     */
    private void getInitNetwork() {
        HashMap<String, String> mapKeys = new HashMap<>();
        mapKeys.put("cate_id", "");
        mapKeys.put("pageNo", "" + pageNo);
        Xutils.Get("http://culture.example//mobi/resinfo/getresinfolist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                List<Culture> temps = JSONTool.jsonDefaluTranClazzs(result, "resInfoList", Culture.class);
                totalpage = JSONTool.requestJSONfindNameCount(result,"data","totalPage");
                Message message = new Message();
                message.obj = temps;
                message.what = 0;
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                PromptManager.showToast(R.string.network_error);
                // Example: loadedPage is 2, pull-up sets pageNo to 3, and the request fails.
                // pageNo returns to 2, so the next pull asks for page 3 again.
                pageNo = loadedPage;
                springview.onFinishFreshAndLoad();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs once the request ends either way, so the header or footer stops even when
                // mHandler left early on an empty result.
                springview.onFinishFreshAndLoad();
            }
        });
    }

}
