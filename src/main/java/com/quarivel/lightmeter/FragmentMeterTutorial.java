/*
 * Drives the tutorial meter without any sensor: lifting a single finger from the camera overlay
 * moves its point there and shows a random exposure value through setEV.
 */
package com.quarivel.lightmeter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarivel.lightmeter.view.CameraOverlay;

import java.util.Random;

public class FragmentMeterTutorial extends FragmentMeter {

	View rootView;
	String METER;
	Context context;
	Random rand = new Random();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context=getActivity();
		METER="Tutorial";
		rootView = inflater.inflate(R.layout.part_tutorial, container, false);
		//when a single finger is lifted from the overlay, move the point there and show a random EV
		rootView.findViewById(R.id.cameraoverlay).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int p_count = event.getPointerCount();
				// Only a single-finger lift acts, and multi-touch is ignored; returning true
				// consumes every touch event on the overlay.
				if(p_count==1 && event.getAction() == MotionEvent.ACTION_UP){
					((CameraOverlay)v).setPoint((int)event.getX(), (int)event.getY());
					// The random EV is uniform in [0, 16).
					setEV(rand.nextDouble()*16);
				}
				return true;
			}
		});
		return rootView;
	}

	/**
	 * Both methods are empty because readings come only from touches, so there is nothing to start
	 * or stop.
	 */
	@Override
	public void startMeter() {
	}
	@Override
	public void stopMeter() {
	}

}
