package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import phone.qyg.com.qyg.R;

/**
 * 星级评分: a row of star images (R.drawable.star_full, star_half and star_empty), five unless the
 * layout sets app:starCount. setStar shows a rating, a half star standing for a fraction of at
 * least one half. While an OnRatingChangeListener is set, touching the stars sets the rating to the
 * star under the finger, in whole or half stars as the step size says, and the listener hears each
 * change; without one the bar only shows.
 */
public class RatingBar extends LinearLayout {

	public enum StepSize {
		Half(0.5f), Full(1f);

		final float step;

		StepSize(float step) {
			this.step = step;
		}
	}

	private int starCount = 5;
	private float star;
	private StepSize stepSize = StepSize.Full;
	private OnRatingChangeListener onRatingChangeListener;
	private final List<ImageView> stars = new ArrayList<ImageView>();

	public RatingBar(Context context) {
		this(context, null);
	}

	public RatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		if (attrs != null) {
			int count = attrs.getAttributeIntValue("http://schemas.android.com/apk/res-auto", "starCount", 0);
			if (count > 0) {
				starCount = count;
			}
		}
		int padding = (int) (2 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < starCount; i++) {
			ImageView image = new ImageView(context);
			image.setPadding(padding, 0, padding, 0);
			addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			stars.add(image);
		}
		showStar();
	}

	public void setStepSize(StepSize stepSize) {
		this.stepSize = stepSize;
	}

	public void setStar(float star) {
		this.star = Math.max(0, Math.min(starCount, star));
		showStar();
	}

	public float getStar() {
		return star;
	}

	public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
		this.onRatingChangeListener = onRatingChangeListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (onRatingChangeListener == null || !isEnabled() || getWidth() <= 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			float starWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) starCount;
			float raw = (event.getX() - getPaddingLeft()) / starWidth;
			float rating = (float) Math.ceil(raw / stepSize.step) * stepSize.step;
			rating = Math.max(stepSize.step, Math.min(starCount, rating));
			if (rating != star) {
				star = rating;
				showStar();
				onRatingChangeListener.onRatingChange(star);
			}
			if (action == MotionEvent.ACTION_UP) {
				performClick();
			}
		}
		return true;
	}

	private void showStar() {
		for (int i = 0; i < stars.size(); i++) {
			int res;
			if (star >= i + 1) {
				res = R.drawable.star_full;
			} else if (star - i >= 0.5f) {
				res = R.drawable.star_half;
			} else {
				res = R.drawable.star_empty;
			}
			stars.get(i).setImageResource(res);
		}
	}

	public interface OnRatingChangeListener {
		void onRatingChange(float ratingCount);
	}
}
