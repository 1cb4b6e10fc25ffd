/*
 * Walks the in-app tutorial through its showcase steps to the final one. The same test checks that
 * touching the meter tutorial gives a reading and that pausing the activity returns to home. The
 * other tests cover ActivityFirstRun's hardware check dialog, its sound setting and its skip
 * button. step() finds the visible ShowcaseView, and button() picks ActivityFirstRun's buttons by
 * child index.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
	}

	static ShowcaseView step(Activity a) {
		// Delayed UI tasks are run first so that a step shown after a delay is in place before the
		// search.
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		ShowcaseView shown = null;
		// Step 1 sits over the whole window, the other steps over the content view.
		for (ViewGroup g : new ViewGroup[]{(ViewGroup) a.getWindow().getDecorView(), (ViewGroup) a.findViewById(android.R.id.content)}) {
			// Only the last child of each parent is checked, where a newly added showcase sits.
			// The content view is checked second, so its showcase wins if both parents hold a
			// visible one.
			View v = g.getChildAt(g.getChildCount() - 1);
			if (v instanceof ShowcaseView && v.getVisibility() == View.VISIBLE) {
				shown = (ShowcaseView) v;
			}
		}
		return shown;
	}

	@Test
	public void tutorialStepsToTheEndAndReturnsHome() throws Exception {
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain a = c.get();
		a.displayView(ActivityMain.ACTION_TUTORIAL);
		ShowcaseView sv = step(a);
		int[] home = new int[2];
		View hb = a.findViewById(android.R.id.home);
		hb.getLocationInWindow(home);
		// Step 1 must centre on the home button, worked out as its window position plus half its
		// size.
		assertEquals(home[0] + hb.getWidth() / 2, sv.getShowcaseX());
		assertEquals(home[1] + hb.getHeight() / 2, sv.getShowcaseY());
		int[] at = new int[2];
		sv.getLocationInWindow(at);
		assertTrue("step 1's point lies outside its showcase", new Rect(at[0], at[1], at[0] + sv.getWidth(), at[1] + sv.getHeight())
				.contains(sv.getShowcaseX(), sv.getShowcaseY()));
		// Nine clicks lead through steps 2 to 10, and each step must be a new ShowcaseView
		// instance.
		for (int i = 2; i <= 10; i++) {
			sv.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button).performClick();
			ShowcaseView next = step(a);
			assertNotNull(next);
			assertNotSame(sv, next);
			sv = next;
		}
		// The last step's title is read by reflection from its textDrawer's titleString field.
		assertEquals(a.getString(R.string.dialog_tutorial_done_title),
				ReflectionHelpers.getField(ReflectionHelpers.getField(sv, "textDrawer"), "titleString").toString());
		TextView ev = (TextView) a.findViewById(R.id.evView);
		FragmentMeterTutorial m = (FragmentMeterTutorial) a.getSupportFragmentManager().findFragmentById(R.id.meterFrame);
		// A seeded Random makes the reading repeatable; the test only checks that it differs from
		// 0.0 EV.
		m.rand = new Random(1);
		a.findViewById(R.id.cameraoverlay).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertNotEquals("0.0 EV", ev.getText().toString());
		// Pausing the activity must end the tutorial and show the home fragment once the looper is
		// drained.
		c.pause();
		ShadowLooper.idleMainLooper();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.fragment_frame) instanceof ActivityHome.FragmentHome);
	}

	static View button(Activity a, int i) {
		// Returns child i of the first child of the content view.
		return ((ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(i);
	}

	@Test
	public void firstRunFindsSensorButNoCamera() throws Exception {
		// With a light sensor added and no camera info, the check dialog shows yes for the sensor
		// and no for the camera, and its feedback text joins both messages with a newline.
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		ActivityFirstRun f = Robolectric.buildActivity(ActivityFirstRun.class).setup().get();
		shadowOf(f.surfaceView).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		button(f, 1).performClick();
		View v = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		assertEquals(R.drawable.yes, shadowOf(((ImageView) v.findViewById(R.id.sensorcheck)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.no, shadowOf(((ImageView) v.findViewById(R.id.cameracheck)).getDrawable()).getCreatedFromResId());
		assertEquals(f.getString(R.string.dialog_no_compatible_camera) + "\n" + f.getString(R.string.dialog_compatible_sensor),
				((TextView) v.findViewById(R.id.feedback)).getText().toString());
	}

	@Test
	public void firstRunWithNoCameraOpenUnmutesSystemSound() throws Exception {
		ActivityFirstRun f = Robolectric.buildActivity(ActivityFirstRun.class).setup().get();
		button(f, 1).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// After the check runs with no camera to open, the system sound stream must not be left
		// muted.
		assertFalse(((AudioManager) f.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_SYSTEM));
	}

	@Test
	public void skipClearsFirstRun() throws Exception {
		ActivityFirstRun f = Robolectric.buildActivity(ActivityFirstRun.class).setup().get();
		// FIRSTRUN is true on a fresh start. The skip button at index 2 clears both this flag and
		// the stored preference, and finishes the activity.
		assertTrue(LightMeterTools.FIRSTRUN);
		button(f, 2).performClick();
		assertFalse(LightMeterTools.FIRSTRUN);
		assertFalse(LightMeterTools.preferences.getBoolean(LightMeterTools.FIRST_RUN, true));
		assertTrue(f.isFinishing());
	}
}
