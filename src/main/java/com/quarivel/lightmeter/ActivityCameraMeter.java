/*
 * Puts the camera meter on a screen of its own. Its fragment names itself "Camera" and shows a
 * FragmentMeterCamera that reports EVs through defaultCallback.
 */
package com.quarivel.lightmeter;

import android.os.Bundle;

/**
 * Stand-alone screen for the camera meter; back returns its EV as the extra "ev"
 */
public class ActivityCameraMeter extends ActivityLightMeter {

	@Override
	protected FragmentLightMeter newFragment() {
		return new FragmentCameraMeter();
	}

	/**
	 * The light meter screen with the camera meter
	 */
	public static class FragmentCameraMeter extends FragmentLightMeter {

		FragmentMeter fragmentMeter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			// This overrides the "Sensor" that onCreateView set, because onCreateView ran before
			// this.
			METER = "Camera";
			// The meter is made once per fragment instance and reused afterwards.
			if (fragmentMeter == null) {
				fragmentMeter = new FragmentMeterCamera();
				fragmentMeter.setCallback(defaultCallback);
			}
			setMeter(fragmentMeter);
		}
	}
}
