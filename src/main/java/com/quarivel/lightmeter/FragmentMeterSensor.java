/*
 * Shows exposure readings from a light sensor. On activity creation it picks the sensor with the
 * widest range among the light and proximity sensors. When no light sensor is listed, it falls
 * back to DeviceSpecific, which a background CheckXperia task polls. Either source feeds
 * valueChanged, which can keep only the peak reading and converts lux to EV through setEV. The
 * running flag is shared with the polling thread, and stopMeter clears it and unregisters the
 * listener; onPause and onStop both call stopMeter.
 */
package com.quarivel.lightmeter;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quarivel.lightmeter.utils.Dialog;

import java.util.ArrayList;
import java.util.List;

public class FragmentMeterSensor extends FragmentMeter implements SensorEventListener {

	View rootView;
	SensorManager sm;
	Sensor lightSensor;
	ToggleButton toggleButton;

	/**
	 * Written on the UI thread and read by the polling thread, hence volatile; clearing it ends
	 * the CheckXperia loop.
	 */
	volatile Boolean running = true;
	String METER;
	boolean deviceSpecific;
	DeviceSpecific ds;
	CheckXperia cx;
	boolean getMax;
	/**
	 * Highest reading since the last startMeter while getMax is set; 0 means no reading has been
	 * seen yet.
	 */
	float maxValue=0;
	Context context;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		context=getActivity();
		METER="Sensor";
		rootView = inflater.inflate(R.layout.part_sensor_button, container, false);
		return rootView;
	}
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getMax = prefs.getBoolean("maxsensorreading", false);

		toggleButton=(ToggleButton) rootView.findViewById(R.id.lockedView);

		sm= (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

		// Light and proximity sensors are both candidates when a light sensor exists
		List<Sensor> lightSensors=sm.getSensorList(Sensor.TYPE_LIGHT);
		List<Sensor> proximitySensors=sm.getSensorList(Sensor.TYPE_PROXIMITY);

		List<Sensor> combine =new ArrayList<Sensor>();
		combine.addAll(lightSensors);
		combine.addAll(proximitySensors);

		if(lightSensors.size()>0){
			//get the default light sensor
			lightSensor=sm.getDefaultSensor(Sensor.TYPE_LIGHT);
			//look for sensors with a larger range
			for(Sensor sensor: combine){
				// Strictly greater, so on a tie the default sensor is kept; e.g. a default range
				// of 10000 and another sensor at 30000 selects the other sensor.
				if(sensor.getMaximumRange()> lightSensor.getMaximumRange()){
					lightSensor=sensor;
				}
			}
		}else{
			// With no light sensor, lightSensor stays null and deviceSpecific sends startMeter
			// down the polling path instead of registerListener.
			ds=new DeviceSpecific();
			if(ds.xperiaLightSensor()!=null){
				deviceSpecific=true;
				startDeviceSpecific();
			}else{
				Dialog.notCompatible(context);
			}
		}
		// Without a paid licence or a valid trial, the toggle gets no listener and the meter is
		// never started.
		if(!LightMeterTools.isPaid() && !LightMeterTools.checkTrial())
			LightMeterTools.trialExpired(context);
		else{
			toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					editor.commit();
					toggleMeter();
				}
			});
			toggleButton.setChecked(true);
			startMeter();
		}
	}

	@Override
	public void stopMeter(){
		running=false;
		sm.unregisterListener(this, lightSensor);
		toggleButton.setChecked(false);
	}

	@Override
	public void startMeter(){
		toggleButton.setChecked(true);
		if(getMax)
			//start tracking max values
			maxValue=0;
		
		if(deviceSpecific){
			//start device specific code if necessary
			startDeviceSpecific();
		}else{	
			// The preference is stored as a string and must parse as an int or parseInt throws;
			// the default "1" equals SensorManager.SENSOR_DELAY_GAME.
			String mDelay=prefs.getString("sensordelay", "1");
			sm.registerListener(this,lightSensor, Integer.parseInt(mDelay));
		}
	}

	@Override
	public void onPause(){
		stopMeter();
		super.onPause();
	}

	@Override
	public void onStop(){
		stopMeter();
		super.onStop();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		valueChanged(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void startDeviceSpecific(){
		// Set before the task starts, since stopMeter may have cleared it and the loop tests it
		// before the first poll.
		running = true;
		cx=new CheckXperia();
		cx.execute((String)null);

	}

	// Polls the device specific light sensor every 200 ms while running
	private class CheckXperia extends AsyncTask<String, Float, String> {
		@Override
		protected String doInBackground(String... params) {
			// Null readings publish nothing; an interrupt is only logged, and polling continues as
			// long as running holds.
			while(running){
				try {
					Float progress=ds.xperiaLightSensor();
					if(progress!=null)
						publishProgress(progress);
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Float... progress) {
			System.out.println(progress[0]);
			valueChanged( progress[0]);
		}
	}

	public void valueChanged(float f){	
		//when tracking the maximum, ignore readings below it
		if(getMax){
			// Equal readings pass; e.g. readings 5, 3, 8 update the EV for 5 and 8 only.
			if(f<maxValue) return;
			maxValue=f;
		}
		// EV = log2(lux / 2.5); e.g. 10 lux gives log2(4) = 2 EV and 2.5 lux gives 0 EV, while a
		// reading of 0 yields negative infinity.
		setEV(Math.log(f/2.5)/Math.log(2));//converts to EVs (base 2), base e math to base 2 math using Log util functions
	}
}
