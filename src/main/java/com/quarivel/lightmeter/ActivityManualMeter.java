package com.quarivel.lightmeter;

import android.os.Bundle;

/**
 * Stand-alone screen for the manual meter; back returns its EV as the extra "ev"
 */
public class ActivityManualMeter extends ActivityLightMeter {

	private FragmentManualMeter fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			fragment = new FragmentManualMeter();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} else {
			fragment = (FragmentManualMeter) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public FragmentLightMeter getFragment() {
		return fragment;
	}

	/**
	 * The light meter screen with the manual meter
	 */
	public static class FragmentManualMeter extends FragmentLightMeter {

		FragmentMeter fragmentMeter;

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			METER = "Manual";
			if (fragmentMeter == null) {
				fragmentMeter = new FragmentMeterManual();
				fragmentMeter.setCallback(defaultCallback);
			}
			setMeter(fragmentMeter);
		}
	}
}
