/*
 * Holds one menu entry, read by both the drawer adapter and the home grid adapter; nothing changes
 * it after construction.
 */
package com.quarivel.lightmeter.model;

/**
 * One entry of the navigation drawer and of the home grid: its label, its icon and the
 * ActivityMain ACTION constant that ActivityMain.displayView runs when it is tapped.
 */
public class NavDrawerItem {

	private String title;
	/**
	 * A drawable resource id, set directly into the row's ImageView.
	 */
	private int icon;
	/**
	 * Stored unchecked; only ActivityMain.displayView gives it meaning.
	 */
	private int action;

	public NavDrawerItem(String title, int icon, int action){
		this.title = title;
		this.icon = icon;
		this.action = action;
	}

	public String getTitle(){
		return title;
	}

	/**
	 * @return the drawable resource id of the entry's icon
	 */
	public int getIcon(){
		return icon;
	}

	/**
	 * @return one of the ActivityMain ACTION constants
	 */
	public int getAction(){
		return action;
	}
}
