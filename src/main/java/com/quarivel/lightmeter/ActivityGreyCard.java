/*
 * Shows a fixed layout as a screen of its own, with no logic beyond inflating it. The fragment
 * gets the launching intent's extras as its arguments.
 */
package com.quarivel.lightmeter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * An 18% grey surface to meter against
 */
public class ActivityGreyCard extends ActivityMain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs only on a fresh start, because after a restore the FragmentManager brings the
		// fragment back itself.
		if (savedInstanceState == null) {
			FragmentGreyCard details = new FragmentGreyCard();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_frame, details).commit();
		}
	}

	public static class FragmentGreyCard extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_grey_card, container, false);
		}
	}
}
