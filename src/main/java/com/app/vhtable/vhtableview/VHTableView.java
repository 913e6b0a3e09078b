package com.app.vhtable.vhtableview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Table filled from a VHBaseAdapter: a title row from getTitleView and one row per content row
 * from getTableCellView, column 0 of every row included. Column 0 stays in place while the other
 * columns scroll sideways, and the title row stays in place while the rows scroll up and down; the
 * title row and the rows scroll sideways together. Every column is as wide as its widest view and
 * every row as tall as its tallest cell.
 */
public class VHTableView extends LinearLayout {

	private VHBaseAdapter adapter;
	private final int gap;

	public VHTableView(Context context) {
		this(context, null);
	}

	public VHTableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		gap = Math.max(1, (int) getResources().getDisplayMetrics().density);
	}

	/**
	 * Builds the table from the adapter, replacing what it showed before.
	 */
	public void setAdapter(VHBaseAdapter adapter) {
		this.adapter = adapter;
		removeAllViews();
		if (adapter == null) {
			return;
		}
		int rows = adapter.getContentRows();
		int columns = adapter.getContentColumn();
		if (columns <= 0) {
			return;
		}

		// Title row: the corner title, then the scrolling titles.
		LinearLayout titleRow = new LinearLayout(getContext());
		titleRow.setOrientation(HORIZONTAL);
		LinearLayout corner = horizontalRow();
		LinearLayout titleCells = horizontalRow();
		SyncScrollView titleScroll = new SyncScrollView(getContext());
		titleScroll.addView(titleCells);
		titleRow.addView(corner);
		titleRow.addView(titleScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

		// Body: column 0 beside the scrolling other columns, all inside one vertical scroll.
		LinearLayout firstColumn = new LinearLayout(getContext());
		firstColumn.setOrientation(VERTICAL);
		LinearLayout bodyRows = new LinearLayout(getContext());
		bodyRows.setOrientation(VERTICAL);
		SyncScrollView bodyScroll = new SyncScrollView(getContext());
		bodyScroll.addView(bodyRows);
		LinearLayout body = new LinearLayout(getContext());
		body.setOrientation(HORIZONTAL);
		body.addView(firstColumn);
		body.addView(bodyScroll, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		ScrollView verticalScroll = new ScrollView(getContext());
		verticalScroll.addView(body);

		titleScroll.partner = bodyScroll;
		bodyScroll.partner = titleScroll;

		View[] titles = new View[columns];
		for (int c = 0; c < columns; c++) {
			titles[c] = adapter.getTitleView(c, c == 0 ? corner : titleCells);
		}
		View[][] cells = new View[rows][columns];
		LinearLayout[] rowLayouts = new LinearLayout[rows];
		for (int r = 0; r < rows; r++) {
			rowLayouts[r] = horizontalRow();
			for (int c = 0; c < columns; c++) {
				cells[r][c] = adapter.getTableCellView(r, c, null, c == 0 ? firstColumn : rowLayouts[r]);
			}
		}

		// Sizes: each column as wide as its widest view, each row as tall as its tallest cell.
		int[] widths = new int[columns];
		int titleHeight = 0;
		int[] heights = new int[rows];
		for (int c = 0; c < columns; c++) {
			widths[c] = measureWidth(titles[c]);
			titleHeight = Math.max(titleHeight, titles[c].getMeasuredHeight());
			for (int r = 0; r < rows; r++) {
				widths[c] = Math.max(widths[c], measureWidth(cells[r][c]));
				heights[r] = Math.max(heights[r], cells[r][c].getMeasuredHeight());
			}
		}

		for (int c = 0; c < columns; c++) {
			(c == 0 ? corner : titleCells).addView(titles[c], cellParams(widths[c], titleHeight));
		}
		for (int r = 0; r < rows; r++) {
			final int row = r;
			firstColumn.addView(cells[r][0], cellParams(widths[0], heights[r]));
			for (int c = 1; c < columns; c++) {
				rowLayouts[r].addView(cells[r][c], cellParams(widths[c], heights[r]));
			}
			bodyRows.addView(rowLayouts[r]);
			rowLayouts[r].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					VHTableView.this.adapter.OnClickContentRowItem(row, v);
				}
			});
		}

		addView(titleRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(verticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
	}

	private LinearLayout horizontalRow() {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(HORIZONTAL);
		return row;
	}

	private int measureWidth(View view) {
		int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		view.measure(spec, spec);
		return view.getMeasuredWidth();
	}

	private LayoutParams cellParams(int width, int height) {
		LayoutParams params = new LayoutParams(width, height);
		params.setMargins(gap, gap, gap, gap);
		return params;
	}

	/**
	 * Sideways scroll that its partner follows.
	 */
	private static class SyncScrollView extends HorizontalScrollView {

		SyncScrollView partner;
		private boolean syncing;

		SyncScrollView(Context context) {
			super(context);
			setHorizontalScrollBarEnabled(false);
		}

		@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
			super.onScrollChanged(l, t, oldl, oldt);
			if (partner != null && !syncing) {
				partner.syncing = true;
				partner.scrollTo(l, 0);
				partner.syncing = false;
			}
		}
	}
}
