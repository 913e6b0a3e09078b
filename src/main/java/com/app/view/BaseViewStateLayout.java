/*
 * Frame layout that stacks four full-size children (progress, error, empty and success) and shows
 * the one matching the current state. Construction inflates the fixed views, asks the subclass for
 * the success view through obtionView, then starts loading at once. obtionData runs on a
 * background thread, its result is mapped to a state, and stateView is run through
 * CommonUtil.runOnUIThread to switch the visible child. The error view's reload button repeats
 * that cycle, starting from the progress state.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.app.application.QXApplication;
import com.app.utils.CommonUtil;

import java.util.List;

import phone.qyg.com.qyg.R;

//基类布局 根据加载的数据切换加载中、错误、空数据、成功界面
public abstract class BaseViewStateLayout extends FrameLayout {

	private View sucessView = null; // 请求成功界面 由子类提供
	private View progressView = null; // 请求过程界面 这个的界面是固定的
	private View erroeView = null; // 请求错误文件界面 这个的界面是固定的
	private View emptyView = null; // 请求成功，请求数据为空 这个的界面是可以自定义的
	private BaseViewState mState = BaseViewState.STATE_PROGRESS; // 状态
	/**
	 * Sentinel: when obtionData returns a String equal to this, the layout stays in the progress
	 * state instead of moving to success.
	 */
	public String DELFAUTSTATE="delfautState";// 返回此字符串时保持加载中状态

	public BaseViewStateLayout(Context context) {
		super(context);
		initCreateView();
	}

	public BaseViewStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initCreateView();
	}

	public BaseViewStateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initCreateView();
	}

	/**
	 * 
	 * @param context
	 * @param emptyView
	 *            自定义的空数据界面
	 */
	public BaseViewStateLayout(Context context, View emptyView) {
		super(context);
		this.emptyView = emptyView;
		initCreateView();
	}

	/**
	 * 初始化View的界面
	 */
	private void initCreateView() {
		LayoutParams params = null;
		if (params == null) {
			// This uses the application context, not the constructor context, for inflation.
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		if (progressView == null) {
			progressView = View.inflate(QXApplication.getContext(), R.layout.base_view_state_progress, null);
			progressView.setVisibility(View.VISIBLE);
			addView(progressView, params);
		}
		if (erroeView == null) {
			erroeView = View.inflate(QXApplication.getContext(), R.layout.base_view_state_erroeview, null);
			erroeView.findViewById(R.id.btn_reload).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mState = BaseViewState.STATE_PROGRESS;
					stateView();
					loadDataRefreshView(); // 重新加载数据
				}
			});
			erroeView.setVisibility(View.VISIBLE);
			addView(erroeView, params);
		}
		if (emptyView == null) {
			emptyView = View.inflate(QXApplication.getContext(), R.layout.base_view_state_empty, null);
			emptyView.setVisibility(View.VISIBLE);
		}
		// Added outside the null check so that a custom empty view passed to the constructor is
		// attached too.
		addView(emptyView, params);
		if (sucessView == null)
			sucessView = obtionView(); // 由子类提供成功界面
		if (sucessView == null) {
			throw new IllegalArgumentException("The sucessView view null,add sucess view");
		}
		addView(sucessView, params);
		sucessView.setVisibility(View.VISIBLE);
		stateView(); // 显示当前状态的界面
		loadDataRefreshView(); // 加载数据
	}

	/**
	 * 加载数据
	 */
	private void loadDataRefreshView() {
		// obtionData may block, so it runs off the UI thread; only the view switch is sent back to
		// the UI thread.
		new Thread() {
			public void run() {
				Object object = obtionData();
				mState = dataOrViewSate(object);
				CommonUtil.runOnUIThread(new Runnable() {

					@Override
					public void run() {
						stateView(); // 切换界面
					}
				});
			}
		}.start();
	}

	/**
	 * 
	 * @param object
	 * @return 根据请求返回的数据的转换状态
	 */
	private BaseViewState dataOrViewSate(Object object) {
		// Mapping: null gives error; a List gives success when it has elements and empty
		// otherwise; the DELFAUTSTATE string keeps progress; any other String or object gives
		// success.
		BaseViewState state = BaseViewState.STATE_PROGRESS;
		if (object != null) {
			if (object instanceof List) {
				List<?> list = (List<?>) object;
				if (list.size() > 0)
					state = BaseViewState.STATE_SUCESS;
				else
					state = BaseViewState.STATE_EMPTY;
			} else {
				if (object instanceof String) {
					String strState = (String) object;
					if (strState.equals(DELFAUTSTATE))
						state = BaseViewState.STATE_PROGRESS;
					else
						state = BaseViewState.STATE_SUCESS;
				} else
					state = BaseViewState.STATE_SUCESS;// 成功
			}
		} else
			state = BaseViewState.STATE_ERROE;// 错误
		return state;
	}

	/**
	 * 更新状态
	 */
	public void stateView() {
		// All four are hidden first so that only the child matching the state's value (1 progress,
		// 2 error, 3 empty, 4 success) stays visible.
		sucessView.setVisibility(View.GONE);
		progressView.setVisibility(View.GONE);
		erroeView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);

		switch (mState.getValue()) {
		case 1:
			progressView.setVisibility(View.VISIBLE);
			break;
		case 2:
			erroeView.setVisibility(View.VISIBLE);
			break;
		case 3:
			emptyView.setVisibility(View.VISIBLE);
			break;
		case 4:
			sucessView.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * @param mState
	 *            //强制设置更新状态
	 */
	public void setThreadOrState(BaseViewState mState) {
		// Only stores the state; the visible child changes on the next stateView call.
		this.mState = mState;
	}

	/**
	 * 给子fragment or ，view 实现的方法
	 * 
	 * @return
	 */
	public abstract View obtionView();

	/**
	 * 获取子数据
	 * 
	 * @return
	 */
	public abstract Object obtionData();

	/**
	 * 
	 *         页面状态 //请求过程中 //请求错误 //请求数据为空 //请求成功，数据不为空
	 */
	public enum BaseViewState {
		STATE_PROGRESS(1), STATE_ERROE(2), STATE_EMPTY(3), STATE_SUCESS(4);
		private int value = 0;

		BaseViewState(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}
}
