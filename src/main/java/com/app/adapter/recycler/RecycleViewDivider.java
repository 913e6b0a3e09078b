/*
 * Draws a solid line of mDividerHeight pixels after each item. getItemOffsets reserves that space
 * below or to the right of every child, and onDraw paints a rectangle into the same space. The
 * orientation names the line's direction, so HORIZONTAL puts a bar under each item.
 */
package com.app.adapter.recycler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 纯色分割线: HORIZONTAL 在每个条目下方画横线, VERTICAL 在每个条目右侧画竖线
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int mOrientation;
    private final int mDividerHeight;
    private final Paint mPaint;

    /**
     * @param orientation   LinearLayoutManager.HORIZONTAL 或 VERTICAL, 指分割线的方向
     * @param dividerHeight 线宽, px
     * @param dividerColor  线的颜色
     */
    public RecycleViewDivider(Context context, int orientation, int dividerHeight, int dividerColor) {
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            // Any other value is rejected, so the two branches below cover every instance.
            throw new IllegalArgumentException("orientation must be HORIZONTAL or VERTICAL");
        }
        mOrientation = orientation;
        mDividerHeight = dividerHeight;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(dividerColor);
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.HORIZONTAL) {
            // The last item gets the space too, so a line also appears after it.
            outRect.set(0, 0, 0, mDividerHeight);
        } else {
            outRect.set(0, 0, mDividerHeight, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (mOrientation == LinearLayoutManager.HORIZONTAL) {
                // Starting below the child's bottom margin puts the bar into the inset from
                // getItemOffsets, which RecyclerView places outside the margins.
                int top = child.getBottom() + params.bottomMargin;
                // Spans only the child's own width: a child from 0 to 720 with a height of 2 gives
                // a 720 × 2 bar, leaving its side margins uncovered.
                c.drawRect(child.getLeft(), top, child.getRight(), top + mDividerHeight, mPaint);
            } else {
                int left = child.getRight() + params.rightMargin;
                // The vertical case mirrors this, running the child's height just past its right
                // margin.
                c.drawRect(left, child.getTop(), left + mDividerHeight, child.getBottom(), mPaint);
            }
        }
    }
}
