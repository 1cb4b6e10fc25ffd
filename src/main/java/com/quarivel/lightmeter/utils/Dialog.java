/*
 * Builds and shows AlertDialogs on the given context: showMessage gives a one-button notice, which
 * notCompatible uses with texts from resources, and SpinnerSelect gives a single-choice list whose
 * pick reaches SetValueCallback as a position.
 */
package com.quarivel.lightmeter.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

import lightmeter.hardware.lightsensor.R;

/**
 * Common dialogs
 */
public class Dialog {

	/**
	 * Tell the user that this device can't use the meter
	 */
	public static void notCompatible(Context context) {
		showMessage(context, context.getString(R.string.dialog_error), context.getString(R.string.dialog_error_not_compatible));
	}

	/**
	 * Show a message with an OK button
	 *
	 * @param title the title, or null for none
	 * @param message the message
	 */
	public static void showMessage(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		// A null listener still closes the dialog when OK is pressed.
		builder.setPositiveButton(context.getString(android.R.string.ok), null);
		builder.show();
	}

	/**
	 * Let the user pick one of a list of items
	 *
	 * @param title the title of the dialog
	 * @param items the items to choose from
	 * @param selected position of the item shown as chosen
	 * @param callback told the position picked
	 */
	public static void SpinnerSelect(Context context, String title, ArrayList<String> items, int selected, final SetValueCallback callback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// A selected of -1 shows no item as chosen; the array keeps the list's order, so which
		// indexes the caller's list directly.
		builder.setSingleChoiceItems(items.toArray(new String[items.size()]), selected, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismissed before the callback, so the list closes whatever the callback does,
				// even if it throws.
				dialog.dismiss();
				callback.setValue(which);
			}
		});
		// Cancel only closes the dialog; the callback is not called.
		builder.setNegativeButton(context.getString(android.R.string.cancel), null);
		builder.show();
	}

	/**
	 * Receives the position picked in SpinnerSelect
	 */
	public interface SetValueCallback {
		public void setValue(int position);
	}
}
