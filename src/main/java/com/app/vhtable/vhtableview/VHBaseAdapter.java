/*
 * Contract a table view relies on for row and column counts, item data, cell and column-title
 * views, and content-row clicks.
 */
package com.app.vhtable.vhtableview;

import android.view.View;
import android.view.ViewGroup;

public interface VHBaseAdapter {

	public int getContentRows();

	public int getContentColumn();

	public Object getItem(int index);

	public View getTableCellView(int row, int column, View convertView,
			ViewGroup parent);

	public View getTitleView(int column, ViewGroup parent);

	public void OnClickContentRowItem(int row, View view);
}
