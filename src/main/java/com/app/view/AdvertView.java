/*
 * Pager that shows one page per drawable resource, each inflated from the same layout with that
 * drawable as its background. Only the constructor taking a layout id and a list builds the pages
 * and sets the adapter; the others leave the pager without pages. The pages are created once in
 * initView, the adapter adds and removes those same views, and the last page shows a button that
 * fires the OnTransformController callback.
 */
package com.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import phone.qyg.com.qyg.R;

/**
 * 广告页
 */
public class AdvertView extends ViewPager {
	/**
	 * Background resource ids, one per page, in page order.
	 */
	private List<Integer> drawables;
	List<View> views;
	private Context context;
	private int layouId;
	private Class clazz;

	/**
	 * 构造方法 1
	 * 
	 * @param context
	 */
	public AdvertView(Context context) {
		super(context);
	}

	/**
	 * 构造方法 1
	 * 
	 * @param context
	 * @param attrs
	 */
	public AdvertView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 构造方法 2
	 * 
	 * @param context
	 * @param clazz
	 *            统一去初始化
	 */
	public AdvertView(Context context, Class clazz) {
		super(context);
		this.clazz = clazz;
	}

	/**
	 * 构造方法 2
	 * 
	 * @param context
	 * @param clazz
	 *            统一去初始化
	 */
	public AdvertView(Context context, AttributeSet attrs, Class clazz) {
		super(context, attrs);
		this.clazz = clazz;
	}

	private OnTransformController onTransformController;

	/**
	 * 构造方法 3
	 * 
	 * @param context
	 * @param layouId
	 *            Item显示的layout
	 * @param list
	 *            data source
	 * @param onTransformController
	 */
	public AdvertView(Context context, int layouId, List<Integer> list, OnTransformController onTransformController) {
		super(context);
		this.onTransformController = onTransformController;
		this.drawables = list;
		this.context = context;
		this.layouId = layouId;
		initView();
	}

	/**
	 * 为每张图片创建一个页面并设置adapter
	 */
	private void initView() {
		// These checks run before any inflation, so a bad layout id or a list rejected by
		// CommonUtil.isRequestList fails at once with IllegalArgumentException.
		if (layouId <= 0)
			throw new IllegalArgumentException("empty view layoutid,please add View id");
		if (!CommonUtil.isRequestList(drawables))
			throw new IllegalArgumentException("cureent drawable list empty");
		views = new ArrayList<View>();
		for (int i = 0, count = drawables.size(); i < count; i++) {
			View view = View.inflate(context, layouId, null);
			view.setBackgroundResource(drawables.get(i));
			views.add(view);
		}
		// pagerAdapter is a field initializer, and those run before the constructor body, so it is
		// already set when this line runs.
		setAdapter(pagerAdapter);
	}

	/**
	 * adapter
	 */
	PagerAdapter pagerAdapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only detaches the cached view; it stays in views and is added again by
			// instantiateItem when the user pages back.
			container.removeView(views.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			container.addView(view);
			TextView btn = (TextView) view.findViewById(R.id.btn);
			// The button with id btn is shown only on the final page, for example only at position
			// 2 with three drawables; the page layout must contain a TextView with that id.
			btn.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
			if (position == views.size() - 1)
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onTransformController != null)
							onTransformController.onTransformController();
					}
				});
			return view;
		}
	};

	/**
	 * 
	 * 当点击事件回来的时候
	 */
	public interface OnTransformController {

		public void onTransformController();
	}
}
