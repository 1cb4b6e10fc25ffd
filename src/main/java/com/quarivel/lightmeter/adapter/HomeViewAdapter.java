/*
 * Reuses NavDrawerListAdapter's icon and title binding with the grid tile layout, and adds a click
 * on the whole tile that calls ActivityMain.displayView with the item's action. The context must
 * be an ActivityMain, because the click handler casts it.
 */
package com.quarivel.lightmeter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.quarivel.lightmeter.ActivityMain;
import com.quarivel.lightmeter.model.NavDrawerItem;

import java.util.ArrayList;

import lightmeter.hardware.lightsensor.R;

/**
 * Tiles of the home grid. Tapping a tile asks the hosting ActivityMain to open the tile's action.
 */
public class HomeViewAdapter extends NavDrawerListAdapter {

	public HomeViewAdapter(ArrayList<NavDrawerItem> navDrawerItems, Context context){
		super(context, navDrawerItems, R.layout.item_grid_list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);

		final NavDrawerItem item = getItem(position);
		// The listener is set again on each bind, so a recycled tile opens its current item's
		// action.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityMain) context).displayView(item.getAction());
			}
		});

		return convertView;
	}

}
