/*
 * CustomValueAdapter gives any non-header Item the value layout.
 */
package com.quarivel.lightmeter.model;

/**
 * Value row of the custom values list; its button deletes the value.
 */
public class ListViewItem extends Item {

	public ListViewItem(String text, ListViewItemCallback callback) {
		super(text, callback);
	}
}
