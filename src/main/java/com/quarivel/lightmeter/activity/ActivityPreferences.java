/*
 * Hosts FragmentPreferences in the shared fragment frame, creating it only on a fresh start and
 * passing the intent extras as its arguments.
 */
package com.quarivel.lightmeter.activity;

import android.os.Bundle;

import com.quarivel.lightmeter.ActivityMain;
import com.quarivel.lightmeter.FragmentPreferences;

import lightmeter.hardware.lightsensor.R;

public class ActivityPreferences extends ActivityMain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			FragmentPreferences details = new FragmentPreferences();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_frame, details).commit();
		}
	}

}
