/*
 * Shows FragmentLightMeter and, on back, returns its current EV reading to the caller as the "ev"
 * result extra before closing.
 */
package com.quarivel.lightmeter.activity;

import android.content.Intent;
import android.os.Bundle;

import com.quarivel.lightmeter.ActivityMain;
import com.quarivel.lightmeter.FragmentLightMeter;

import lightmeter.hardware.lightsensor.R;

public class ActivityLightMeter extends ActivityMain{

	private FragmentLightMeter details;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On a fresh start the fragment is created under the LIGHTMETER tag, which is the tag the
		// else branch looks up after recreation.
		if(savedInstanceState==null){
			details = new FragmentLightMeter();
			details.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(R.id.fragment_frame, details, "LIGHTMETER").commit();
		}else{
			// Found by its tag, since a screen opened from the drawer may stand over it
			details = (FragmentLightMeter) getSupportFragmentManager().findFragmentByTag("LIGHTMETER");
		}
	}
	@Override
	public void onBackPressed(){

		// If reading the EV throws, for example when details is null because no tagged fragment
		// was found, the error is logged, no result is set and the activity still closes.
		try {
			double ev = details.getEV();
			Intent data = new Intent();
			data.putExtra("ev", ev);
			setResult(RESULT_OK, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		finish();
	}

}
