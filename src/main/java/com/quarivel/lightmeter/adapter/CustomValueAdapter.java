/*
 * Backs a list with two row types. An Item that is a ListViewHeader gets the header layout with an
 * add button, and any other Item gets the value layout with a delete button. Each button runs its
 * Item's own callback, so adding and deleting are handled by whoever builds the items.
 */
package com.quarivel.lightmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarivel.lightmeter.model.Item;
import com.quarivel.lightmeter.model.ListViewHeader;

import java.util.ArrayList;

import lightmeter.hardware.lightsensor.R;

/**
 * Custom values list: header rows with an add button, value rows with a delete button.
 * Each button calls its item's callback.
 */
public class CustomValueAdapter extends BaseAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_VALUE = 1;

	private ArrayList<Item> items;
	private Context context;

	public CustomValueAdapter(ArrayList<Item> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// This must match the two layouts, so a recycled view is only handed back to a row of its
		// own type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position) instanceof ListViewHeader ? TYPE_HEADER : TYPE_VALUE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = items.get(position);
		boolean header = getItemViewType(position) == TYPE_HEADER;

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflation happens only for a new view. A recycled view already has the matching
			// layout, because rows are recycled by getItemViewType.
			convertView = inflater.inflate(header ? R.layout.item_custom_header : R.layout.item_custom_value, parent, false);
		}

		((TextView) convertView.findViewById(R.id.text)).setText(item.getText());
		// The listener is set on every bind and replaces the one from the row this view showed
		// before, so a recycled view calls the current item's callback.
		convertView.findViewById(header ? R.id.add : R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.getCallback().clickButton();
			}
		});

		return convertView;
	}
}
