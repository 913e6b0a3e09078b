/*
 * Forwards every scroll-position change of this ScrollView to one optional listener, along with
 * the view itself and the new and old offsets.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports each change of its scroll position to a listener.
 */
public class CustomScrollView extends ScrollView {

	private OnScollChangedListener onScollChangedListener;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setOnScollChangedListener(OnScollChangedListener onScollChangedListener) {
		// A later call replaces the earlier listener. Passing null stops the callbacks.
		this.onScollChangedListener = onScollChangedListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScollChangedListener != null) {
			// x and y are the scroll offsets after the change, and oldx and oldy the offsets
			// before it, exactly as ScrollView passed them to this method.
			onScollChangedListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}

	public interface OnScollChangedListener {
		void onScrollChanged(CustomScrollView scrollView, int x, int y, int oldx, int oldy);
	}
}
