/*
 * Shows a live exposure value from the device's light sensor. init picks a sensor, wires the
 * toggle and starts the meter. startMeter either registers this view as a SensorEventListener or,
 * when only the device-specific reading exists, starts a background task that polls it. Both paths
 * end in valueChanged, which can keep only the peak reading and converts lux to EV. The running
 * flag is shared between stopMeter on the UI thread and the polling loop.
 */
package com.quarivel.lightmeter.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.quarivel.lightmeter.DeviceSpecific;
import com.quarivel.lightmeter.LightMeterTools;
import com.quarivel.lightmeter.model.EV;
import com.quarivel.lightmeter.utils.Dialog;

import java.util.ArrayList;
import java.util.List;

import lightmeter.hardware.lightsensor.R;

public class MeterSensorView extends MeterView implements SensorEventListener {

	/**
	 * Volatile so the polling thread sees stopMeter's write; startDeviceSpecific sets it back to
	 * true before each new task.
	 */
	volatile Boolean running = true;
	SensorManager sm;
	Sensor lightSensor;
	ToggleButton toggleButton;
	View rootView;
	CheckXperia cx;
	
	DeviceSpecific ds;
	boolean deviceSpecific;
	
	/**
	 * Peak-hold mode, read once in init from the maxsensorreading preference.
	 */
	boolean getMax;
	float maxValue = 0;
	
	public MeterSensorView(Context context) {
		super(context);
		
		init();
	}
	
	private void init(){
		rootView = LayoutInflater.from(getContext()).inflate(R.layout.part_sensor_button, this);
		getMax = prefs.getBoolean("maxsensorreading", false);
		toggleButton = (ToggleButton) rootView.findViewById(R.id.lockedView);
		sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> lightSensors = sm.getSensorList(Sensor.TYPE_LIGHT);
		List<Sensor> proximitySensors = sm.getSensorList(Sensor.TYPE_PROXIMITY);
		List<Sensor> combine = new ArrayList<Sensor>();
		combine.addAll(lightSensors);
		combine.addAll(proximitySensors);

		if (lightSensors.size() > 0) {
			lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
			// Starts from the default light sensor and switches to any light or proximity sensor
			// that reports a larger maximum range, so the widest range wins and ties keep the
			// earlier choice.
			for (Sensor s : combine) {
				if(s.getMaximumRange() > lightSensor.getMaximumRange()){
					lightSensor=s;
				}
			}
		} else if ((ds = new DeviceSpecific()).xperiaLightSensor() != null) {
			// Reached only when there is no TYPE_LIGHT sensor and the device-specific reading is
			// non-null. In that case lightSensor stays null, and startMeter below starts polling.
			deviceSpecific=true;
		} else {
			Dialog.notCompatible(getContext());
		}
		
		if (!LightMeterTools.isPaid() && !LightMeterTools.checkTrial()) {
			LightMeterTools.trialExpired(getContext());
		}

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
	
	@Override
	public void stopMeter() {
		running=false;
		sm.unregisterListener(this, lightSensor);
		toggleButton.setChecked(false);
	}

	@Override
	public void startMeter() {
		toggleButton.setChecked(true);
		if(getMax){
			maxValue = 0;
		}
		if(deviceSpecific){
			startDeviceSpecific();
		}else{
			// Parsed as a SensorManager delay code, where the default 1 is SENSOR_DELAY_GAME; a
			// non-numeric value makes parseInt throw.
			String mDelay = prefs.getString("sensordelay", "1");
			sm.registerListener(this, lightSensor, Integer.parseInt(mDelay));
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		valueChanged(event.values[0]);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	public void startDeviceSpecific(){
		running=true;
		cx = new CheckXperia();
		cx.execute((String)null);
	}
	
	public void valueChanged(float value){
		// In peak-hold mode a reading below the stored maximum is dropped: with a maximum of 200
		// lux, 150 is ignored, while 300 is shown and becomes the new maximum.
		if(getMax){
			if(value<maxValue){
				return;
			}
			maxValue = value;
		}
		setEV(EV.luxToEV(value));
	}
	
	/**
	 * Xperia specific sensor access
	 */
	private class CheckXperia extends AsyncTask<String, Float, String> {
		@Override
		protected String doInBackground(String... params) {
			// Polls about every 200 ms until stopMeter clears running. Null readings are skipped,
			// and an interrupt only cuts that sleep short.
			while(running){
				try {
					Float progress = ds.xperiaLightSensor();
					if(progress!=null){
						publishProgress(progress);
					}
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
			valueChanged(progress[0]);
		}
	}

}
