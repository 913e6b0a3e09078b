/*
 * Shows a paged grid of culture resources loaded from a remote list endpoint, with pull-to-refresh
 * and load-more. initData installs the spring view's header and footer and the adapter over the
 * shared list, fires the first request, then wires the listeners. Each request sends a fixed
 * cate_id and the current pageNo; on success the items and total page count are parsed and the
 * items are posted to mHandler. mHandler replaces or appends to the list depending on pageNo and
 * records loadedPage. pageNo is shared state: listeners set it before a request, the handler reads
 * it to choose replace or append, and an error restores it.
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

public class CulturalTwoFragment extends BaseFragment {

    @ViewInject(R.id.gridview)
    GridView gridview;

    @ViewInject(R.id.springview)
    SpringView springview;

    List<Culture> list = new ArrayList<>();

    CulturalMarkAdapter adapter;

    /**
     * Page to request next; onRefresh sets it to 1 and onLoadmore increments it before calling
     * getInitNetwork.
     */
    int pageNo = 1;

    /**
     * Overwritten by every successful response; onLoadmore compares pageNo against it.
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
        // Binds the ViewInject fields; initData uses gridview and springview, so this must run
        // first.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        springview.setHeader(new AliHeader(QXApplication.getContext(), false));
        springview.setFooter(new AliFooter(QXApplication.getContext(), false));
        adapter = new CulturalMarkAdapter(getActivity(), list);
        gridview.setAdapter(adapter);
        getInitNetwork();
        setListener();
    }

    private void setListener() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Culture culture = adapter.getItem(position);
                TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, culture);
            }
        });

        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                getInitNetwork();
            }

            @Override
            public void onLoadmore() {
                // With pageNo 3 and totalpage 3 no request is sent; the footer is just closed.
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

    private void getInitNetwork() {

        HashMap<String, String> mapKeys = new HashMap<>();


        mapKeys.put("cate_id", "92");
        mapKeys.put("pageNo", pageNo + "");

        // The shared pageNo is read when the request is built, so it must already hold the wanted
        // page.
        Xutils.Get("http://app.culture-portal.example//mobi/resinfo/getresinfolist", mapKeys, new MyCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                // Items come from the "resInfoList" array, and the page count from data.totalPage.
                List<Culture> temps = JSONTool.jsonDefaluTranClazzs(result, "resInfoList", Culture.class);
                totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                Message message = new Message();
                message.obj = temps;
                message.what = 0;
                // The list reaches mHandler as message 0, which does the list and adapter update.
                mHandler.sendMessage(message);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                super.onError(ex, isOnCallback);
                PromptManager.showToast(R.string.network_error);
                // After a failed refresh with loadedPage 4, pageNo goes back to 4 rather than
                // staying 1, so the next load-more asks for page 5.
                pageNo = loadedPage;
                springview.onFinishFreshAndLoad();
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // Runs after success or error, so the spinner stops even when the handler returns
                // early.
                springview.onFinishFreshAndLoad();
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<Culture> cultures = (List<Culture>) msg.obj;
            switch (msg.what) {
                case 0:

                    // Page 1 means a refresh or first load: an empty result leaves the old items
                    // in place, returning before list.clear.
                    if (pageNo == 1) {
                        if (cultures == null || cultures.size() == 0) {
                            PromptManager.showToast(R.string.empty_data);
                            return;
                        }

                        list.clear();
                    } else {
                        // An empty later page adds nothing and leaves loadedPage unchanged.
                        if (cultures == null || cultures.size() == 0) {
                            PromptManager.showToast(R.string.more_no_datas);
                            return;
                        }
                    }
                    list.addAll(cultures);
                    adapter.notifyDataSetChanged();
                    // Updated only once items are shown, so it always names the last page in the
                    // list.
                    loadedPage = pageNo;
                    springview.onFinishFreshAndLoad();


                    break;
            }

        }
    };

    @Override
    public void onNetChange(int netMobile) {

    }
}
