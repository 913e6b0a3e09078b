/*
 * Shows a paged, pull-to-refresh list of volunteers or, when the launching intent's "type" extra
 * is nonzero, of cultural talents, and opens the detail or registration screen from it. getData
 * builds the query from pageNo, type and, for volunteers only, the tab status; its success
 * callback updates totalpage and posts the parsed items to mHandler. mHandler then replaces or
 * extends list, which the adapter was built over, and ends the spring view's refresh or load
 * animation. The refresh, load-more and tab handlers set pageNo and status before each fetch, and
 * both failure paths step pageNo back so a later load asks for the same page again.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.CommonUtil;
import com.app.utils.JSONTool;
import com.app.utils.PromptManager;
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
import phone.qyg.com.qyg.adapter.VolunteerAdapter;
import phone.qyg.com.qyg.model.VolunteerBean;

/**
 * 志愿者 / 群文人才列表
 */
@ContentView(R.layout.activity_venue_list)
public class VolunteerActivity extends BaseActivity {

    @ViewInject(R.id.springview)
    SpringView springview;

    @ViewInject(R.id.recycler)
    RecyclerView recycler;
    /**
     * Built in initData over list itself, so the handler updates rows by changing list and calling
     * notifyDataSetChanged; initViewHandler calls setOnItemClickListener on it, so initData must
     * have run first.
     */
    VolunteerAdapter adapter;
    List<VolunteerBean> list = new ArrayList<>();

    /**
     * Page to request next, starting at 1; totalpage starts at 1 too, so load-more is refused
     * until a response reports more pages.
     */
    int pageNo = 1;
    int totalpage = 1;

    @ViewInject(R.id.send_discuss)
    RelativeLayout send_discuss;
    @ViewInject(R.id.back)
    TextView back;

    @ViewInject(R.id.ll_type)
    LinearLayout ll_type;
    @ViewInject(R.id.tv_type_1)
    TextView tv_type_1;
    @ViewInject(R.id.tv_type_2)
    TextView tv_type_2;
    /**
     * type comes from the intent: 0 selects volunteers and any other value talents. status is the
     * selected volunteer tab, 0 for the first and 1 for the second.
     */
    int type = 0;
    int status =0;

    @Override
    public void initSucessView() {
        springview.setHeader(new AliHeader(QXApplication.getContext(), false));
        springview.setFooter(new AliFooter(QXApplication.getContext(), false));

    }

    @Override
    public void initData(Bundle savedInstanceState) {
        type
                = getIntent().getIntExtra("type",0);
        // The tab row is shown only for volunteers, because getData sends status only when type is
        // 0.
        if(type==0){
            back.setText("志愿者");
            ll_type.setVisibility(View.VISIBLE);
        }else{
            back.setText("群文人才");
            ll_type.setVisibility(View.GONE);

        }

        adapter = new VolunteerAdapter(this, list,type);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAdapter(adapter);

        getData();
    }

    @Override
    public void initViewHandler() {
        springview.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                getData();
            }

            @Override
            public void onLoadmore() {
                // Example: with totalpage 3, pageNo 3 only shows the no-more toast and closes the
                // footer, while pageNo 2 becomes 3 and page 3 is fetched and appended.
                if (pageNo >= totalpage) {
                    PromptManager.showToast(R.string.more_no_datas);
                    springview.onFinishFreshAndLoad();
                } else {
                    pageNo += 1;
                    getData();
                }
            }
        });

        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                VolunteerBean obj = adapter.getDatas().get(position);

                Intent intent = new Intent(mContext, VolunteerDetailActivity.class);
                // VolunteerDetailActivity reads this extra with getStringExtra, which yields null
                // for an extra put under any other type.
                intent.putExtra("volunteer_id",obj.v_id);
                intent.putExtra("type",type);
                startActivity(intent);

            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
    }

    @Event({R.id.back,  R.id.send_discuss,R.id.tv_type_1,R.id.tv_type_2})
    private void viewOnClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            case R.id.send_discuss:
                Intent intent = new Intent(mContext, VolunteerRegActivity.class);
                // The registration screen gets the same list kind this screen shows.
                intent.putExtra("type",type);
                startActivity(intent);
                break;

            case R.id.tv_type_1:
                // A click on the tab already selected does nothing. A switch recolours both
                // labels, goes back to page 1 and refetches, and the handler's page-1 path then
                // replaces the other tab's rows.
                if(status!=0) {
                    tv_type_1.setTextColor(getResources().getColor(R.color.home_title_line));
                    tv_type_2.setTextColor(getResources().getColor(R.color.black));
                    status = 0;
                    pageNo = 1;
                    getData();
                }

                break;

            case R.id.tv_type_2:

                if(status!=1) {
                    tv_type_2.setTextColor(getResources().getColor(R.color.home_title_line));
                    tv_type_1.setTextColor(getResources().getColor(R.color.black));
                    status = 1;
                    pageNo = 1;
                    getData();
                }
                break;



        }
    }

    /**
     * 列表网络请求
     */
    private void getData() {
        HashMap<String, String> fMapKeys = new HashMap<String, String>();
        if (CommonUtil.isNetWork()) {
            fMapKeys.put("pageNo", "" + pageNo);
            // talent_type always carries the list kind, while the "type" parameter carries the
            // volunteer tab.
            fMapKeys.put("talent_type", "" + type);
            if(type==0)
            fMapKeys.put("type", "" + status);

            Xutils.Get("http://app.example//mobi/volunteer/getvolunteerlist", fMapKeys, new MyCallBack<String>() {
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    List<VolunteerBean> volunteers = JSONTool.jsonDefaluTranClazzs(result,
                            "volunteerList", VolunteerBean.class);

                    // totalpage is set before the message is posted, so onLoadmore compares
                    // against the count from the latest successful page.
                    totalpage = JSONTool.requestJSONfindNameCount(result, "data", "totalPage");
                    // The items pass through mHandler, whose no-argument constructor tied it to
                    // the thread that built this activity, so list and the adapter are changed
                    // only on that thread.
                    Message message = new Message();
                    message.obj = volunteers;
                    message.what = 0;
                    mHandler.sendMessage(message);

                }


                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    super.onError(ex, isOnCallback);
                    PromptManager.showToast(R.string.network_error);
                    // 加载失败: 页码退回, 下次仍请求这一页
                    if (pageNo > 1) pageNo -= 1;
                    springview.onFinishFreshAndLoad();
                }
            });
        } else {
            PromptManager.showToast(R.string.network_error);
            // With no network the request is never sent, but the page is rolled back and the
            // animation ended just as in onError.
            if (pageNo > 1) pageNo -= 1;
            springview.onFinishFreshAndLoad();
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            List<VolunteerBean> volunteers = (List<VolunteerBean>) msg.obj;
            switch (msg.what) {
                case 0:
                    // An empty first page empties the list, so no items of the other tab stay
                    // shown. A non-empty first page replaces the list, and later pages are
                    // appended.
                    if (pageNo == 1) {
                        if (volunteers == null || volunteers.size() == 0) {
                            PromptManager.showToast(R.string.empty_data);
                            list.clear();
                            adapter.notifyDataSetChanged();
                            springview.onFinishFreshAndLoad();
                            return;
                        } else
                            list.clear();
                    } else {
                        // An empty later page keeps the rows already shown, and pageNo stays at
                        // the page that came back empty.
                        if (volunteers == null || volunteers.size() == 0) {
                            PromptManager.showToast(R.string.more_no_datas);
                            springview.onFinishFreshAndLoad();
                            return;
                        }
                    }
                    // Example: page 1 with 10 items leaves 10 rows, then page 2 with 10 more makes
                    // 20.
                    list.addAll(volunteers);
                    adapter.notifyDataSetChanged();

                    springview.onFinishFreshAndLoad();

                    break;

                default:
                    break;
            }
        }

        ;
    };


}
