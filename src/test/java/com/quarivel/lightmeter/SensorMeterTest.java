/*
 * Tests the light sensor meter through Robolectric's shadow sensor manager. Lux events sent to the
 * registered listeners become the EV text. The hold button unregisters the listener, the
 * max-reading preference keeps the highest value, and a missing sensor or a free build each raise
 * a dialog instead of metering. ActivityLightMeter, started on its own, hands its EV back on back.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.quarivel.lightmeter.activity.ActivityLightMeter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorMeterTest {
	ShadowSensorManager sm;
	/**
	 * A single light sensor is the source of every event, and it is added to the manager only when
	 * a test asks.
	 */
	Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);

	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
		sm = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/**
	 * The sensor must be added before the activity is built so the meter can find it when it is
	 * shown.
	 */
	ActivityMain open(boolean sensor) throws Exception {
		if (sensor) sm.addSensor(light);
		ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		a.displayView(ActivityMain.ACTION_SENSOR_METER);
		ShadowLooper.idleMainLooper();
		return a;
	}

	String lux(Activity a, float lux) {
		// The event reaches only listeners registered at that moment, so with none the text keeps
		// its old value. Each doubling of lux adds one EV: 40 lux gives 4.0, 160 gives 6.0 and 640
		// gives 8.0.
		sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[]{lux}).setTimestamp(1).build());
		ShadowLooper.idleMainLooper();
		return ((TextView) a.findViewById(R.id.evView)).getText().toString();
	}

	@Test
	public void meterShowsEvAndHoldStopsIt() throws Exception {
		TestSupport.setPaid(true);
		ActivityMain a = open(true);
		assertEquals("6.0 EV", lux(a, 160));
		// Holding leaves no listener, so the 640 lux event reaches nothing and 6.0 stays; the
		// second click registers again.
		a.findViewById(R.id.lockedView).performClick();
		assertTrue(sm.getListeners().isEmpty());
		assertEquals("6.0 EV", lux(a, 640));
		a.findViewById(R.id.lockedView).performClick();
		assertEquals("4.0 EV", lux(a, 40));
	}

	@Test
	public void maxModeDropsLowerReading() throws Exception {
		TestSupport.setPaid(true);
		LightMeterTools.editor.putBoolean("maxsensorreading", true).commit();
		ActivityMain a = open(true);
		// In max mode the later 160 lux reading is lower than the 640 before it, so the shown EV
		// stays at 8.0.
		assertEquals("8.0 EV", lux(a, 640));
		assertEquals("8.0 EV", lux(a, 160));
	}

	@Test
	public void noSensorIsNotCompatible() throws Exception {
		TestSupport.setPaid(true);
		open(false);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_error_not_compatible),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void freeBuildAsksForSupportAndDoesNotMeter() throws Exception {
		// setPaid is not called here, so the free build shows the support dialog and never
		// registers a listener.
		open(true);
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.support_this_app),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertTrue(sm.getListeners().isEmpty());
	}

	@Test
	public void lightMeterActivityReturnsEv() throws Exception {
		TestSupport.setPaid(true);
		sm.addSensor(light);
		ActivityController<ActivityLightMeter> c = Robolectric.buildActivity(ActivityLightMeter.class).setup();
		ShadowLooper.idleMainLooper();
		assertEquals("6.0 EV", lux(c.get(), 160));
		c.get().onBackPressed();
		assertTrue(c.get().isFinishing());
		// The EV comes back as a double derived from lux, so it is compared within 1e-3.
		assertEquals(6.0, shadowOf(c.get()).getResultIntent().getDoubleExtra("ev", 0), 1e-3);
	}
}
