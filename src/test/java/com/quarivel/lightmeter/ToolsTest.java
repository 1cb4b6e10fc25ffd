/*
 * Checks the DOF calculator's results for a subject inside and beyond the hyperfocal distance and
 * for a bad entry, and checks the grey card's colour. open() builds ActivityMain, shows the
 * requested screen and returns that fragment's root view.
 */
package com.quarivel.lightmeter;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
	}

	private View open(int action) {
		ActivityMain a = Robolectric.buildActivity(ActivityMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		a.displayView(action);
		ShadowLooper.idleMainLooper();
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_frame).getView();
	}

	/** Enters focal length, f-stop and distance (0.03 mm CoC as it starts), calculates, returns the results. */
	private String calc(View v, String... in) {
		// The ids follow the order of the inputs; fewer than three inputs throws
		// ArrayIndexOutOfBoundsException.
		int[] ids = {R.id.dof_focal_length, R.id.dof_fstop, R.id.dof_distance};
		for (int i = 0; i < 3; i++) {
			((TextView) v.findViewById(ids[i])).setText(in[i]);
		}
		v.findViewById(R.id.dof_calculate).performClick();
		String s = "";
		for (int id : new int[]{R.id.dof_hyperfocal, R.id.dof_near, R.id.dof_far}) {
			s += ((TextView) v.findViewById(id)).getText() + "|";
		}
		return s;
	}

	@Test
	public void dofCalculatorGivesHyperfocalNearAndFar() {
		// These figures agree with H = f²/(N·c) + f = 2500/0.24 + 50 ≈ 10466.7 mm. The near limit
		// is s(H - f)/(H + s - 2f) ≈ 5114.6 mm, and the far limit is s(H - f)/(H - s) ≈ 223214 mm.
		assertEquals("Hyperfocal distance: 10.47 m|Near limit: 5.11 m|Far limit: 223.21 m|",
				calc(open(ActivityMain.ACTION_DOF_CALC), "50", "8", "10"));
	}

	@Test
	public void dofPastHyperfocalIsInfiniteAndBadEntryShowsMessage() {
		View v = open(ActivityMain.ACTION_DOF_CALC);
		String far = "Hyperfocal distance: 10.47 m|Near limit: 6.86 m|Far limit: infinity|";
		// At 20 m, beyond the 10.47 m hyperfocal distance, the far limit is infinity. The near
		// limit is 20000 × 10416.7 / 30366.7 ≈ 6860 mm, shown as 6.86 m.
		assertEquals(far, calc(v, "50", "8", "20"));
		// A bad f-stop shows the toast and leaves the results of the previous calculation in
		// place.
		assertEquals(far, calc(v, "50", "abc", "10"));
		assertEquals("'abc' is not a valid entry", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void greyCardShowsItsGrey() {
		View card = open(ActivityMain.ACTION_GREY_CARD).findViewById(R.id.grey_card);
		// The background must be a ColorDrawable with exactly this ARGB value.
		assertEquals(0xFF777777, ((ColorDrawable) card.getBackground()).getColor());
	}
}
