/*
 * Runs a one-time compatibility check of the light sensor and camera, then shows the outcome in a
 * results dialog. When the layout's SurfaceView reports its size, the camera opens and previews
 * onto it. A call to runTest then shows a progress dialog, checks for a light sensor, and takes
 * one JPEG whose bytes pp judges to set hasCamera. The picture callback and a failed capture both
 * end in alertResponse, which marks the first run done. Pausing, stopping or destroying the
 * activity releases the camera and hides the preview.
 */
package com.quarivel.lightmeter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarivel.lightmeter.model.AtomicByte;

import java.io.IOException;
import java.util.List;

public class ActivityFirstRun extends Activity implements SensorEventListener, SurfaceHolder.Callback{

	SensorManager sm;
	Camera camera;
	PictureParse pp;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	boolean previewing = false;
	AtomicByte ab = new AtomicByte();
	ProgressDialog dialog;
	List<Sensor> lightSensor;

	/**
	 * These outcomes are read by alertResponse. Both start false, so a check that fails or never
	 * finishes reports that part as missing.
	 */
	boolean hasSensor = false;
	boolean hasCamera = false;

	AudioManager mgr;

	Context context;
	Resources r;

	AlertDialog.Builder d;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mgr=(AudioManager)getSystemService(AUDIO_SERVICE);  



	}

	/**
	 * The layout and surface callback are set again on every resume because onPause hides the view
	 * and releases the camera. The camera reopens only once surfaceChanged fires.
	 */
	protected void onResume() {
		setContentView(R.layout.firstrun);
		super.onResume();

		context = this;
		r = getResources();

		surfaceView = (SurfaceView) findViewById(R.id.testCamera);

		doStart();
	}

	private void doStart(){
		surfaceView.setVisibility(View.VISIBLE);
		surfaceHolder = surfaceView.getHolder(); 
		surfaceHolder.addCallback(this); 
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	//shows a progress dialog and starts testing the light sensor and the camera
	public void runTest(View v){
		dialog = ProgressDialog.show(this,r.getString(R.string.dialog_test_sensors), getString(R.string.dialog_loading), true);
		dialog.setCancelable(true);

		testLightSensor();
	}

	/**
	 * Camera.open throws a RuntimeException when the camera is busy or unavailable. That exception
	 * is swallowed here and camera stays null, so the later capture fails and reports no camera.
	 */
	private void loadCamera(){
		try{
			camera = Camera.open();
			pp = new PictureParse();

			if (camera!=null) {
				try {
					camera.setPreviewDisplay(surfaceHolder);
					camera.startPreview();
					previewing=true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}catch(RuntimeException e){
			e.printStackTrace();
		};
	}

	private void testLightSensor(){
		dialog.setMessage(getString(R.string.dialog_testing_light_sensor));
		sm = (SensorManager) getSystemService(Activity.SENSOR_SERVICE);      
		List<Sensor> lightSensor = sm.getSensorList(Sensor.TYPE_LIGHT);

		// Any light sensor the platform lists counts. Otherwise the sensor counts when
		// DeviceSpecific's fallback returns non-null.
		if(lightSensor.size() > 0){
			hasSensor = true;
		}else{
			DeviceSpecific ds = new DeviceSpecific();
			if(ds.xperiaLightSensor() != null){
				hasSensor = true;
			}
		}

		testCamera();
	}

	private void testCamera(){
		dialog.setMessage(getString(R.string.dialog_testing_camera));
		try{ 
			// The system stream is muted only around the capture and unmuted in onPictureTaken, or
			// at once when the capture fails.
			mgr.setStreamMute(AudioManager.STREAM_SYSTEM,true);
		}catch(Exception e){e.printStackTrace();}


		// Any exception here, including one from a null camera after loadCamera failed, leaves
		// hasCamera false and shows the results at once.
		try{
			camera.takePicture(null, null, myPictureCallback_JPG);
		}catch(Exception e){
			try{ mgr.setStreamMute(AudioManager.STREAM_SYSTEM,false); }catch(Exception e1){e1.printStackTrace();}
			dialog.dismiss();
			alertResponse();
		}
	}

	/**
	 * Button handler that marks the first run done and closes without showing results.
	 */
	public void alertResponse(View v){

		LightMeterTools.setFirstRun(false);
		finish();

	}

	/**
	 * Builds a non-cancellable results dialog with a yes or no icon and a line for each check,
	 * plus a warning only when both checks failed. Its one button finishes the activity.
	 */
	private void alertResponse(){

		d = new AlertDialog.Builder(this);


		LightMeterTools.setFirstRun(false);

		String s = "";
		int camera = R.drawable.no;
		int sensor = R.drawable.no;

		if(hasCamera){
			s+=getString(R.string.dialog_compatible_camera)+"\n";
			camera = R.drawable.yes;
		}else{
			s+=getString(R.string.dialog_no_compatible_camera)+"\n";
		}

		if(hasSensor){
			s+=getString(R.string.dialog_compatible_sensor);
			sensor = R.drawable.yes;
		}else{
			s+=getString(R.string.dialog_no_compatible_sensor);
		}

		if(!hasSensor&&!hasCamera){
			s+="\n\n"+getString(R.string.dialog_error_not_compatible);
		}

		if(dialog!=null){
			dialog.dismiss();
		}


		d.setPositiveButton(r.getString(R.string.dialog_thanks), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 

				finish();	

			}});



		LayoutInflater LI = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = LI.inflate(R.layout.sensorresults, (ViewGroup) findViewById(R.id.resultsroot));


		ImageView cameraYes = (ImageView) layout.findViewById(R.id.cameracheck);
		cameraYes.setImageResource(camera);

		ImageView sensorYes = (ImageView) layout.findViewById(R.id.sensorcheck);
		sensorYes.setImageResource(sensor);

		TextView text = (TextView) layout.findViewById(R.id.feedback);
		text.setText(s);

		d.setView(layout);
		d.setCancelable(false);
		d.show();

	}

	Camera.PictureCallback  myPictureCallback_JPG = new  Camera.PictureCallback  (){
		public  void  onPictureTaken(byte[] data, Camera cam) {


			try{ 
				mgr.setStreamMute(AudioManager.STREAM_SYSTEM,false);
			} catch(Exception e){e.printStackTrace(); }

			ab.bytes = data;
			// A capture that succeeds can still report no compatible camera, because hasCamera
			// comes from pp.loadPicture rather than from the capture itself.
			hasCamera = pp.loadPicture(ab);
			dialog.dismiss();
			alertResponse();
		}
	};

	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		loadCamera();
	}

	public void surfaceCreated(SurfaceHolder holder) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	public void onSensorChanged(SensorEvent event) {

	}

	/**
	 * Each resource is null-checked and cleared after release, so onPause, onStop and onDestroy
	 * can all call this in turn. The preview stops before the camera is released.
	 */
	private void stopFunction(){

		if(dialog!=null){
			dialog.dismiss();
		}

		if(sm!=null){
			sm.unregisterListener(this);
			sm = null;
		}

		if(camera != null){
			camera.stopPreview();
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}

		if(surfaceView!=null){
			surfaceView.setVisibility(View.GONE);
		}


	}

	@Override
	protected void onPause() {
		stopFunction();
		super.onPause();
	}

	@Override
	protected void onStop() {
		// Fields are cleared before stopFunction runs, so here it skips the dialog and sensor and
		// only releases a camera that onPause left open.
		dialog = null;
		lightSensor = null;
		sm = null;
		d = null;
		surfaceView = null;
		surfaceHolder = null;
		mgr = null;

		stopFunction();
		super.onStop();
	}

	@Override 
	protected void onDestroy() {

		stopFunction();
		super.onDestroy();
	}
}
