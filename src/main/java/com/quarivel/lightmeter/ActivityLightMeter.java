package com.quarivel.lightmeter;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

public abstract class ActivityLightMeter extends FragmentActivity implements ActivityLightMeterInterface{
	@Override
	public void onBackPressed() {

		// If the fragment or its EV throws, back still finishes, with no result set.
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
