/*
 * Draws lines only between items, solid or dashed, in a list or a grid. drawsRight and drawsBottom
 * decide from the mode, span count and total item count whether an item has a neighbour to its
 * right or below. getItemOffsets reserves mThickness there, and onDraw strokes lines centred in
 * that space, collecting them into one Path that is drawn once.
 */
package com.app.adapter.recycler;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目之间的分割线(可为虚线): 0 行与行之间的横线, 1 列与列之间的竖线, 2 网格(横线和竖线)
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {

    public static final int MODE_HORIZONTAL = 0;
    public static final int MODE_VERTICAL = 1;
    public static final int MODE_GRID = 2;

    private final int mMode;
    private final int mThickness;
    private final Paint mPaint;

    /**
     * @param mode      MODE_HORIZONTAL, MODE_VERTICAL 或 MODE_GRID
     * @param color     线的颜色
     * @param thickness 线宽, px
     * @param dashWidth 虚线每段长度, px; 0 为实线
     * @param dashGap   虚线间隔, px
     */
    public RecyclerViewItemDecoration(int mode, int color, int thickness, int dashWidth, int dashGap) {
        mMode = mode;
        mThickness = thickness;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        // A stroke as wide as the thickness, centred half a thickness into the gap, fills the
        // reserved space exactly.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(thickness);
        if (dashWidth > 0) {
            // Dashes are dashWidth on and dashGap off, starting at phase 0; a dashWidth of 0 or
            // less leaves the line solid.
            mPaint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Uses the total item count, not just the attached children, so the last item and the last
        // row can be recognised.
        int count = state.getItemCount();
        int right = drawsRight(parent, position, count) ? mThickness : 0;
        int bottom = drawsBottom(parent, position, count) ? mThickness : 0;
        outRect.set(0, 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = state.getItemCount();
        Path path = new Path();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            boolean right = drawsRight(parent, position, count);
            if (drawsBottom(parent, position, count)) {
                float y = child.getBottom() + params.bottomMargin + mThickness / 2f;
                // When a vertical line follows, the horizontal line runs mThickness further to
                // fill the grid crossing under it.
                float end = child.getRight() + params.rightMargin + (right ? mThickness : 0);
                path.moveTo(child.getLeft() - params.leftMargin, y);
                path.lineTo(end, y);
            }
            if (right) {
                float x = child.getRight() + params.rightMargin + mThickness / 2f;
                path.moveTo(x, child.getTop() - params.topMargin);
                // The vertical line covers the child's height plus its margins; the crossing at
                // its lower end comes from the horizontal line above.
                path.lineTo(x, child.getBottom() + params.bottomMargin);
            }
        }
        c.drawPath(path, mPaint);
    }

    private boolean drawsRight(RecyclerView parent, int position, int count) {
        // Horizontal mode has no vertical lines.
        if (mMode == MODE_HORIZONTAL) {
            return false;
        }
        int spanCount = getSpanCount(parent);
        if (spanCount > 1) {
            // In a grid, items ending a row and the last item get no right line. With 3 columns
            // and 7 items, positions 2 and 5 end rows and 6 is last, so only 0, 1, 3 and 4 get
            // one.
            return (position + 1) % spanCount != 0 && position != count - 1;
        }
        // With one span, every item except the last gets a line.
        return position != count - 1;
    }

    private boolean drawsBottom(RecyclerView parent, int position, int count) {
        if (mMode == MODE_VERTICAL) {
            return false;
        }
        int spanCount = getSpanCount(parent);
        // lastRowStart is the first position of the final row, full or partial. With 7 items in 3
        // columns it is 7 − (6 % 3 + 1) = 6, so positions 0–5 get a bottom line; 6 items give 6 −
        // 3 = 3; with one span it is count − 1.
        int lastRowStart = count - ((count - 1) % spanCount + 1);
        return position < lastRowStart;
    }

    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any layout manager other than GridLayoutManager counts as a single span.
        return manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
    }
}
