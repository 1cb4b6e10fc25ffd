/*
 * Drives the camera meter screen of ActivityMain under Robolectric's shadow camera. It checks the
 * EV shown after a JPEG arrives through the fragment's callback, the error dialogs for a missing
 * camera and for a reading that is not compatible, and spot metering when the overlay is touched.
 * setUp empties the shadow camera list and tearDown empties it again, so camera info added by one
 * test never reaches the next. A test must add any camera before calling open(), because the
 * camera that exists at that moment decides what the screen finds.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.TextView;

import com.quarivel.lightmeter.view.CameraPreview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CameraMeterTest {
	ActivityMain a;
	FragmentMeterCamera m;

	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
		TestSupport.setPaid(true);
		// Committed before any activity is built, so the fragment reads false from the start.
		LightMeterTools.editor.putBoolean("livecamerameter", false).commit();
		ShadowCamera.clearCameraInfo();
	}

	@After
	public void tearDown() {
		ShadowCamera.clearCameraInfo();
	}

	/**
	 * The looper is drained so the fragment transaction has run before the lookup. The 640x480
	 * surface change on the preview's fake holder then gives the preview a surface before any test
	 * checks it.
	 */
	CameraPreview open() {
		a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		a.displayView(ActivityMain.ACTION_CAMERA_METER);
		ShadowLooper.idleMainLooper();
		m = (FragmentMeterCamera) a.getSupportFragmentManager().findFragmentById(R.id.meterFrame);
		shadowOf(m.cameraPreview).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		return m.cameraPreview;
	}

	/**
	 * Reads the text of the most recent alert dialog, whichever screen raised it.
	 */
	String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// f/2.8, ISO 100, 1/125 s in a hand-made APP1 EXIF segment, zero padded to the 5000 bytes the reader wants
	static byte[] jpeg() {
		String h = "FFD8FFE1005C4578696600004D4D002A000000080001876900040000000100000"
				+ "01A00000000000382" + "9A000500000001000000448" + "29D0005000000010000004C882700030000000100640000"
				+ "00000000000000010000007D0000001C0000000AFFD9";
		// The hex segment fills only the start of the array; every later byte stays zero from
		// Java's array initialisation.
		byte[] d = new byte[6000];
		// Each pair of hex digits becomes one byte; values above 7F wrap to negative in the byte
		// cast but keep the same bit pattern.
		for (int i = 0; i < h.length() / 2; i++) d[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		return d;
	}

	@Test
	public void exifGivesEvAndNoExifIsNotCompatible() throws Exception {
		// A default CameraInfo at index 0 is the only camera the shadow reports.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		CameraPreview p = open();
		assertTrue(p.isPreviewOn());
		// The callback is called directly with the bytes above; the idle that follows lets any
		// posted UI update land before the EV text is read.
		m.cameraJPEGCallback.jpeg(jpeg());
		ShadowLooper.idleMainLooper();
		assertEquals("9.9 EV", ((TextView) a.findViewById(R.id.evView)).getText().toString());
		// The press is sent as a raw touch-down rather than a click. After it the test expects the
		// not-compatible dialog and a stopped preview, checked both on the view and on the shadow
		// camera.
		a.findViewById(R.id.toggle).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(a.getString(R.string.dialog_error_not_compatible), message());
		assertFalse(p.isPreviewOn());
		assertFalse(shadowOf(p.getCamera()).isPreviewing());
	}

	@Test
	public void noCameraIsInUse() throws Exception {
		// setUp cleared all camera info, so no camera can be opened and the in-use dialog is
		// expected.
		open();
		assertEquals(a.getString(R.string.dialog_error_camera_in_use), message());
	}

	@Test
	public void spotTouchSetsMeteringAreasWhereCameraHasThem() throws Exception {
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// The same Parameters object is read before and after each touch, so the assertions see
		// whatever the touch handler set on it.
		Camera.Parameters params = open().getCamera().getParameters();
		MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
		// With zero areas allowed, the touch must leave the metering areas unset, which is null
		// rather than an empty list.
		shadowOf(params).setMaxNumMeteringAreas(0);
		a.findViewById(R.id.cameraoverlay).dispatchTouchEvent(up);
		assertNull(params.getMeteringAreas());
		// The same ACTION_UP at (10, 10) now leads to exactly one area once the camera allows one.
		shadowOf(params).setMaxNumMeteringAreas(1);
		a.findViewById(R.id.cameraoverlay).dispatchTouchEvent(up);
		assertEquals(1, params.getMeteringAreas().size());
	}
}
