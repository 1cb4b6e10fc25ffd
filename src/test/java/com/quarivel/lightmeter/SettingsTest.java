/*
 * Tests the custom values screen, where shutter speeds are added and deleted and bad entries are
 * rejected, and the preferences screen, with its ISO lists, quick-launch options in free and paid
 * builds, and language choice. All tests use one ActivityMain, built on the first open() and
 * reused for every later screen.
 */
package com.quarivel.lightmeter;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.quarivel.lightmeter.model.Item;
import com.quarivel.lightmeter.utils.ValueListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * This is what rows() returns when no custom values exist: the three section headers, each
	 * followed by a comma.
	 */
	private static final String EMPTY = "F-stop,Shutter speed,ISO speed,";
	private ActivityMain a;

	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
	}

	/**
	 * The activity is built once per test instance and each call shows the screen again. Calling
	 * customValues() a second time is how the tests check that values were stored, not just
	 * listed.
	 */
	private Fragment open(int action) {
		if (a == null) {
			a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		}
		a.displayView(action);
		ShadowLooper.idleMainLooper();
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
	}

	private ListView customValues() {
		return ((ListFragment) open(ActivityMain.ACTION_CUSTOM_VALUES)).getListView();
	}

	/** The row texts, or with text given, the view of that row. */
	private Object rows(ListView l, String text) {
		// With text null every row is collected, because t.equals(null) is false. If the given
		// text is missing, the joined string comes back instead of a view, and the caller's cast
		// to View fails.
		String s = "";
		for (int i = 0; i < l.getCount(); i++) {
			String t = ((Item) l.getItemAtPosition(i)).getText();
			if (t.equals(text)) {
				return l.getAdapter().getView(i, null, l);
			}
			s += t + ",";
		}
		return s;
	}

	private ListView addShutter(String value) {
		ListView l = customValues();
		((View) rows(l, "Shutter speed")).findViewById(R.id.add).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.value)).setText(value);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		return l;
	}

	@Test
	public void customShutterIsAddedKeptAndDeleted() {
		// An added value is listed under its own section header.
		String added = "F-stop,Shutter speed,1/250,ISO speed,";
		assertEquals(added, rows(addShutter("1/250"), null));
		ListView l = customValues();
		assertEquals(added, rows(l, null));
		((View) rows(l, "1/250")).findViewById(R.id.delete).performClick();
		assertEquals(EMPTY, rows(l, null));
		assertEquals(EMPTY, rows(customValues(), null));
	}

	@Test
	public void badCustomValueToastsAndAddsNothing() {
		// A bad entry gives the toast, adds no row and stores nothing.
		assertEquals(EMPTY, rows(addShutter("abc"), null));
		assertEquals("'abc' is not a valid entry", ShadowToast.getTextOfLatestToast());
		assertEquals(EMPTY, rows(customValues(), null));
	}

	@Test
	public void preferencesFillIsoListsAndDisableQuickLaunchInFreeBuild() {
		PreferenceFragment f = (PreferenceFragment) open(ActivityMain.ACTION_PREFERENCES);
		// Both ISO pickers must offer the whole list from ValueListManager, compared as text.
		for (String k : new String[]{"iso_min", "iso_max"}) {
			assertEquals(ValueListManager.getISOList().toString(),
					Arrays.toString(((ListPreference) f.findPreference(k)).getEntries()));
		}
		// In the free build both quick-launch options are disabled.
		assertFalse(f.findPreference("camera_quick_launch").isEnabled());
		assertFalse(f.findPreference("sensor_quick_launch").isEnabled());
	}

	/**
	 * Finds the preference's row by identity and clicks it; if the preference is not listed,
	 * nothing happens.
	 */
	private static void click(PreferenceFragment f, Preference p) {
		ListView l = f.getListView();
		for (int i = 0; i < l.getCount(); i++) {
			if (l.getItemAtPosition(i) == p) {
				l.performItemClick(null, i, i);
			}
		}
	}

	/**
	 * entry indexes the language dialog's list. The result is the language of the locale now set
	 * on the application's resources.
	 */
	private static String pickLanguage(PreferenceFragment f, int entry) {
		click(f, f.findPreference("force_localization"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(d).clickOnItem(entry);
		// The pick posts its dismiss on the dialog's window, which Robolectric leaves unattached.
		d.dismiss();
		ShadowLooper.idleMainLooper();
		return LightMeterTools.getInstance().getResources().getConfiguration().locale.getLanguage();
	}

	@Test
	public void pickedLanguageBecomesTheLocale() {
		PreferenceFragment f = (PreferenceFragment) open(ActivityMain.ACTION_PREFERENCES);
		assertEquals("de", pickLanguage(f, 1));
		assertEquals("fr", pickLanguage(f, 3));
	}

	@Test
	public void paidQuickLaunchTickEnablesItsAlias() throws Exception {
		TestSupport.setPaid(true);
		PreferenceFragment f = (PreferenceFragment) open(ActivityMain.ACTION_PREFERENCES);
		Preference p = f.findPreference("camera_quick_launch");
		assertTrue(p.isEnabled());
		// Ticking the camera option must enable the .LaunchCameraMeter alias while the
		// .LaunchSensorMeter alias stays not enabled.
		click(f, p);
		PackageManager pm = a.getPackageManager();
		String alias = a.getPackageName() + ".Launch";
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				pm.getComponentEnabledSetting(new ComponentName(a, alias + "CameraMeter")));
		assertFalse(PackageManager.COMPONENT_ENABLED_STATE_ENABLED
				== pm.getComponentEnabledSetting(new ComponentName(a, alias + "SensorMeter")));
	}
}
