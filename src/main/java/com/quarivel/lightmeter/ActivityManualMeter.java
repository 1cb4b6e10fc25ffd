/*
 * Puts the manual meter on a screen of its own. Its fragment names itself "Manual" and shows a
 * FragmentMeterManual that reports EVs through defaultCallback.
 */
package com.quarivel.lightmeter;

import android.os.Bundle;

/**
 * Stand-alone screen for the manual meter; back returns its EV as the extra "ev"
 */
public class ActivityManualMeter extends ActivityLightMeter {

	@Override
	protected FragmentLightMeter newFragment() {
		return new FragmentManualMeter();
	}

	/**
	 * The light meter screen with the manual meter
	 */
	public static class FragmentManualMeter extends FragmentLightMeter {

		FragmentMeter fragmentMeter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// This overrides the "Sensor" set in onCreateView, which ran earlier.
			METER = "Manual";
			// The meter is made once per fragment instance and reused afterwards.
			if (fragmentMeter == null) {
				fragmentMeter = new FragmentMeterManual();
				fragmentMeter.setCallback(defaultCallback);
			}
			setMeter(fragmentMeter);
		}
	}
}
