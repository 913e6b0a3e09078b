/*
 * ImageView whose height is always derived from its measured width and a width-to-height ratio.
 * The ratio defaults to 1.3333 and can be overridden by the img_bl attribute.
 */
package com.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * item中的固定比例的图片view
 */

public class ItemImageView extends ImageView {
	private double ratio = 1.3333; // 默认比例

	public ItemImageView(Context context) {
		super(context);
	}

	public ItemImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public ItemImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// img_bl is read from the app namespace; a missing or non-positive value returns 0.0 and
		// keeps the default ratio.
		float ratio_bl = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "img_bl", 0.0f);
		if(ratio_bl>0){
			ratio = ratio_bl;
			invalidate();
		}
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public ItemImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		float ratio_bl = attrs.getAttributeFloatValue("http://schemas.android.com/apk/res-auto", "img_bl", 0.0f);
		if(ratio_bl>0){
			ratio = ratio_bl;
			invalidate();
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (ratio != 0) {
			// Height is forced to width divided by ratio, for example 400 px wide at 1.3333 gives
			// 300 px tall.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / ratio), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
