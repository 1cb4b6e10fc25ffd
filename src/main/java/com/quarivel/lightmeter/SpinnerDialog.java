/*
 * Shows a window without a title bar, listing strings. The title text lives in the dialog's own
 * layout, and setTitle writes it there. A tap dismisses the dialog first and then reports the
 * tapped position.
 */
package com.quarivel.lightmeter;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A dialog listing a set of choices; picking one closes it and hands its position to the
 * OnMyDialogResult set with setDialogResult.
 */
public class SpinnerDialog extends Dialog {

	private OnMyDialogResult dialogResult;
	private TextView title;

	public SpinnerDialog(Context context, ArrayList<String> items) {
		super(context);
		// This must come before setContentView, because Dialog accepts window features only before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_spinner);

		title = (TextView) findViewById(R.id.spinnerTitle);
		ListView list = (ListView) findViewById(R.id.spinnerList);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				// With no result listener set, a tap only closes the dialog.
				if (dialogResult != null) {
					dialogResult.finish(position);
				}
			}
		});
	}

	@Override
	public void setTitle(CharSequence text) {
		// This replaces Dialog's title handling, since the window has no title bar to show one.
		title.setText(text);
	}

	/**
	 * @param dialogResult told the position of the item picked
	 */
	public void setDialogResult(OnMyDialogResult dialogResult) {
		this.dialogResult = dialogResult;
	}

	public interface OnMyDialogResult {
		void finish(int position);
	}
}
