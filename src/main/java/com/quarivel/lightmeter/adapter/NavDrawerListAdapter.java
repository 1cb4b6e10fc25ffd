/*
 * Binds NavDrawerItems to rows of a chosen layout, filling only each row's icon and title. The
 * public constructor uses the drawer row layout, and subclasses such as HomeViewAdapter pass their
 * own, which must hold the same two view ids. Item ids are simply positions.
 */
package com.quarivel.lightmeter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivel.lightmeter.model.NavDrawerItem;

import java.util.ArrayList;

import lightmeter.hardware.lightsensor.R;

/**
 * Rows of the navigation drawer: each shows a NavDrawerItem's icon and title. The click itself is
 * handled by the ListView's item click listener, which reads the item's action.
 */
public class NavDrawerListAdapter extends BaseAdapter {

	/**
	 * This is protected so subclasses can reach it; HomeViewAdapter casts it to ActivityMain.
	 */
	protected Context context;
	private ArrayList<NavDrawerItem> navDrawerItems;
	private int layout;

	public NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems){
		this(context, navDrawerItems, R.layout.item_drawer_list);
	}

	/**
	 * @param layout the row layout, holding an ImageView icon and a TextView nav_item_title
	 */
	protected NavDrawerListAdapter(Context context, ArrayList<NavDrawerItem> navDrawerItems, int layout){
		this.context = context;
		this.navDrawerItems = navDrawerItems;
		this.layout = layout;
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
		// A given view is reused as it is, because a single view type means every recycled row
		// already has this layout.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(layout, parent, false);
		}

		ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
		TextView txtTitle = (TextView) convertView.findViewById(R.id.nav_item_title);

		NavDrawerItem item = getItem(position);
		// Both the icon and the title are set on every bind, so a recycled row never keeps the
		// previous item's values.
		imgIcon.setImageResource(item.getIcon());
		txtTitle.setText(item.getTitle());

		return convertView;
	}

}
