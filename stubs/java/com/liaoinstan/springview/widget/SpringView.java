// Stand-in for the SpringView pull-to-refresh library (not served by any registry). A FrameLayout
// around one content view (the first child, e.g. a RecyclerView or ScrollView): dragging down while
// the content is at its top pulls the header into view, and letting go past the header's height
// calls onRefresh; dragging up at the content's bottom does the same with the footer and
// onLoadmore. The header or footer stays shown until onFinishFreshAndLoad().
package com.liaoinstan.springview.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SpringView extends FrameLayout {

    public interface OnFreshListener {
        void onRefresh();

        void onLoadmore();
    }

    /**
     * A header or footer: its view and how it shows the drag state.
     */
    public interface DragHolder {
        View getView(SpringView parent);

        void onStateChanged(int state);
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_PULL = 1; // dragged, not far enough to act on release
    public static final int STATE_RELEASE = 2; // dragged far enough to act on release
    public static final int STATE_BUSY = 3; // refreshing or loading

    // Share of the finger's movement that moves the content.
    private static final float GIVE = 0.5f;
    private static final int DEFAULT_SPAN_DP = 60;

    private final int touchSlop;
    private OnFreshListener listener;
    private DragHolder header;
    private DragHolder footer;
    private View headerView;
    private View footerView;
    private View content;

    private float startY;
    private float lastY;
    private boolean dragging;
    private boolean pullingDown;
    private float offset; // > 0: header shown, < 0: footer shown
    private int state = STATE_IDLE;
    private ValueAnimator animator;

    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setListener(OnFreshListener listener) {
        this.listener = listener;
    }

    public void setHeader(DragHolder header) {
        if (headerView != null) {
            removeView(headerView);
        }
        this.header = header;
        headerView = header == null ? null : header.getView(this);
        if (headerView != null) {
            addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, span(), Gravity.TOP));
        }
        applyOffset();
    }

    public void setFooter(DragHolder footer) {
        if (footerView != null) {
            removeView(footerView);
        }
        this.footer = footer;
        footerView = footer == null ? null : footer.getView(this);
        if (footerView != null) {
            addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, span(), Gravity.BOTTOM));
        }
        applyOffset();
    }

    /**
     * Ends a refresh or load: the header or footer slides away.
     */
    public void onFinishFreshAndLoad() {
        if (state == STATE_BUSY) {
            setState(STATE_IDLE);
            animateTo(0);
        }
    }

    private View content() {
        if (content == null || content.getParent() != this) {
            content = null;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != headerView && child != footerView) {
                    content = child;
                    break;
                }
            }
        }
        return content;
    }

    private int span() {
        return (int) (DEFAULT_SPAN_DP * getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startsDrag(ev);
                return state != STATE_BUSY;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    startsDrag(ev);
                } else {
                    float y = ev.getY();
                    float next = offset + (y - lastY) * GIVE;
                    lastY = y;
                    // A drag stays on the side where it started.
                    offset = pullingDown ? Math.max(0, next) : Math.min(0, next);
                    applyOffset();
                    setState(offset == 0 ? STATE_IDLE : Math.abs(offset) >= span() ? STATE_RELEASE : STATE_PULL);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Watches the gesture and says once it has become a pull past the content's top or bottom.
     */
    private boolean startsDrag(MotionEvent ev) {
        if (state == STATE_BUSY) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = lastY = ev.getY();
                dragging = false;
                if (animator != null) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                View view = content();
                if (!dragging && Math.abs(dy) > touchSlop) {
                    if (dy > 0 && header != null && (view == null || !view.canScrollVertically(-1))
                            || dy < 0 && footer != null && (view == null || !view.canScrollVertically(1))) {
                        dragging = true;
                        pullingDown = dy > 0;
                        lastY = ev.getY();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void release() {
        if (state == STATE_RELEASE) {
            boolean refresh = offset > 0;
            setState(STATE_BUSY);
            animateTo(refresh ? span() : -span());
            if (listener != null) {
                if (refresh) {
                    listener.onRefresh();
                } else {
                    listener.onLoadmore();
                }
            }
        } else {
            setState(STATE_IDLE);
            animateTo(0);
        }
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            DragHolder holder = offset < 0 ? footer : header;
            if (holder != null) {
                holder.onStateChanged(newState);
            }
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    private void applyOffset() {
        View view = content();
        if (view != null) {
            view.setTranslationY(offset);
        }
        if (headerView != null) {
            headerView.setTranslationY(offset - span());
        }
        if (footerView != null) {
            footerView.setTranslationY(offset + span());
        }
    }
}
