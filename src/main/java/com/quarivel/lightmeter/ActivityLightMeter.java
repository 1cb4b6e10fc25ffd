/*
 * Base for activities that host one light meter fragment filling the content area, which each
 * subclass supplies through newFragment. On back press it returns the fragment's current EV to the
 * caller as the "ev" extra with RESULT_OK. If reading that value throws, the activity still
 * finishes without setting the result.
 */
package com.quarivel.lightmeter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public abstract class ActivityLightMeter extends FragmentActivity implements ActivityLightMeterInterface{
	private FragmentLightMeter fragment;

	/**
	 * @return a new light meter screen, with its meter, for this activity to show
	 */
	protected abstract FragmentLightMeter newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			fragment = newFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		} else {
			fragment = (FragmentLightMeter) getSupportFragmentManager().findFragmentById(android.R.id.content);
		}
	}

	@Override
	public FragmentLightMeter getFragment() {
		return fragment;
	}

	@Override
	public void onBackPressed() {

		try{
			double ev = getFragment().getEV();
			Intent data = new Intent();
			data.putExtra("ev", ev);
			setResult(RESULT_OK,data);
		}catch(Exception e){
			e.printStackTrace();
		}

		finish();
	}

}
