package com.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for tab pages: every page is kept once created (no page is dropped when another tab
 * is shown), and pages change only through setCurrentItem, never by swiping, so the tabs that
 * guard their pages decide which page shows.
 */
public class CustomViewPagerAddCache extends ViewPager {

	public CustomViewPagerAddCache(Context context) {
		super(context);
	}

	public CustomViewPagerAddCache(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		if (adapter != null && adapter.getCount() > 1) {
			setOffscreenPageLimit(adapter.getCount() - 1);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
