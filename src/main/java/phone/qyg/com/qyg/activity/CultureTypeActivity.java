/*
 * Shows a grid of resource types loaded from the server, three per row, and returns the tapped
 * type to whoever listens for the "app.qx.culture" local broadcast. initSucessView builds a state
 * layout: its view callback inflates the grid, and its data callback starts the request. The
 * request callback then switches the layout to the empty, error or success view, and on success
 * attaches the adapter. setModelData relies on the recycler field having been assigned by the view
 * callback before a response arrives.
 */
package phone.qyg.com.qyg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.recycler.CommonAdapter;
import com.app.adapter.recycler.MultiItemTypeAdapter;
import com.app.adapter.recycler.base.ViewHolder;
import com.app.application.QXApplication;
import com.app.base.tool.BaseActivity;
import com.app.utils.JSONTool;
import com.app.view.BaseViewStateLayout;
import com.app.xutils.MyCallBack;
import com.app.xutils.Xutils;

import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.Base;

/**
 * [ 泉资源--文化--类型 ]
 *
 */
@ContentView(R.layout.culture_type)
public class CultureTypeActivity extends BaseActivity {

	@Override
	public void initViewHandler() {

	}

	@ViewInject(R.id.back)
	TextView back;
	/**
	 * Wraps the grid in a layout that switches between success, empty and error views; created in
	 * initSucessView and driven by the request callbacks.
	 */
	BaseViewStateLayout baseView;
	@ViewInject(R.id.linear)
	LinearLayout linear;
	/**
	 * Assigned only inside obtionView, so it stays null until the state layout has inflated its
	 * success view.
	 */
	RecyclerView recycler;
	/**
	 * Number of grid columns; the row striping in setModelData divides by the same value.
	 */
	int spanCount = 3;
	@Override
	public void initSucessView() {
		baseView=new BaseViewStateLayout(QXApplication.getContext()) {
			@Override
			public View obtionView() {
				View sucessView=View.inflate(QXApplication.getContext(), R.layout.base_spring_recycler, null);
				recycler=(RecyclerView)sucessView.findViewById(R.id.recycler);
				GridLayoutManager gridLayoutManager=new GridLayoutManager(QXApplication.getContext(), spanCount, GridLayoutManager.VERTICAL, false);
				recycler.setLayoutManager(gridLayoutManager);
				return sucessView;
			}

			@Override
			public Object obtionData() {
				// The request is asynchronous, so this returns the default state at once and the
				// callback sets the real state later.
				getInitNetwork();
				return DELFAUTSTATE;
			}
		};
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		linear.addView(baseView, layoutParams);
		// Runs xUtils view injection over the container after the state layout has been added to
		// it.
		x.view().inject(linear);
	}

	@Override
	public void initData(Bundle savedInstanceState) {

	}
	private void getInitNetwork(){
		Xutils.Get("http://api.example//mobi/ressubject/getressubjectselectcondition",mapKeys,new MyCallBack<String>(){
			@Override
			public void onSuccess(String result) {
				super.onSuccess(result);
				// Reads the array under "resTypeList" as Base objects.
				List<Base> temps= JSONTool.jsonDefaluTranClazzs(result,"resTypeList",Base.class);
				// A list that isRequestList rejects shows the empty view; otherwise the success
				// view is shown before the adapter is attached.
				if(!isRequestList(temps)){
					baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_EMPTY);
					baseView.stateView();
				}else {
					baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_SUCESS);
					baseView.stateView();
					setModelData(temps);
				}
			}
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				super.onError(ex, isOnCallback);
				baseView.setThreadOrState(BaseViewStateLayout.BaseViewState.STATE_ERROE);
				baseView.stateView();
			}
			@Override
			public void onFinished() {
				super.onFinished();
			}
		});
	}
	private void setModelData(List<Base> models){
		final CommonAdapter adapter=new CommonAdapter<Base>(QXApplication.getContext(), R.layout.culture_item_type, models) {
			@Override
			protected void convert(ViewHolder holder, Base model, int position) {
				holder.setText(R.id.item_title,model.title);
				// Stripes whole grid rows, not single cells: an even row index gets the divider
				// colour and an odd one gets white. With spanCount = 3, positions 0-2 and 6-8 are
				// divider and 3-5 are white.
				holder.setBackgroundRes(R.id.item_rela, ((position/spanCount)&1)!=1?R.color.divider:R.color.white);
			}
		};
		adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
				Base base=(Base)adapter.getData().get(position);
				// Hands the selected type's url to the receiver through a local broadcast with
				// extra "intent_key", then closes this screen.
				Intent intent = new Intent("app.qx.culture");
				intent.putExtra("intent_key",base.url);
				LocalBroadcastManager.getInstance(QXApplication.getContext()).sendBroadcast(intent);
				finish();
			}

			@Override
			public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
				// Returning false leaves long presses unconsumed.
				return false;
			}
		});
		recycler.setAdapter(adapter);
	}
	@Event(R.id.back)
	private void viewOnClick(View v){
		switch(v.getId()){
			case R.id.back:
				finish();
				break;
		}
	}
}
