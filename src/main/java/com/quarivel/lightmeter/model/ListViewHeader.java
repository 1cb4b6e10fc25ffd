/*
 * Its type alone marks a row as a header to CustomValueAdapter.
 */
package com.quarivel.lightmeter.model;

/**
 * Header row of the custom values list; its button adds a value to the list below it.
 */
public class ListViewHeader extends Item {

	public ListViewHeader(String title, ListViewItemCallback callback) {
		super(title, callback);
	}
}
