/*
 * Loads a paged list of category 95 resource entries into a grid with pull-to-refresh and
 * load-more, and opens an entry in HtmlActivity when tapped. Each response is parsed in the
 * callback and posted to mHandler, which replaces the list on page 1 and appends on later pages.
 * pageNo is advanced before a request, and loadedPage lets onError restore it.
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

public class CulturalFiveFragment extends BaseFragment {

	@ViewInject(R.id.gridview)
	GridView gridview;
	@ViewInject(R.id.springview)
	SpringView springview;


	List<Culture> list = new ArrayList<>();

	CulturalMarkAdapter adapter;
	int pageNo = 1;
	/**
	 * Starts at 1, so a load-more before the first response only reports that there is no more
	 * data.
	 */
	int totalpage = 1;
	/**
	 * The last page the list shows. A failed request sets pageNo back to it, so the next pull
	 * asks for the failed page again.
	 */
	int loadedPage = 1;


	/**
	 * Only what 0, the message the success callback posts, is handled.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			List<Culture> cultures = (List<Culture>) msg.obj;
			switch (msg.what) {
			case 0:
				// An empty page 1 keeps the old rows and only shows a toast; a non-empty page 1
				// clears them before adding.
				if (pageNo == 1) {
					if (cultures == null || cultures.size() == 0) {
						PromptManager.showToast(R.string.empty_data);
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
				// Set only when rows were added, so an empty later page leaves loadedPage behind
				// pageNo.
				loadedPage = pageNo;
				springview.onFinishFreshAndLoad();
				break;
			default:
				break;
			}

		};
	};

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
		adapter = new CulturalMarkAdapter(getActivity(), list);
		gridview.setAdapter(adapter);
		getInitNetwork();
		setListener();
	}
	@Override
	public void onNetChange(int netMobile) {
		
	}
	
	private void setListener() {
        //点击条目查看详情
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Culture item = adapter.getItem(position);
                TransformController.transformControllerModel(QXApplication.getContext(), HtmlActivity.class, item);
            }
        });
        springview.setListener(new SpringView.OnFreshListener() {

            @Override
            public void onRefresh() {
                // Refresh reloads page 1, which the handler treats as a replacement of the list.
                pageNo = 1;
                getInitNetwork();
            }

            @Override
            public void onLoadmore() {
                // Example: with pageNo 2 and totalpage 3 this fetches page 3; at pageNo 3 the
                // footer stops and shows a toast.
                if (pageNo < totalpage) {
                    pageNo++;
                    getInitNetwork();
                } else {
                    PromptManager.showToast(R.string.more_no_datas);
                    springview.onFinishFreshAndLoad();
                }
            }
        });
    }
	
	private void getInitNetwork() {
		// A new map for each request carries the fixed category id and the current page.
		HashMap<String, String> mapKeys = new HashMap<String, String>();
		mapKeys.put("cate_id", "95");
		mapKeys.put("pageNo", pageNo + "");
		Xutils.Get("http://app.culture.example//mobi/resinfo/getresinfolist", mapKeys,
				new MyCallBack<String>() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						List<Culture> temps = JSONTool.jsonDefaluTranClazzs(
								result, "resInfoList", Culture.class);
						totalpage = JSONTool.requestJSONfindNameCount(result,
								"data", "totalPage");
						Message message=new Message();
						message.obj=temps;
						message.what=0;
						mHandler.sendMessage(message);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						super.onError(ex, isOnCallback);
						PromptManager.showToast(R.string.network_error);
						// Example: a load-more from page 2 sets pageNo to 3. If it fails, pageNo
						// goes back to 2, so the next load-more asks for page 3 again.
						pageNo = loadedPage;
						springview.onFinishFreshAndLoad();
					}

					@Override
					public void onFinished() {
						super.onFinished();
						// Runs after success or error, so the spring view stops even when the
						// handler breaks early on empty data.
						springview.onFinishFreshAndLoad();
					}
				});

	}
	
}
