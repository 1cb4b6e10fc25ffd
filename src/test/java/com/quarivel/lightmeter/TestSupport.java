/*
 * Reflection helpers that the test classes call from their setUp to write static fields of app
 * classes before any screen is built.
 */
package com.quarivel.lightmeter;

import com.quarivel.lightmeter.activity.ActivityCustomValues;

import java.lang.reflect.Field;

/**
 * What the tests share. Robolectric makes a new LightMeterTools for every test, while the static
 * preference fields of the meters and of the custom values screen keep the ones of the first test
 * that loaded them: point those at this test's preferences.
 */
final class TestSupport {
	private TestSupport() {
	}

	static void usePreferencesOfThisTest() throws Exception {
		// FragmentMeter's fields can be assigned directly from this package;
		// FragmentCustomValues's go through set().
		FragmentMeter.prefs = LightMeterTools.preferences;
		FragmentMeter.editor = LightMeterTools.editor;
		set(ActivityCustomValues.FragmentCustomValues.class, "prefs", LightMeterTools.preferences);
		set(ActivityCustomValues.FragmentCustomValues.class, "editor", LightMeterTools.editor);
	}

	/** The test's own call to make this the paid build; the app itself reads R.bool.paid. */
	static void setPaid(boolean paid) throws Exception {
		set(LightMeterTools.class, "ISPAID", paid);
	}

	/**
	 * Passing null as the target works only for static fields. A renamed or missing field throws
	 * NoSuchFieldException, which fails the calling setUp.
	 */
	private static void set(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
