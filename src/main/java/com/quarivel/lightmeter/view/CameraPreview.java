/*
 * The owner opens a camera and hands it in with setCamera, which points it at this surface and
 * starts the preview; surfaceChanged re-aims it at each new surface and tells the owner, and
 * surfaceDestroyed releases it. takePicture posts the capture to the UI thread, and
 * pictureCallback restarts the preview and passes the JPEG on, with cameraReady cleared in
 * between. The camera and both flags are volatile because pictures may be asked for from another
 * thread.
 */
package com.quarivel.lightmeter.view;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Surface that owns the camera: it shows the camera's preview, takes the pictures that are
 * metered and sets the camera's metering area. The camera is released when the surface goes away,
 * so the next surfaceChanged finds no camera and the owner opens one again.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder holder;
	volatile Camera camera;
	int cameraID = 0;

	/**
	 * Whether the preview should be running. It stays set while a picture is taken, so the preview
	 * is started again once the picture is in.
	 */
	volatile boolean previewOn = false;
	/**
	 * Cleared while a picture is being taken; the camera takes one picture at a time.
	 */
	volatile boolean cameraReady = false;

	CameraPreviewCallback cameraPreviewCallback;
	CameraJPEGCallback cameraJPEGCallback;

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers are needed for camera previews on old Android versions; newer ones ignore
		// the setting.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Called each time the surface changes, once the preview has been restarted on it
	 */
	public interface CameraPreviewCallback {
		public void surfaceChanged();
	}

	/**
	 * Receives the JPEG bytes of every picture taken
	 */
	public interface CameraJPEGCallback {
		public void jpeg(byte[] data);
	}

	public void setCameraPreviewCallback(CameraPreviewCallback cameraPreviewCallback) {
		this.cameraPreviewCallback = cameraPreviewCallback;
	}

	public void setCameraJPEGCallback(CameraJPEGCallback cameraJPEGCallback) {
		this.cameraJPEGCallback = cameraJPEGCallback;
	}

	/**
	 * Use the given camera: it is turned to the display, shown on this surface and its preview
	 * started. A different camera held before is released.
	 *
	 * @param camera an opened camera
	 * @param id the id it was opened with
	 */
	public void setCamera(Camera camera, int id) {
		// Handing in the same camera again keeps it open and only repeats the setup below.
		if(this.camera != null && this.camera != camera) {
			releaseCamera();
		}
		this.camera = camera;
		this.cameraID = id;
		// Errors are logged and setup goes on, so the camera is marked ready and a preview start
		// is tried even if the display could not be set.
		try {
			camera.setDisplayOrientation(getCameraRotation());
			camera.setPreviewDisplay(holder);
		}catch(IOException e) {
			e.printStackTrace();
		}catch(RuntimeException e) {
			e.printStackTrace();
		}
		cameraReady = true;
		startPreview();
	}

	public Camera getCamera() {
		return camera;
	}

	public int getCameraID() {
		return cameraID;
	}

	public boolean hasCamera() {
		return camera != null;
	}

	/**
	 * @return true when there is a camera and no picture is being taken
	 */
	public boolean isCameraReady() {
		return camera != null && cameraReady;
	}

	public boolean isPreviewOn() {
		return previewOn;
	}

	public void startPreview() {
		if(camera == null) return;
		try {
			camera.startPreview();
			previewOn = true;
		}catch(RuntimeException e) {
			e.printStackTrace();
		}
	}

	public void stopPreview() {
		previewOn = false;
		if(camera == null) return;
		try {
			camera.stopPreview();
		}catch(RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Take a picture; its JPEG bytes go to the JPEG callback. Taking a picture stops the preview,
	 * so it is started again before the callback when it was on. Pictures may be asked for from
	 * another thread; the camera is used on the UI thread, which opened it.
	 */
	public void takePicture() {
		// The flag is checked and cleared on the calling thread before posting, so a second
		// request made before the first picture is in returns at once.
		if(!isCameraReady()) return;
		cameraReady = false;
		post(new Runnable() {
			@Override
			public void run() {
				// The camera may have been let go meanwhile
				if(camera == null) return;
				try {
					camera.takePicture(null, null, pictureCallback);
				}catch(RuntimeException e) {
					e.printStackTrace();
					// A failed capture never reaches pictureCallback, so the flag is set again
					// here, or no further picture could be taken.
					cameraReady = true;
				}
			}
		});
	}

	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera cam) {
			// The finally block frees the camera for the next picture even when the restart or the
			// callback throws.
			try {
				if(previewOn) {
					startPreview();
				}
				if(cameraJPEGCallback != null) {
					cameraJPEGCallback.jpeg(data);
				}
			}finally {
				cameraReady = true;
			}
		}
	};

	/**
	 * Stop the preview and let the camera go, so that it can be opened again
	 */
	public void releaseCamera() {
		if(camera != null) {
			try {
				camera.stopPreview();
			}catch(RuntimeException e) {
				e.printStackTrace();
			}
			// Release runs even when stopPreview failed; clearing camera afterwards makes every
			// method and the next surfaceChanged see no camera.
			camera.release();
			camera = null;
		}
		previewOn = false;
		cameraReady = false;
	}

	/**
	 * Meter on the given area only, where the camera has metering areas
	 *
	 * @param rect the area in camera coordinates, -1000 to 1000 on each axis
	 */
	public void setSpotMeter(Rect rect) {
		// Metering areas exist from Ice Cream Sandwich on; on older versions, or with no camera,
		// this does nothing.
		if(camera == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
		try {
			Camera.Parameters params = camera.getParameters();
			if(params.getMaxNumMeteringAreas() > 0) {
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				// One area at weight 1000, the top of the weight range, so only this rectangle
				// counts.
				areas.add(new Camera.Area(rect, 1000));
				params.setMeteringAreas(areas);
				camera.setParameters(params);
			}
		}catch(RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Go back to the camera's own metering over the whole picture
	 */
	public void clearSpotMeter() {
		if(camera == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;
		try {
			Camera.Parameters params = camera.getParameters();
			if(params.getMaxNumMeteringAreas() > 0) {
				// A null list hands the choice of metering back to the camera.
				params.setMeteringAreas(null);
				camera.setParameters(params);
			}
		}catch(RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The clockwise rotation, in degrees, that turns the camera's picture upright on the display,
	 * from the camera's mounting orientation and the display's rotation.
	 */
	public int getCameraRotation() {
		// Surface.ROTATION_0 to ROTATION_270 are 0 to 3 quarter turns
		int degrees = 90 * ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

		Camera.CameraInfo info = new Camera.CameraInfo();
		try {
			Camera.getCameraInfo(cameraID, info);
		}catch(RuntimeException e) {
			// Without the camera's info it is taken as a back camera mounted upright
			e.printStackTrace();
		}

		// Front camera mounted at 270 with the display at 0: (360 - 270) % 360 = 90.
		if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera's preview is mirrored
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back camera mounted at 90: portrait (0) gives 90, landscape (90) gives 0; adding 360
		// keeps the result non-negative, e.g. 0 - 270 + 360 = 90.
		return (info.orientation - degrees + 360) % 360;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The preview is restarted on the changed surface, turned to the display's rotation
		if(camera != null) {
			try {
				// The preview is stopped before its display and orientation change, and restarted
				// only when previewOn is set, so a preview the owner stopped stays stopped.
				camera.stopPreview();
				camera.setDisplayOrientation(getCameraRotation());
				camera.setPreviewDisplay(holder);
				if(previewOn) {
					camera.startPreview();
				}
			}catch(IOException e) {
				e.printStackTrace();
			}catch(RuntimeException e) {
				e.printStackTrace();
			}
		}
		// The owner is told even when no camera is held, which is when it opens one again.
		if(cameraPreviewCallback != null) {
			cameraPreviewCallback.surfaceChanged();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
