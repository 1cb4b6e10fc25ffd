/*
 * Checks the manual light meter. The tests pick EV or lux rows from the scene list, type EV
 * values, choose aperture, ISO and shutter from picker dialogs, step with the volume keys, and
 * read the EV handed back when a standalone meter activity is left with back. Every helper works
 * on the field a, which each test sets before calling any of them. row() and pick() both drain the
 * main looper, so the texts are read after the UI has updated. exposure() checks the EV, shutter
 * and aperture views together and adds the " EV" and " s" suffixes those views show.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.lightmeter.model.NavDrawerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LightMeterTest {
	Activity a;

	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
	}

	private ActivityMain main() {
		a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		return (ActivityMain) a;
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Tap the scene row whose EV column reads ev, typing input into its dialog when given. */
	private void row(String ev, String input) {
		// Rows are maps matched on their "ev" value, and each click gets a view built fresh from
		// the adapter. If no row matches, nothing is clicked, yet a given input still goes to
		// whatever dialog was shown last.
		ListView lv = (ListView) a.findViewById(R.id.myEVs);
		for (int i = 0; i < lv.getCount(); i++) {
			if (ev.equals(((Map<?, ?>) lv.getItemAtPosition(i)).get("ev"))) {
				// Only the first matching row is clicked.
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
				break;
			}
		}
		// The dialog's view is taken to be the EditText itself, and the positive button confirms
		// the typed text.
		if (input != null) {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(d).getView()).setText(input);
			d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Tap a view and pick item from its list; returns the list offered. */
	private ListAdapter pick(int id, String item) {
		// Every list item whose text matches is clicked, since the loop has no break. The closing
		// assertion also checks that the choice reached the tapped view, and the returned adapter
		// lets callers inspect the range that was offered.
		a.findViewById(id).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter l = d.getListView().getAdapter();
		for (int i = 0; i < l.getCount(); i++) {
			if (item.equals(l.getItem(i).toString())) {
				shadowOf(d).clickOnItem(i);
			}
		}
		ShadowLooper.idleMainLooper();
		assertEquals(item, text(id));
		return l;
	}

	private void exposure(String ev, String shutter, String f) {
		assertEquals(ev + " EV", text(R.id.evView));
		assertEquals(shutter + " s", text(R.id.shutterView));
		assertEquals(f, text(R.id.fView));
	}

	@Test
	public void manualMeterFromDrawer() throws Exception {
		// The saved JSON adds f/3.3 to the aperture choices, which is why it can be picked at the
		// end of this test.
		LightMeterTools.editor.putString("savedCustomValues", "{\"fstops\":[3.3]}").commit();
		ListView drawer = (ListView) main().findViewById(R.id.list_slidermenu);
		for (int i = 0; i < drawer.getCount(); i++) {
			// The drawer entry is found by its action rather than by its position.
			if (((NavDrawerItem) drawer.getItemAtPosition(i)).getAction() == ActivityMain.ACTION_MANUAL_METER) {
				drawer.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		pick(R.id.fView, "f/16");
		// At f/16, the 15 EV row gives 1/125 s.
		row("15", null);
		exposure("15.0", "1/125", "f/16");
		row("EV", "12");
		assertEquals("12.0 EV", text(R.id.evView));
		// Neither "abc" nor "7.5" changes the reading, which stays at the 12.0 typed before.
		row("EV", "abc");
		row("EV", "7.5");
		assertEquals("12.0 EV", text(R.id.evView));
		// 2560 lux shows as 10.0 EV, five stops under 15: 1/125 s doubled five times is about
		// 1/3.9 s, shown as 1/4.
		row("LX", "2560");
		exposure("10.0", "1/4", "f/16");
		// Going from f/16 to f/3.3 lets in (16/3.3)² ≈ 23.5 times more light, so 1/4 s becomes
		// about 1/94 s, shown as 1/100.
		pick(R.id.fView, "f/3.3");
		assertEquals("1/100 s", text(R.id.shutterView));
	}

	@Test
	public void backFromManualMeterReturnsEV() {
		// Leaving with back must set RESULT_OK and put the chosen row's EV into the double extra
		// "ev".
		a = Robolectric.buildActivity(ActivityManualMeter.class).setup().get();
		ShadowLooper.idleMainLooper();
		row("14", null);
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(14.0, shadowOf(a).getResultIntent().getDoubleExtra("ev", 0), 0);
	}

	@Test
	public void backAfterRecreateReturnsEV() {
		// The activity is recreated before it is used. With no row picked the extra reads 0.0, and
		// the -1 default passed to getDoubleExtra shows that the extra is really present.
		a = Robolectric.buildActivity(com.quarivel.lightmeter.activity.ActivityLightMeter.class).setup().recreate().get();
		ShadowLooper.idleMainLooper();
		a.onBackPressed();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(0.0, shadowOf(a).getResultIntent().getDoubleExtra("ev", -1), 0);
	}

	@Test
	public void exposureRulesInBothModes() {
		// These limits trim the ISO picker, so its first entry is ISO 50 and its last ISO 3200.
		LightMeterTools.editor.putString("iso_min", "50").putString("iso_max", "3200").commit();
		main().displayView(ActivityMain.ACTION_MANUAL_METER);
		ShadowLooper.idleMainLooper();
		FragmentLightMeter meter = (FragmentLightMeter) ((ActivityMain) a).getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
		row("15", null);
		exposure("15.0", "1/500", "f/8");
		// 1/500 s becomes 1/2000 s, two stops shorter, while the aperture stays at f/8, so ISO 400
		// is two stops above the starting speed.
		ListAdapter isos = pick(R.id.isoView, "ISO 400");
		assertEquals("ISO 50", isos.getItem(0));
		assertEquals("ISO 3200", isos.getItem(isos.getCount() - 1));
		exposure("15.0", "1/2000", "f/8");
		// Volume up moves both values one step, 1/2000 f/8 to 1/1600 f/9, keeping the EV; volume
		// down undoes it.
		key(KeyEvent.KEYCODE_VOLUME_UP);
		exposure("15.0", "1/1600", "f/9");
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		exposure("15.0", "1/2000", "f/8");
		// Picking a shutter speed puts the meter in mode 2, where the aperture follows: at ISO 400
		// and 15 EV, 1/125 s needs f/32.
		pick(R.id.shutterView, "1/125 s");
		assertEquals(2, meter.getMode());
		exposure("15.0", "1/125", "f/32");
		key(KeyEvent.KEYCODE_VOLUME_UP);
		exposure("15.0", "1/100", "f/36");
		key(KeyEvent.KEYCODE_VOLUME_DOWN);
		// Dropping two stops to ISO 100 keeps 1/125 s and opens the aperture from f/32 to f/16.
		pick(R.id.isoView, "ISO 100");
		exposure("15.0", "1/125", "f/16");
		// Picking an aperture puts the meter in mode 1, where the shutter follows: f/5.6 is two
		// stops wider than f/16, so 1/125 s becomes 1/1000 s.
		pick(R.id.fView, "f/5.6");
		assertEquals(1, meter.getMode());
		exposure("15.0", "1/1000", "f/5.6");
	}

	/**
	 * Calls onKeyUp directly, so no key-down event or dispatch chain is involved.
	 */
	private void key(int code) {
		((ActivityMain) a).onKeyUp(code, new KeyEvent(KeyEvent.ACTION_UP, code));
	}
}
