/*
 * Robolectric tests of the average-exposure screen: readings stored in the "evaverage" preference
 * are shown with their weighted average, renamed, reweighted and deleted through a row's
 * long-click menu, and a reading made in ActivityManualMeter is added both inside ActivityMain and
 * on ActivityAverageExposure. Helpers answer the latest dialog and run the main looper after each
 * step, so results are checked once settled.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AverageExposureTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
	}

	private ActivityMain main() {
		ActivityMain main = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.displayView(ActivityMain.ACTION_AVERAGE_EXPOSURE);
		ShadowLooper.idleMainLooper();
		return main;
	}

	private static String ev(Activity a) {
		return ((TextView) a.findViewById(R.id.evView)).getText().toString();
	}

	private static Map<?, ?> item(Activity a, int i) {
		return (Map<?, ?>) ((ListView) a.findViewById(R.id.exposures)).getItemAtPosition(i);
	}

	/** Answer the latest dialog: type text when given, then OK. */
	private static void ok(String text) {
		// The typed text goes into the dialog's own view, which must be an EditText.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (text != null) {
			((EditText) shadowOf(d).getView()).setText(text);
		}
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Open row i's menu with a long click on the list, then pick entry. */
	private static void menu(Activity a, int i, int entry) {
		ListView lv = (ListView) a.findViewById(R.id.exposures);
		lv.getChildAt(i).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void weightedAverageRenameDelete() {
		// Two readings, each as title, type, value and weight, every field followed by ~~&&~~: A
		// at 12.0 EV weight 100, B at 9.0 weight 50, averaging (12 * 100 + 9 * 50) / 150 = 11.0.
		LightMeterTools.editor.putString("evaverage", "A~~&&~~Sensor~~&&~~12.0~~&&~~100~~&&~~B~~&&~~Sensor~~&&~~9.0~~&&~~50~~&&~~").commit();
		ActivityMain a = main();
		assertEquals("11.0 EV", ev(a));
		// Menu entries as used here: 1 renames, 0 sets the weight, 2 deletes.
		menu(a, 1, 1);
		ok("C");
		assertEquals("A", item(a, 0).get("title"));
		assertEquals("C", item(a, 1).get("title"));
		menu(a, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(10);
		ShadowLooper.idleMainLooper();
		assertEquals("50", item(a, 0).get("weight"));
		// With A's weight at 50: (12 * 50 + 9 * 50) / 100 = 10.5.
		assertEquals("10.5 EV", ev(a));
		menu(a, 1, 2);
		ok(null);
		assertEquals(1, ((ListView) a.findViewById(R.id.exposures)).getCount());
		assertEquals("12.0 EV", ev(a));
		// The deletion is written back in the same record format.
		assertEquals("A~~&&~~Sensor~~&&~~12.0~~&&~~50~~&&~~", LightMeterTools.preferences.getString("evaverage", ""));
		menu(a, 0, 2);
		ok(null);
		// An empty list shows 0.0 EV.
		assertEquals("0.0 EV", ev(a));
	}

	/** Add a reading made in ActivityManualMeter at EV 13 from the caller's average screen. */
	private static void addManualReading(FragmentActivity caller, String name) {
		caller.findViewById(R.id.addexposure).performClick();
		ListView methods = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.spinnerList);
		// Position 2 of the method list is the one that starts ActivityManualMeter, as asserted
		// below.
		methods.performItemClick(null, 2, 2);
		ok(null);
		Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals(ActivityManualMeter.class.getName(), request.getComponent().getClassName());
		// The meter is built from the requested intent, and its result is handed back to the
		// caller by hand through receiveResult.
		Activity meter = Robolectric.buildActivity(ActivityManualMeter.class, request).setup().get();
		ShadowLooper.idleMainLooper();
		ListView scenes = (ListView) meter.findViewById(R.id.myEVs);
		// Scene row 5 gives the EV 13 reading the asserts expect; the back press ends the meter
		// with its result set.
		scenes.performItemClick(scenes.getAdapter().getView(5, null, scenes), 5, 5);
		meter.onBackPressed();
		shadowOf(caller).receiveResult(request, shadowOf(meter).getResultCode(), shadowOf(meter).getResultIntent());
		ShadowLooper.idleMainLooper();
		ok(name);
		Map<?, ?> row = item(caller, 0);
		// An empty name is stored as "unnamed".
		assertEquals(name.isEmpty() ? "unnamed" : name, row.get("title"));
		assertEquals("13.0", row.get("value"));
		assertEquals("Manual Calculator", row.get("type"));
		assertEquals("13.0 EV", ev(caller));
	}

	@Test
	public void manualReadingInsideMain() {
		addManualReading(main(), "Park");
	}

	@Test
	public void manualReadingOnAverageScreen() {
		FragmentActivity a = Robolectric.buildActivity(ActivityAverageExposure.class).setup().get();
		ShadowLooper.idleMainLooper();
		addManualReading(a, "");
	}
}
