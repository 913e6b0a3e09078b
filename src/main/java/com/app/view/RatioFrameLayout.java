package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout whose height follows its width at a width:height ratio, 16:9 unless the layout sets
 * app:ratio (a float, width divided by height). A fixed height in its layout params (as set from
 * code, e.g. for full-screen video) is kept as it is.
 */
public class RatioFrameLayout extends FrameLayout {

	private float ratio = 16f / 9f;

	public RatioFrameLayout(Context context) {
		super(context);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RatioFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (attrs != null) {
			// Values of 0 or less keep the default.
			float value = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "ratio", 0f);
			if (value > 0) {
				ratio = value;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean fixedHeight = getLayoutParams() != null && getLayoutParams().height >= 0;
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (!fixedHeight && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && width > 0) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
