/*
 * Meters light through the device camera. When the preview surface changes, the preview callback
 * opens a camera and sets up the zoom, toggle, touch-to-spot and camera-select controls; in live
 * mode it also starts a background task. That task takes a picture whenever the preview is running
 * and no earlier JPEG is still being parsed. Each JPEG's exposure data is turned into an EV, and a
 * touched spot can scale that EV by its brightness when the camera lacks hardware metering areas.
 * The result reaches setEV on the UI thread, and the shared parseReady flag keeps captures from
 * overlapping a parse.
 */
package com.quarivel.lightmeter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quarivel.lightmeter.model.EV;
import com.quarivel.lightmeter.model.Shutter;
import com.quarivel.lightmeter.utils.Dialog;
import com.quarivel.lightmeter.utils.Formatting;
import com.quarivel.lightmeter.view.CameraOverlay;
import com.quarivel.lightmeter.view.CameraPreview;
import com.quarivel.lightmeter.view.VerticalSeekBar;

import java.util.ArrayList;

/**
 * Camera-based meter
 * @category Light Meter
 *
 */
public class FragmentMeterCamera extends FragmentMeter {

	View rootView;
	
	CameraPreview cameraPreview;
	ImageView cameraSelect;
	ImageView toggle;
	VerticalSeekBar zoom;
	Context context;
	Display display;
	CameraOverlay co;
	CameraTimer cameraTimer;
	
	/**
	 * Seek bar position, used as a percentage of maxZoom; it is kept across updateUI calls, so a
	 * newly selected camera starts at the same relative zoom.
	 */
	int zoomProgress;
	/**
	 * True when the camera reports metering areas; the JPEG callback then skips its own
	 * brightness-based spot estimate.
	 */
	boolean hasMeter = false;
	boolean spotMeterOn = true;
	boolean liveCameraStop = true;
	/**
	 * Cleared while a JPEG is being parsed; CameraTimer only takes a picture while this is set, so
	 * captures do not stack up.
	 */
	boolean parseReady = true;
	
	private final String METER = "Camera";

	int maxZoom = 0;

	/**
	 * Live mode uses timer-driven capture, and the toggle starts or stops the preview; otherwise
	 * each toggle press takes one picture and results appear in a toast.
	 */
	boolean liveCamera = true;
	/**
	 * Milliseconds CameraTimer waits after each capture; replaced by the "cameradelay" preference.
	 */
	long refreshTime = 300;
	ProgressDialog dialog;
	
	/**
	 * One parser is reused for every frame; its mF, mISO and mShutter fields are read right after
	 * loadPicture.
	 */
	PictureParse pp = new PictureParse();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		context  = getActivity();
		
		rootView = inflater.inflate(R.layout.part_camera_preview, container, false);
		cameraPreview = (CameraPreview)rootView.findViewById(R.id.cameraview);

		// The preview callback is only installed when paid or in trial; without it surfaceChanged
		// never runs here, so no camera is opened and no timer starts.
		if(LightMeterTools.isPaid() || LightMeterTools.checkTrial()) {
			cameraPreview.setCameraPreviewCallback(cameraPreviewCallback);
		}else {
			LightMeterTools.trialExpired(context);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);

		co = (CameraOverlay) rootView.findViewById(R.id.cameraoverlay);

		cameraSelect = (ImageView) rootView.findViewById(R.id.cameraselect);
		toggle = (ImageView) rootView.findViewById(R.id.toggle);
		zoom = (VerticalSeekBar) rootView.findViewById(R.id.zoomseek);
		display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// The preference is stored as text, and the default is 300 as text; a non-numeric value
		// makes parseInt throw.
		String mDelay = prefs.getString("cameradelay", refreshTime+"");
		refreshTime = Integer.parseInt(mDelay);
		
		// On first run, live mode defaults on only for API 14 and up, and is saved so the read
		// below finds it.
		if(!prefs.contains("livecamerameter")) {
			liveCamera = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
			editor.putBoolean("livecamerameter", liveCamera);
			editor.commit();
		}
			
		liveCamera = prefs.getBoolean("livecamerameter", true);
		liveCameraStop = prefs.getBoolean("livecamerastop", true);
		spotMeterOn = prefs.getBoolean("spotmeter", true);
		
	}

	/**
	 * Start the camera preview
	 */
	public void startMeter() {
		cameraPreview.startPreview();
		toggle.setBackgroundResource(R.drawable.buttontoggleon);
	}
	/**
	 * Stop the camera preview
	 */
	public void stopMeter() {
		cameraPreview.stopPreview();
		toggle.setBackgroundResource(R.drawable.buttontoggleoff);
	}
	
	/**
	 * When the fragment stops, stop our timer
	 */
	public void onStop() {
		super.onStop();
		// Ends CameraTimer's loop, which notices after its current sleep.
		if(cameraTimer != null) cameraTimer.setRunning(false);
	}
	
	/**
	 * 
	 * Set the currently active camera
	 * 
	 * @param camera Camera object to select
	 * @param cameraID the id of the camera
	 */
	private void setCamera(Camera camera, int cameraID) {
		if(camera != null) {
			cameraPreview.setCamera(camera, cameraID);
			updateUI(camera);
		}
	}
	
	/**
	 * Open the default camera and use it
	 */
	private void loadDefaultCamera() {
		boolean error = true;
		// An already attached camera has its settings re-applied to the controls first.
		if(cameraPreview!=null&&cameraPreview.getCamera()!=null)
			setCamera(cameraPreview.getCamera(), cameraPreview.getCameraID());
		
		
		// Camera indexes are tried in order, stopping at the first Camera.open that does not
		// throw, for example when a camera is held elsewhere.
		int number = Camera.getNumberOfCameras();
		for(int i = 0; i < number; i++) {
			try {
				Camera camera = Camera.open(i);
				setCamera(camera, i);
				error = false;
				break;
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		// The in-use message shows only when nothing opened and the preview is not already
		// running.
		if(error&&!cameraPreview.isPreviewOn()) {
			Dialog.showMessage(context, null, context.getString(R.string.dialog_error_camera_in_use));
		}
		
	}
	
	/**
	 * 
	 * Load and adjust the UI paramaters for a given camera
	 * 
	 * @param camera
	 */
	private void updateUI(Camera camera) {
		Camera.Parameters parameters;
		try {
			// getParameters can throw once a camera is released; the controls are then left
			// unwired.
			parameters = camera.getParameters();
		}catch(RuntimeException e) {
			e.printStackTrace();
			return;
		}
		final Camera.Parameters params = parameters;
		
		// Metering areas exist from API 14; below that hasMeter stays false and the software spot
		// estimate is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try{
				System.out.println("Meter areas: "+params.getMaxNumMeteringAreas());
				hasMeter = params.getMaxNumMeteringAreas() > 0;
			}catch(Exception e) {
				e.printStackTrace();
				hasMeter = false;
			}
		}
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			try{
				// Not every camera supports continuous focus, so failures are only logged.
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(params);
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			if(params.isZoomSupported()) {
				maxZoom = params.getMaxZoom();
				zoom.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
					
					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
						
					}
					
					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {}
					
					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						try {
							zoomProgress = progress;
							
							// Maps the percentage to a zoom index, multiplying before dividing:
							// progress 50 with maxZoom 30 gives 1500/100 = 15.
							params.setZoom(zoomProgress*maxZoom/100);
					        camera.setParameters(params);
					    }catch(RuntimeException e) {
					    }
					}
				});
				zoom.setProgress(zoomProgress);
				zoom.setVisibility(View.VISIBLE);
			}else{
				zoom.setVisibility(View.GONE);
			}
		}catch(Exception e) {
			e.printStackTrace();
			zoom.setVisibility(View.GONE);
		}
		
		
		toggle.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Acts on press only and consumes every event.
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					if(liveCamera) {
						if(cameraPreview.isPreviewOn()) {
							cameraPreview.stopPreview();
							toggle.setBackgroundResource(R.drawable.buttontoggleoff);
						}else {
							cameraPreview.startPreview();
							toggle.setBackgroundResource(R.drawable.buttontoggleon);
						}
					}else {
						// Single-shot mode takes one picture per press, only if the camera is
						// ready.
						if(cameraPreview.isCameraReady())
							cameraPreview.takePicture();
					}
				}
				return true;
			}
		});
		
		co.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int p_count = event.getPointerCount();
				
				// A single-finger release places the spot only while the preview runs and spot
				// metering is enabled.
				if(p_count == 1) {
					if(event.getAction() == MotionEvent.ACTION_UP) {
						if((cameraPreview.isPreviewOn()&spotMeterOn)) {
							setFocus(v, event);
						}
					}
				}
				return true;
			}
			
		});

		int number;
		// Camera counting needs API 9; earlier devices are treated as having one camera.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			number = android.hardware.Camera.getNumberOfCameras();
		}else {
			number = 1;
		}
		
		if(number < 2) {
			cameraSelect.setVisibility(View.GONE);
		}
		final int cameraCount = number;
		cameraSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ArrayList<String> cameras = new ArrayList<String>();
				Camera.CameraInfo ci = new Camera.CameraInfo();
				// Labels count from 1 while camera ids count from 0, so id 0 is listed with "
				// (1)".
				for(int i = 1; i <= cameraCount; i++) {
					try {
						String title = context.getString(R.string.dialog_camera);
						try {
							Camera.getCameraInfo(i-1, ci);
							if (ci.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
								title = context.getString(R.string.dialog_camera_back);
							    //Back Camera
							} else if (ci.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
								title = context.getString(R.string.dialog_camera_face);
							    //Front Camera
							}
						}catch(Exception e) {
							e.printStackTrace();
						}
						
						cameras.add(title+" ("+i+")");
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
				
				Dialog.SpinnerSelect(context, context.getString(R.string.dialog_select_camera), cameras, 0, new Dialog.SetValueCallback() {
					
					@Override
					public void setValue(int position) {
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
							try {
								// The current camera is freed before opening another, and the old
								// spot area and overlay marker are cleared because they belonged
								// to the previous view.
								cameraPreview.releaseCamera();
								setCamera(Camera.open(position), position);
								cameraPreview.clearSpotMeter();
								co.setPoint(null);
							}catch(Exception e) {
								Toast.makeText(context, "Unable to open that camera for metering.", Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							}
						}
					}
				});
			}
		});
		
	}

	@SuppressLint("NewApi")
	private void setFocus(View v, MotionEvent e) {
		int width = v.getWidth();
		int height = v.getHeight();

		int x = (int) e.getX();
		int y = (int) e.getY();
		
		// The marker size is the longer side over 25, so a 1000x600 overlay gives 40.
		if(width>height) {
			co.setSize(width/25);
		}else {
			co.setSize(height/25);
		}
		
		co.setPoint(x, y);
		co.invalidate();
		
		
		// Converts the touch to a -50..50 offset from the center: x 750 on width 1000 gives 25.
		x = 100*x/(width)-50;
		y = 100*y/(height)-50;
		
		int degrees = 0;
		try{
			int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
			switch (rotation) {
		        case Surface.ROTATION_0:
		        	degrees = 0;
		        	break;
		        case Surface.ROTATION_90:
		        	degrees = 90;
		        	break;
		       	case Surface.ROTATION_180:
		    	    degrees = 180;
		            break;
		        case Surface.ROTATION_270:
		        	degrees = 270;
		        	break;
				default:
					break;
		    }
		}catch(Exception err) {
			err.printStackTrace();
		}
		
		// Re-orients the offset for the display rotation and leaves 90 degrees unchanged; at
		// rotation 0, (25, -10) becomes (-10, -25).
		if(degrees == 0) {
			int swap = x;
			x = y;
			y = swap*-1;
		}
		if(degrees == 270) {
			x = x*-1;
			y = y*-1;
		}
		if(degrees == 180) {
			x = x*-1;
		}
		
		// Scales to the -1000..1000 range used for camera metering areas, then clamps to ±950 so
		// the 50-wide rectangle stays inside.
		x = x*20;
		y = y*20;
		
		if(x < -1000+50) x = -1000+50;
		if(y < -1000+50) y = -1000+50;
		if(x > 1000-50) x = 1000-50;
		if(y > 1000-50) y = 1000-50;
		
		// Metering areas, and so setSpotMeter, only exist from API 14.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Rect rect = new Rect(x-25, y-25, x+25, y+25);
			cameraPreview.setSpotMeter(rect);
		}
	}

	private CameraPreview.CameraPreviewCallback cameraPreviewCallback = new CameraPreview.CameraPreviewCallback() {
		
		@Override
		public void surfaceChanged() {
			cameraPreview.setCameraJPEGCallback(cameraJPEGCallback);
			if(!cameraPreview.hasCamera()) {
				loadDefaultCamera();
				
				if(liveCamera) {
					cameraTimer = new CameraTimer();
					cameraTimer.execute();
				}
			}
		}
	};
	
	CameraPreview.CameraJPEGCallback cameraJPEGCallback = new CameraPreview.CameraJPEGCallback() {
		
		@Override
		public void jpeg(byte[] data) {
			// Blocks CameraTimer from capturing again until parsing finishes below.
			parseReady = false;

			boolean parsed = pp.loadPicture(data);

			if(parsed) {
	    		// EV comes from the parsed aperture, ISO and shutter; the ISO text must be an
	    		// integer or parseInt throws.
	    		tempEV = EV.calc(Shutter.value(pp.mF), Integer.parseInt(pp.mISO), new Shutter(pp.mShutter));
	    		Point pos = co.getPoint();
	    		// The software spot estimate runs only without hardware metering, with a placed
	    		// point whose x is above 0, and with spot metering on.
	    		if((!hasMeter&&pos!=null&&pos.x > 0&&spotMeterOn)) {
	    			BitmapFactory.Options o = new BitmapFactory.Options();
	    			// Decoding at 1/8 of each dimension cuts memory use; 3264x2448 decodes to
	    			// 408x306.
	    			o.inSampleSize = 8;
	    			
	    			bmp = BitmapFactory.decodeByteArray(data, 0, data.length, o);
	    			// Rotated by the camera rotation so that overlay percentages line up with the
	    			// image.
	    			bmp = rotate(bmp, cameraPreview.getCameraRotation());

	    			int cropX = 4, cropY = 4, step = 1;
	    			
	    			final int w = bmp.getWidth(), h = bmp.getHeight();
	    			int workingWidth = co.getWidth(), workingHeight = co.getHeight();

	    			
	    			// Touch position as a percentage of the overlay, clamped so the 4% window
	    			// stays inside the image: above 98 becomes 97, below 2 becomes 3.
	    			int yPercent = pos.y*100/workingHeight;
	    			int xPercent = pos.x*100/workingWidth;

	    			if(xPercent > 98) xPercent = 98-1;
	    			if(xPercent < 2) xPercent = 2+1;
	    			if(yPercent > 98) yPercent = 98-1;
	    			if(yPercent < 2) yPercent = 2+1;
	    			
	    			// The window starts 2% before the point and spans 4% of each side: with w 408
	    			// and xPercent 50, xStart is 195 and xEnd is 211.
	    			int xStart = (xPercent-2)*w/100;
	    			int xEnd = xStart+cropX*w/100;

	    			int yStart = (yPercent-2)*h/100;
	    			int yEnd = yStart+cropY*h/100;
	    			int count = 0;
	    			double rTemp = 0, gTemp = 0, bTemp = 0;
	    			for(int x = xStart; x < xEnd; x+=step) {
	    		    	for(int y = yStart; y < yEnd; y+=step) {
	    		        	int pixel = bmp.getPixel(x,y);
	    		        	rTemp += Color.red(pixel);
	    		        	gTemp += Color.green(pixel);
	    		        	bTemp += Color.blue(pixel);
	    		        	count++;
	    		        }
	    			}
	    			final int myRed = (int)(rTemp/count);
	    			final int myGreen = (int)(gTemp/count);
	    			final int myBlue = (int)(bTemp/count);

	    			// Rec. 709 luma weights turn the average color into a luminance from 0 to 1.
	    			float luminance = (myRed*.2126f + myGreen*.7152f + myBlue*.0722f)/255f;
	    			final double overallEV = tempEV;
	    			// Converts the overall EV to lux, scales it by twice the luminance and
	    			// converts back, so luminance 0.5 leaves it unchanged and 0.25 halves the lux.
	    			tempEV = EV.luxToEV(EV.EVtoLux(overallEV)*luminance*2f);
	    			// Toasts appear only in single-shot mode; live mode would show one per frame.
	    			if(!liveCamera)
	    				Toast.makeText(context, 
	    					"Spot EV:"+Formatting.roundOneDecimal(tempEV)+
	    					"\nOverall EV:"+Formatting.roundOneDecimal(overallEV)+
	    					"\nLunimance:"+Formatting.roundOneDecimal(luminance)
	    					, Toast.LENGTH_SHORT).show();
	    			
	    			bmp.recycle();
	    			bmp = null;
	    		}else {
	    			if(!liveCamera)
	    				Toast.makeText(context, "EV:"+tempEV, Toast.LENGTH_SHORT).show();
	    		}
    				
	    		
	    		// setEV is posted to the UI thread, reading the tempEV field set above.
	    		getActivity().runOnUiThread(new Runnable() {
	    			@Override
	    			public void run() {
	    					setEV(tempEV);
	    			}
	    		});
	    	}else {

	    		Dialog.notCompatible(context);
	    		cameraPreview.stopPreview();
	    	}
			parseReady = true;
		}
	};
	
	Bitmap bmp;
	double tempEV;
	
	/**
	 * Returns the input unchanged for 0 degrees or null; otherwise it returns a rotated copy and
	 * recycles the original unless createBitmap returned the same object.
	 */
	public Bitmap rotate(Bitmap b, int degrees) {
	    if (degrees != 0 && b != null) {
	        Matrix m = new Matrix();
	        m.setRotate(degrees);
	        try {
	            Bitmap b2 = Bitmap.createBitmap(
	                    b, 0, 0, b.getWidth(), b.getHeight(), m, true);
	            if (b != b2) {
	                b.recycle();
	                b = b2;
	            }
	        } catch (OutOfMemoryError e) {
	        	e.printStackTrace();
	            throw e;
	        }
	    }
	    return b;
	}
	
	
	/**
	 * Background loop that captures only when the camera is ready, the preview is on and no parse
	 * is pending. It waits refreshTime after a capture, or polls every 100 ms otherwise, until
	 * setRunning(false).
	 */
	private class CameraTimer extends AsyncTask<Void, Void, Void> {
		long currentTime = 0;
		/**
		 * Volatile so that the write made in onStop is seen by the background thread.
		 */
		private volatile boolean running = true;
		
		
		@Override
		protected Void doInBackground(Void... params) {
			while(running) {
				try {
					if(cameraPreview.isCameraReady()&&cameraPreview.isPreviewOn()&&parseReady) {
						cameraPreview.takePicture();
						Thread.sleep(refreshTime);
					}else {
						Thread.sleep(100);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
				
			}
			currentTime = 0;
			return null;
		}
		
		
		/**
		 * 
		 * Set whether the thread should still be running
		 * 
		 * @param b boolean - still running
		 */
		public void setRunning(boolean b) {
			running = b;
		}
		
		
	}
	
}
