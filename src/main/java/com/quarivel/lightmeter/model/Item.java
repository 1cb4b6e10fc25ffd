/*
 * Base for list rows that pair display text with a button callback. Subclasses differ only by
 * type, which CustomValueAdapter tests to pick the layout.
 */
package com.quarivel.lightmeter.model;

/**
 * One row of the custom values list: a text and the callback its button calls.
 */
public abstract class Item {

	/**
	 * Called when the row's button (add on a header, delete on a value) is clicked
	 */
	public interface ListViewItemCallback {
		void clickButton();
	}

	private String text;
	private ListViewItemCallback callback;

	public Item(String text, ListViewItemCallback callback) {
		this.text = text;
		this.callback = callback;
	}

	public String getText() {
		return text;
	}

	public ListViewItemCallback getCallback() {
		return callback;
	}
}
