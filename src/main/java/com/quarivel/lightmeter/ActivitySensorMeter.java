/*
 * Puts the light sensor meter on a screen of its own. Its fragment names itself "Sensor" and shows
 * a FragmentMeterSensor that reports EVs through defaultCallback.
 */
package com.quarivel.lightmeter;

import android.os.Bundle;

/**
 * Stand-alone screen for the light sensor meter; back returns its EV as the extra "ev"
 */
public class ActivitySensorMeter extends ActivityLightMeter {

	@Override
	protected FragmentLightMeter newFragment() {
		return new FragmentSensorMeter();
	}

	/**
	 * The light meter screen with the light sensor meter
	 */
	public static class FragmentSensorMeter extends FragmentLightMeter {

		FragmentMeter fragmentMeter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// This repeats the value onCreateView already set, in the same way the other meter
			// screens do.
			METER = "Sensor";
			// The meter is made once per fragment instance and reused afterwards.
			if (fragmentMeter == null) {
				fragmentMeter = new FragmentMeterSensor();
				fragmentMeter.setCallback(defaultCallback);
			}
			setMeter(fragmentMeter);
		}
	}
}
