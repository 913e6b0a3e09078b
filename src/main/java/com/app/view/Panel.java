package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 可展开的面板: a vertical LinearLayout holding a handle (its first child) and a content (its
 * second child). The content is hidden while the panel is closed. Tapping the handle opens or
 * closes the panel; swiping up on it opens and swiping down closes. The listener hears every
 * change.
 */
public class Panel extends LinearLayout {

	private View handle;
	private View content;
	private boolean open;
	private OnPanelListener onPanelListener;
	private final int touchSlop;
	private float downY;

	public Panel(Context context) {
		this(context, null);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() < 2) {
			throw new IllegalStateException("Panel needs a handle and a content child");
		}
		handle = getChildAt(0);
		content = getChildAt(1);
		content.setVisibility(open ? VISIBLE : GONE);
		handle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getActionMasked()) {
					case MotionEvent.ACTION_DOWN:
						downY = event.getY();
						return true;
					case MotionEvent.ACTION_UP:
						float dy = event.getY() - downY;
						if (Math.abs(dy) > touchSlop) {
							setOpen(dy < 0);
						} else {
							v.performClick();
							setOpen(!open);
						}
						return true;
					default:
						return true;
				}
			}
		});
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Shows or hides the content; the listener hears it only when the state changes.
	 */
	public void setOpen(boolean open) {
		if (this.open == open) {
			return;
		}
		this.open = open;
		if (content != null) {
			content.setVisibility(open ? VISIBLE : GONE);
		}
		if (onPanelListener != null) {
			if (open) {
				onPanelListener.onPanelOpened(this);
			} else {
				onPanelListener.onPanelClosed(this);
			}
		}
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		this.onPanelListener = onPanelListener;
	}

	public interface OnPanelListener {
		void onPanelClosed(Panel panel);

		void onPanelOpened(Panel panel);
	}
}
