/*
 * Adds spacing around items and optionally fills it with a color. getItemOffsets reserves the
 * space, either half of it on every side or grid-aware gaps between items only. onDraw, when a
 * color was given, paints the band between each child's decorated bounds and its own edges.
 */
package com.app.adapter.recycler;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 条目间距: type 0 每个条目四周各留 space/2, type 1 只在条目之间留 space(网格各列等宽);
 * color 为 -1 时间距透明, 否则用该颜色填充
 */
public class RecyclerSpace extends RecyclerView.ItemDecoration {

    /**
     * -1 is also the int of opaque white (Color.WHITE), so white passed as the color means no
     * fill.
     */
    public static final int NO_COLOR = -1;

    private final int mSpace;
    private final int mType;
    private final Paint mPaint;

    public RecyclerSpace(int space, int color) {
        this(space, color, 0);
    }

    /**
     * @param space 间距, px
     */
    public RecyclerSpace(int space, int color, int type) {
        mSpace = space;
        mType = type;
        if (color == NO_COLOR) {
            // A null paint marks transparent spacing, and onDraw returns at once.
            mPaint = null;
        } else {
            mPaint = new Paint();
            mPaint.setColor(color);
            mPaint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mType != 1) {
            // Integer halving: a space of 5 gives 2 per side, so neighbours end up 4 apart and
            // edge items sit 2 from the RecyclerView edge.
            int half = mSpace / 2;
            outRect.set(half, half, half, half);
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no adapter position and keeps empty offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // Any layout other than GridLayoutManager counts as one column, which gives left and right
        // 0 so only the top gap applies.
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        int column = position % spanCount;
        // Every column's left plus right equals space × (spanCount − 1) / spanCount, so all
        // columns shrink equally. With a space of 30 and 3 columns, column 0 gets 0/20, column 1
        // gets 10/10 and column 2 gets 20/0, leaving 30 between neighbours. The column comes from
        // position % spanCount, so each item is taken as one span.
        outRect.left = column * mSpace / spanCount;
        outRect.right = mSpace - (column + 1) * mSpace / spanCount;
        // The first row gets no top gap; every later row gets the full space above it.
        outRect.top = position >= spanCount ? mSpace : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int left = manager.getDecoratedLeft(child);
            int top = manager.getDecoratedTop(child);
            int right = manager.getDecoratedRight(child);
            int bottom = manager.getDecoratedBottom(child);
            // Four rectangles cover the top, bottom, left and right bands; the side bands run only
            // the child's height, so the corners are painted once.
            c.drawRect(left, top, right, child.getTop(), mPaint);
            c.drawRect(left, child.getBottom(), right, bottom, mPaint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), mPaint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), mPaint);
        }
    }
}
