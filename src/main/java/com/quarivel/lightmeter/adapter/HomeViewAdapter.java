package com.quarivel.lightmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivel.lightmeter.ActivityMain;
import com.quarivel.lightmeter.model.NavDrawerItem;

import java.util.ArrayList;

import lightmeter.hardware.lightsensor.R;

/**
 * Tiles of the home grid. Tapping a tile asks the hosting ActivityMain to open the tile's action.
 */
public class HomeViewAdapter extends BaseAdapter {

	private ArrayList<NavDrawerItem> navDrawerItems;
	private Context context;

	public HomeViewAdapter(ArrayList<NavDrawerItem> navDrawerItems, Context context){
		this.navDrawerItems = navDrawerItems;
		this.context = context;
	}

	@Override
	public int getCount() {
		return navDrawerItems.size();
	}

	@Override
	public NavDrawerItem getItem(int position) {
		return navDrawerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_list, parent, false);
		}

		final NavDrawerItem item = getItem(position);

		((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
		((TextView) convertView.findViewById(R.id.nav_item_title)).setText(item.getTitle());

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityMain) context).displayView(item.getAction());
			}
		});

		return convertView;
	}

}
