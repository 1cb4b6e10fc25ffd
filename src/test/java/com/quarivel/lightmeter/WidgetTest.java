/*
 * Robolectric tests that check the app's home-screen widgets and quick-launch aliases open the
 * right screens. One test places widgets of each provider through the shadow AppWidgetManager,
 * clicks the icon view in each widget's layout and compares the next started activity's class with
 * the expected one. The other looks up disabled activity aliases, builds the activity each one
 * targets and checks which fragment sits in the meter frame. setUp runs before each test and keeps
 * the application that both tests use.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.quarivel.lightmeter.launcher.*;
import com.quarivel.lightmeter.widget.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void everyPlacedWidgetStartsItsScreen() {
		check(AverageWidgetHandler.class, R.layout.sensor_widget_layout, R.id.icon, ActivityAverageExposure.class);
		check(CalcWidget.class, R.layout.widget_calc, R.id.icon, ActivitySensorMeter.class);
		check(CameraWidgetHandler.class, R.layout.widget_camera, R.id.icon_camera, LauncherCameraMeter.class);
		check(SensorWidgetHandler.class, R.layout.widget_sensor, R.id.icon_sensor, LauncherSensorMeter.class);
	}

	/**
	 * Two widgets are placed per provider, so each widget id's click is checked.
	 * getNextStartedActivity takes the intent off Robolectric's queue, so each click is compared
	 * only with the start it caused.
	 */
	private void check(Class<? extends AppWidgetProvider> provider, int layout, int icon, Class<?> screen) {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
		for (int id : widgets.createWidgets(provider, layout, 2)) {
			widgets.getViewFor(id).findViewById(icon).performClick();
			Intent started = shadowOf(app).getNextStartedActivity();
			// The provider's name is the failure message, so it shows which widget opened the
			// wrong screen.
			assertEquals(provider.getName(), screen.getName(), started.getComponent().getClassName());
		}
	}

	@Test
	public void eachQuickLaunchAliasOpensItsMeter() throws Exception {
		String[] aliases = {"LaunchCameraMeter", "LaunchSensorMeter"};
		Class<?>[] meters = {FragmentMeterCamera.class, FragmentMeterSensor.class};
		// aliases[i] is paired with meters[i], so the two arrays must stay in the same order.
		for (int i = 0; i < 2; i++) {
			// The aliases are disabled, as the next assertion requires, so the lookup needs
			// MATCH_DISABLED_COMPONENTS; without it the package manager throws
			// NameNotFoundException.
			ActivityInfo alias = app.getPackageManager().getActivityInfo(new ComponentName(app,
					"lightmeter.hardware.lightsensor." + aliases[i]), PackageManager.MATCH_DISABLED_COMPONENTS);
			assertFalse(alias.enabled);
			// The alias's targetActivity names the real activity class, which is built here and
			// taken through create, start and resume.
			FragmentActivity launcher = Robolectric.buildActivity(
					Class.forName(alias.targetActivity).asSubclass(FragmentActivity.class)).setup().get();
			// Work posted to the main looper during setup, such as fragment transactions, runs
			// here before the meter frame is searched.
			ShadowLooper.idleMainLooper();
			assertTrue(meters[i].isInstance(launcher.getSupportFragmentManager().findFragmentById(R.id.meterFrame)));
		}
	}
}
