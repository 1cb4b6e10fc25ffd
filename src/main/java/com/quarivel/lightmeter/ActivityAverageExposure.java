/*
 * Puts the averaging meter on a screen of its own. ActivityLightMeter gets the screen's fragment
 * from newFragment. That fragment names itself "Average" and shows a FragmentMeterAverage that
 * reports through defaultCallback. Every activity result is passed on to all attached fragments.
 */
package com.quarivel.lightmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Stand-alone screen for the exposure average; back returns its EV as the extra "ev"
 */
public class ActivityAverageExposure extends ActivityLightMeter {

	@Override
	protected FragmentLightMeter newFragment() {
		return new FragmentAverageExposure();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// FragmentMeterAverage starts the meters through this activity, so their results come
		// here; hand them on to every fragment, as ActivityMain does.
		if (getSupportFragmentManager().getFragments() != null) {
			for (Fragment f : getSupportFragmentManager().getFragments()) {
				try {
					// An exception in one fragment is printed and skipped, so the fragments after
					// it still get the result.
					f.onActivityResult(requestCode, resultCode, data);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The light meter screen with the exposure average
	 */
	public static class FragmentAverageExposure extends FragmentLightMeter {

		FragmentMeter fragmentMeter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			METER = "Average";
			// The meter is made once per fragment instance, so a repeated onActivityCreated reuses
			// it rather than adding a second one.
			if (fragmentMeter == null) {
				fragmentMeter = new FragmentMeterAverage();
				fragmentMeter.setCallback(defaultCallback);
			}
			// Runs each time, so the meter goes back into the frame after the view is recreated.
			setMeter(fragmentMeter);
		}
	}
}
