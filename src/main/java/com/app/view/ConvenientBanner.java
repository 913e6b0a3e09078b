/*
 * The pager's adapter reads the same datas list the banner holds, and setPages, setPageIndicator
 * and notifyDataSetChanged rebuild pages and dots from it. Auto-turning is one self-reposting
 * runnable on a main-thread Handler, controlled by two flags. canTurn records that startTurning
 * was called and stopTurning was not. turning records that the runnable chain is live. Touch,
 * detach and attach change only turning, so the chain pauses and resumes without losing the
 * request.
 */
package com.app.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图: a ViewPager whose pages are made by the holders of a CBViewHolderCreator, one per item of
 * the data list, with a row of indicator dots at the bottom. startTurning moves to the next page
 * (after the last comes the first) at a fixed interval; a touch holds the turning until the finger
 * is lifted.
 */
public class ConvenientBanner<T> extends FrameLayout {

	public enum PageIndicatorAlign {
		ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	private final ViewPager viewPager;
	private final LinearLayout indicatorLayout;
	private final List<ImageView> indicators = new ArrayList<ImageView>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	private CBViewHolderCreator holderCreator;
	/**
	 * Holds the caller's own list, not a copy, so changing it and then calling
	 * notifyDataSetChanged updates the pages.
	 */
	private List<T> datas = new ArrayList<T>();
	/**
	 * Kept so the dots can be rebuilt whenever the page count changes.
	 */
	private int[] indicatorIds;
	private OnItemClickListener onItemClickListener;
	private ViewPager.OnPageChangeListener onPageChangeListener;
	private long turningTime;
	private boolean turning;
	private boolean canTurn;

	private final Runnable turnRunnable = new Runnable() {
		@Override
		public void run() {
			// The chain stops reposting once turning is cleared or there is at most one page. With
			// three pages, page 2 goes to (2 + 1) % 3 = 0.
			if (turning && datas.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % datas.size(), true);
				// Reposting itself keeps a single chain of steps, which removeCallbacks on this
				// runnable ends.
				handler.postDelayed(this, turningTime);
			}
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		// A generated id lets the pager save and restore its state.
		viewPager.setId(generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorLayout = new LinearLayout(context);
		indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
		int margin = dp(8);
		// Dots default to bottom-centre with 8dp margins. setPageIndicatorAlign later changes only
		// the gravity.
		LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		indicatorParams.setMargins(margin, margin, margin, margin);
		addView(indicatorLayout, indicatorParams);
		// The internal listener always refreshes the dots before forwarding selection to the
		// caller's listener, if one is set.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
				}
			}

			@Override
			public void onPageSelected(int position) {
				updateIndicators(position);
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				if (onPageChangeListener != null) {
					onPageChangeListener.onPageScrollStateChanged(state);
				}
			}
		});
	}

	/**
	 * Shows one page per item of datas, each made and filled by a holder from holderCreator.
	 */
	public ConvenientBanner<T> setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		// A null list becomes an empty one, so getCount and the dot loop never see null.
		this.datas = datas != null ? datas : new ArrayList<T>();
		viewPager.setAdapter(new BannerAdapter());
		// Dots depend on the page count. If setPageIndicator ran before setPages, it made no dots,
		// so they are rebuilt here.
		if (indicatorIds != null) {
			setPageIndicator(indicatorIds);
		}
		return this;
	}

	/**
	 * Dots under the pages: ids[0] for the other pages, ids[1] for the current one.
	 */
	public ConvenientBanner<T> setPageIndicator(int[] ids) {
		indicatorIds = ids;
		indicatorLayout.removeAllViews();
		indicators.clear();
		// With fewer than two ids no dots are made, though the ids are still stored.
		if (ids == null || ids.length < 2) {
			return this;
		}
		for (int i = 0; i < datas.size(); i++) {
			ImageView dot = new ImageView(getContext());
			dot.setPadding(dp(3), 0, dp(3), 0);
			indicatorLayout.addView(dot);
			indicators.add(dot);
		}
		// Marks the current page right away rather than waiting for the next page change.
		updateIndicators(viewPager.getCurrentItem());
		return this;
	}

	public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
		// The cast holds because the constructor added this layout with FrameLayout params.
		// Reusing that object keeps the 8dp margins.
		LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
		int horizontal = align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? Gravity.LEFT
				: align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		params.gravity = Gravity.BOTTOM | horizontal;
		indicatorLayout.setLayoutParams(params);
		return this;
	}

	public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
		this.onPageChangeListener = onPageChangeListener;
		return this;
	}

	public ConvenientBanner<T> setPageTransformer(ViewPager.PageTransformer transformer) {
		viewPager.setPageTransformer(true, transformer);
		return this;
	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	/**
	 * Rebuilds the pages and dots from the data list as it is now.
	 */
	public void notifyDataSetChanged() {
		// This works because getItemPosition returns POSITION_NONE, which makes the pager rebuild
		// every page.
		if (viewPager.getAdapter() != null) {
			viewPager.getAdapter().notifyDataSetChanged();
		}
		if (indicatorIds != null) {
			setPageIndicator(indicatorIds);
		}
	}

	/**
	 * Turns to the next page every autoTurningTime milliseconds.
	 */
	public ConvenientBanner<T> startTurning(long autoTurningTime) {
		// Clearing a running chain first keeps two chains from turning the page twice per
		// interval.
		if (turning) {
			stopTurning();
		}
		canTurn = true;
		turningTime = autoTurningTime;
		turning = true;
		// The first step comes after one full interval, not at once.
		handler.postDelayed(turnRunnable, autoTurningTime);
		return this;
	}

	public void stopTurning() {
		canTurn = false;
		turning = false;
		handler.removeCallbacks(turnRunnable);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Checked before super, so the banner sees every touch, even one a page consumes. A press
		// pauses turning but keeps canTurn.
		if (action == MotionEvent.ACTION_DOWN && turning) {
			turning = false;
			handler.removeCallbacks(turnRunnable);
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && canTurn && !turning) {
			turning = true;
			handler.postDelayed(turnRunnable, turningTime);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// No step runs while the view is detached. canTurn is kept, so onAttachedToWindow can
		// resume.
		handler.removeCallbacks(turnRunnable);
		turning = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (canTurn && !turning) {
			turning = true;
			handler.postDelayed(turnRunnable, turningTime);
		}
	}

	private void updateIndicators(int position) {
		// Without two ids nothing changes. Otherwise the dot at position gets ids[1] and all
		// others ids[0], and a position beyond the dots highlights none.
		if (indicatorIds == null || indicatorIds.length < 2) {
			return;
		}
		for (int i = 0; i < indicators.size(); i++) {
			indicators.get(i).setImageResource(i == position ? indicatorIds[1] : indicatorIds[0]);
		}
	}

	private int dp(int value) {
		// Truncates rather than rounds: 8dp at density 2.75 is 22px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Every page is made again on a data change, so the pages always show the current list.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Each page gets a new holder and view every time the pager makes it, and views are
			// never reused.
			Holder<T> holder = (Holder<T>) holderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), position, datas.get(position));
			// A click reports the page's index in datas, captured when the page was made.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						onItemClickListener.onItemClick(position);
					}
				}
			});
			// The returned view is itself the key object, matched in isViewFromObject and removed
			// in destroyItem.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
