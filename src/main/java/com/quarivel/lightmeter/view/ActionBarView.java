/*
 * Moves the activity's toolbar into a new frame of this class, at the toolbar's own place in its
 * parent, after giving the toolbar's navigation button the id android.R.id.home. The class adds no
 * drawing or layout of its own; only its name and position matter, and it is created only by
 * wrapHomeButton.
 */
package com.quarivel.lightmeter.view;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import lightmeter.hardware.lightsensor.R;

/**
 * The frame that the action bar's toolbar is set in, so that ShowcaseView finds the home button
 * (the tutorial's first step, ActionViewTarget HOME). ShowcaseView 5.4.3 takes the view with the
 * id android.R.id.home as the home button and wants a view whose class name holds "ActionBarView"
 * two or three levels above it; appcompat's toolbar gives its navigation button no id and sits
 * straight in an ActionBarContainer.
 */
public class ActionBarView extends FrameLayout {

	public ActionBarView(Context context) {
		super(context);
	}

	/**
	 * Give the activity's home (navigation) button the id android.R.id.home and set its toolbar in
	 * an ActionBarView, in the toolbar's place. Call once the action bar shows its home button.
	 */
	public static void wrapHomeButton(Activity activity) {
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.action_bar);
		// Only the first ImageButton child gets the id; with none, the toolbar is still wrapped.
		for(int i = 0; i < toolbar.getChildCount(); i++) {
			if(toolbar.getChildAt(i) instanceof ImageButton) {
				toolbar.getChildAt(i).setId(android.R.id.home);
				break;
			}
		}
		ViewGroup container = (ViewGroup) toolbar.getParent();
		int index = container.indexOfChild(toolbar);
		// The toolbar must leave its parent before it can be added to the new frame; the frame
		// goes in at the same index, so siblings keep their order.
		container.removeViewAt(index);
		ActionBarView actionBarView = new ActionBarView(activity);
		actionBarView.addView(toolbar);
		container.addView(actionBarView, index, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
}
