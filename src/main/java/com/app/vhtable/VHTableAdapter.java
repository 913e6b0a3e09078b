/*
 * Feeds a two-axis booking grid in which titleData supplies one header per column and dataList
 * supplies the rows. Column 0 of each row holds the time label, and the other columns are bookable
 * slots. Each slot's FieldPrice.status drives both its background and how a tap acts: tapping a
 * free slot (0) selects it (2), tapping a selected slot frees it, and unavailable slots (1) ignore
 * taps. Selections are kept both in the status field and in selectedFields, capped at four, and
 * the listener receives that same list after each change.
 */
package com.app.vhtable;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.application.QXApplication;
import com.app.utils.CommonUtil;
import com.app.utils.PromptManager;
import com.app.vhtable.vhtableview.VHBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import phone.qyg.com.qyg.R;
import phone.qyg.com.qyg.model.FieldPlace;
import phone.qyg.com.qyg.model.FieldPrice;

public class VHTableAdapter implements VHBaseAdapter
{
	private Context context;
	private ArrayList<ArrayList<FieldPrice>> dataList;
	private ArrayList<FieldPlace> titleData;
	private OnVHTabletemOnClickUpdate onVHTabletemOnClickUpdate;
	/**
	 * Live list of selected slots shared with the listener; selections survive rebinding because
	 * the status is also stored on each FieldPrice.
	 */
	private List<FieldPrice> selectedFields;

	public VHTableAdapter(Context context, ArrayList<FieldPlace> titleData, ArrayList<ArrayList<FieldPrice>> dataList, OnVHTabletemOnClickUpdate onVHTabletemOnClickUpdate)
	{
		this.context = context;
		this.titleData = titleData;
		this.dataList = dataList;
		this.onVHTabletemOnClickUpdate = onVHTabletemOnClickUpdate;
		selectedFields = new ArrayList<FieldPrice>(4);  // 目前最多4个场地
	}

	@Override
	public int getContentRows()
	{
		// Every row list must hold at least getContentColumn() entries, since cells are looked up
		// by row and then by column.
		return dataList.size();
	}

	@Override
	public int getContentColumn()
	{
		return titleData.size();
	}

	@Override
	public View getTitleView(int columnPosition, ViewGroup parent)
	{

		TextView tv_item = new TextView(context);

		if (columnPosition == 0)
		{
			// The first column gets wider side padding than the others.
			tv_item.setPadding(
					CommonUtil.dip2px(QXApplication.getContext(), 20),
					CommonUtil.dip2px(QXApplication.getContext(), 5),
					CommonUtil.dip2px(QXApplication.getContext(), 20),
					CommonUtil.dip2px(QXApplication.getContext(), 5));
			tv_item.setText("heheh");
		}
		else
		{
			tv_item.setPadding(
					0,
					CommonUtil.dip2px(QXApplication.getContext(), 5),
					0,
					CommonUtil.dip2px(QXApplication.getContext(), 5));
		}
		tv_item.setMinWidth(CommonUtil.dip2px(QXApplication.getContext(), 50));
		FieldPlace field = titleData.get(columnPosition);
		tv_item.setText(CommonUtil.weekAndSmallDate(field.week, field.date));
		tv_item.setTextColor(context.getResources().getColor(R.color.shallow_black));
		tv_item.setGravity(Gravity.CENTER);
		return tv_item;
	}

	@Override
	public View getTableCellView(final int contentRow, final int contentColum, View view, ViewGroup parent)
	{
		if (view == null)
		{
			view = new TextView(context);
		}
		// A recycled view is assumed to be a TextView, as created just above.
		final FieldPrice fieldPrice = dataList.get(contentRow).get(contentColum);
		if (contentColum == 0)
		{
			view.setBackgroundResource(R.color.no_color);
			((TextView) view).setGravity(Gravity.RIGHT | Gravity.CENTER);
			view.setPadding(0, CommonUtil.dip2px(context, 15), CommonUtil.dip2px(context, 10), 0);
			((TextView) view).setText(fieldPrice.time_str);
			((TextView) view).setTextColor(context.getResources().getColor(R.color.shallow_black));
		}
		else
		{

			// status: 0 可预订, 1 不可预订, 2 已选中
			int backColorRes = R.drawable.venue_yes_reserve;
			// Statuses other than 0, 1 and 2 keep the default free-slot background, and status 2
			// keeps the view's current text.
			if (fieldPrice.status == 0)
			{
				((TextView) view).setText("");
				backColorRes = R.drawable.venue_yes_reserve;
			}
			else if (fieldPrice.status == 1)
			{
				((TextView) view).setText("");
				backColorRes = R.drawable.venue_no_reserve;
			}
			else if (fieldPrice.status == 2)
			{
				backColorRes = R.drawable.venue_select_reserve;
			}

			view.setBackgroundResource(backColorRes);
			((TextView) view).setGravity(Gravity.CENTER);
			((TextView) view).setTextColor(QXApplication.getContext().getResources().getColor(R.color.white));
			// These paddings are raw pixels, unlike the dp-converted values used elsewhere.
			view.setPadding(0, 5, 0, 5);
		}

		final View cellView = view;
		// A fresh listener is set on every bind, so a recycled view acts on the FieldPrice of its
		// current position.
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				System.out.println("-----contentRow---->" + contentRow+",contentColum"+contentColum);
				if (contentColum != 0)
				{
					if (fieldPrice.status == 0)
					{
						// Example: with three slots selected, a tap adds a fourth and notifies the
						// listener; the next tap on a free slot only shows the hint toast and
						// changes nothing.
						if (selectedFields.size() >= 4)
						{
							PromptManager.showToast(R.string.current_file_number_hint);
						}
						else
						{
							selectedFields.add(fieldPrice);
							cellView.setBackgroundResource(R.drawable.venue_select_reserve);
							((TextView) cellView).setText(QXApplication.getContext().getString(R.string.reserve_venue));
							fieldPrice.status = 2;
							if (onVHTabletemOnClickUpdate != null)
							{
								onVHTabletemOnClickUpdate.OnClickReserves(selectedFields);
							}

						}
					}
					else if (fieldPrice.status == 2)
					{
						((TextView) cellView).setText("");
						cellView.setBackgroundResource(R.drawable.venue_yes_reserve);
						// Resetting the status keeps the slot shown as free on later binds,
						// matching its removal from selectedFields.
						fieldPrice.status = 0;
						selectedFields.remove(fieldPrice);
						if (onVHTabletemOnClickUpdate != null)
						{
							onVHTabletemOnClickUpdate.OnClickReserves(selectedFields);
						}

					}
				}
			}
		});
		return view;
	}

	@Override
	public Object getItem(int contentRow)
	{
		// Returns the whole row list, not a single cell.
		return dataList.get(contentRow);
	}

	@Override
	public void OnClickContentRowItem(int row, View convertView)
	{

	}


	/**
	 * 场地预订监听
	 */
	public interface OnVHTabletemOnClickUpdate
	{
		void OnClickReserves(List<FieldPrice> selectedFields);
	}

}
