/*
 * Covers the home window of ActivityMain and the home activities around it. The tests check tile
 * and drawer counts in free and paid builds, the trial toast, navigation and back stack across
 * recreation, the intents fired by tiles that leave the app, the optional EXIF reader add-on, the
 * dismissable notice headers, and the second ActivityHome built on a RecyclerView. The helpers
 * find the grid, the fragment shown and the tile titles; tap() clicks a tile by its title and
 * returns the activity it started. pm is the shadow package manager, used to set the install time
 * and to install the add-on.
 */
package com.quarivel.lightmeter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quarivel.lightmeter.model.NavDrawerItem;
import com.quarivel.lightmeter.view.HeaderGridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainWindowTest {
	/**
	 * PKG is the package whose first install time the trial test sets and the id expected in store
	 * links. EXIF is the add-on package installed in one test.
	 */
	static final String PKG = "lightmeter.hardware.lightsensor", EXIF = "com.quarivel.lmt_exifreader";
	ShadowPackageManager pm;

	@Before
	public void setUp() throws Exception {
		TestSupport.usePreferencesOfThisTest();
		pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	private static <A extends ActivityMain> A start(Class<A> type) {
		A a = Robolectric.buildActivity(type).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private static HeaderGridView grid(ActivityMain a) {
		return (HeaderGridView) a.findViewById(R.id.grid);
	}

	private static Fragment shown(ActivityMain a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_frame);
	}

	/**
	 * Only NavDrawerItem entries count as tiles; notice headers are skipped.
	 */
	private static List<String> tiles(ActivityMain a) {
		List<String> titles = new ArrayList<>();
		Adapter grid = grid(a).getAdapter();
		for (int i = 0; i < grid.getCount(); i++) {
			if (grid.getItem(i) instanceof NavDrawerItem) {
				titles.add(((NavDrawerItem) grid.getItem(i)).getTitle());
			}
		}
		return titles;
	}

	private static Intent tap(ActivityMain a, int title) {
		Adapter grid = grid(a).getAdapter();
		List<String> titles = tiles(a);
		// Tiles follow all other items in the adapter, so a tile's position is the count minus the
		// number of tiles plus its index. With 2 headers and 13 tiles, the third tile is at 15 -
		// 13 + 2 = 4. A title that is not found gives index -1, which lands on the item just
		// before the first tile.
		grid.getView(grid.getCount() - titles.size() + titles.indexOf(a.getString(title)), null, grid(a)).performClick();
		ShadowLooper.idleMainLooper();
		// getNextStartedActivity returns null if the click started nothing, and it consumes the
		// intent it returns.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void homeOpensWithTilesNoticesAndTrialDays() throws Exception {
		// With the app first installed two days before now, the free build shows the trial toast
		// with 60 days left.
		pm.getInternalMutablePackageInfo(PKG).firstInstallTime = System.currentTimeMillis() - 2 * 86400000L;
		ActivityMain a = start(ActivityMain.class);
		assertTrue(shown(a) instanceof ActivityHome.FragmentHome);
		// The free build has 13 tiles including purchase, two notice headers and 13 drawer
		// entries.
		assertEquals(13, tiles(a).size());
		assertTrue(tiles(a).contains(a.getString(R.string.action_purchase)));
		assertEquals(2, grid(a).getHeaderViewCount());
		assertEquals(13, ((ListView) a.findViewById(R.id.list_slidermenu)).getCount());
		assertEquals(a.getString(R.string.dialog_days_remaining) + " 60", ShadowToast.getTextOfLatestToast());

		// ShadowToast is reset so that the null check below sees only toasts from the second
		// start. The paid start drops purchase from the tiles and the drawer and opens
		// ActivityFirstRun.
		TestSupport.setPaid(true);
		ShadowToast.reset();
		a = start(ActivityMain.class);
		assertFalse(tiles(a).contains(a.getString(R.string.action_purchase)));
		assertEquals(12, ((ListView) a.findViewById(R.id.list_slidermenu)).getCount());
		assertNull(ShadowToast.getLatestToast());
		assertEquals(ActivityFirstRun.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tileAndDrawerOpenTheirScreensAndBackReturns() {
		// The controller is kept so that the same activity can be recreated below.
		ActivityController<ActivityMain> c = Robolectric.buildActivity(ActivityMain.class).setup();
		ActivityMain a = c.get();
		tap(a, R.string.action_dof_calc);
		assertTrue(shown(a) instanceof ActivityDOFCalculator.FragmentDOFCalculator);
		ListView drawer = (ListView) a.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (((NavDrawerItem) drawer.getItemAtPosition(i)).getTitle().equals(a.getString(R.string.action_grey_card))) {
				drawer.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		assertTrue(shown(a) instanceof ActivityGreyCard.FragmentGreyCard);
		// Recreated from its saved state, the window keeps its screen and back stack
		a = c.recreate().get();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(a) instanceof ActivityGreyCard.FragmentGreyCard);
		// Each back press pops one screen: grey card, then the DOF calculator, then home.
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(a) instanceof ActivityDOFCalculator.FragmentDOFCalculator);
		a.onBackPressed();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(a) instanceof ActivityHome.FragmentHome);
	}

	@Test
	public void leavingActionsFireTheirIntents() throws Exception {
		ActivityMain a = start(ActivityMain.class);
		// The email tile starts a chooser that wraps the send intent in EXTRA_INTENT, so the send
		// intent is unwrapped before it is checked.
		Intent mail = tap(a, R.string.action_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[]{a.getString(R.string.contactemail)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("http://youtu.be/m7R9NemPbng", tap(a, R.string.action_video).getDataString());
		// After the first pass the static flag is set to true by reflection, so the second pass
		// expects the second store prefix for both purchase and rate.
		String[] stores = {"market://details?id=", "http://www.amazon.com/gp/mas/dl/android?p="};
		Field amazon = LightMeterTools.class.getDeclaredField("ISAMAZON");
		amazon.setAccessible(true);
		for (String store : stores) {
			for (int action : new int[]{R.string.action_purchase, R.string.action_rate_app}) {
				Intent view = tap(a, action);
				assertEquals(Intent.ACTION_VIEW, view.getAction());
				assertEquals(store + PKG, view.getDataString());
			}
			amazon.set(null, true);
		}
	}

	@Test
	public void exifAddOnLaunchesOrTellsItIsMissing() {
		ActivityMain a = start(ActivityMain.class);
		// Without the add-on there is no EXIF tile, and asking for the screen directly shows the
		// not-installed dialog.
		assertFalse(tiles(a).contains(a.getString(R.string.action_exif_reader)));
		a.displayView(ActivityMain.ACTION_EXIF_READER);
		assertEquals(a.getString(R.string.dialog_package_not_installed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// The add-on is installed with a launcher activity, and a new ActivityMain is started so
		// its grid sees the add-on. Tapping the tile must then launch exactly that component.
		PackageInfo exif = new PackageInfo();
		exif.packageName = EXIF;
		pm.installPackage(exif);
		ComponentName main = new ComponentName(EXIF, EXIF + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		a = start(ActivityMain.class);
		assertEquals(main, tap(a, R.string.action_exif_reader).getComponent());
	}

	@Test
	public void closedNoticeStaysClosedAndTheOtherActs() {
		ActivityMain a = start(ActivityMain.class);
		// Closes the first notice header. Delayed UI tasks are run too, because the header count
		// is checked only after them.
		grid(a).getAdapter().getView(0, null, grid(a)).findViewById(R.id.close).performClick();
		ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
		assertEquals(1, grid(a).getHeaderViewCount());
		// A freshly started window still has one header, so the closed notice is remembered.
		a = start(ActivityMain.class);
		assertEquals(1, grid(a).getHeaderViewCount());
		View notice = grid(a).getAdapter().getView(0, null, grid(a));
		assertEquals(a.getString(R.string.dialog_add_translation_title), ((TextView) notice.findViewById(R.id.action_title)).getText().toString());
		notice.findViewById(R.id.action).performClick();
		// The remaining translation notice's action starts a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());
	}

	@Test
	public void bothHomeActivitiesOpenWithTheirGrids() {
		ActivityHome old = start(ActivityHome.class);
		assertTrue(shown(old) instanceof ActivityHome.FragmentHome);
		assertEquals(13, tiles(old).size());
		assertEquals(2, grid(old).getHeaderViewCount());

		com.quarivel.lightmeter.activity.ActivityHome a = start(com.quarivel.lightmeter.activity.ActivityHome.class);
		assertTrue(shown(a) instanceof com.quarivel.lightmeter.activity.ActivityHome.FragmentHome);
		RecyclerView.Adapter grid = ((RecyclerView) a.findViewById(R.id.grid)).getAdapter();
		// This grid holds 3 leading items before the 13 tiles, so position 3 + 4 is the fifth
		// tile.
		assertEquals(3 + 13, grid.getItemCount());
		// The holder is created and bound by hand for that position, so the click goes through the
		// listener bound for that tile, which opens the DOF calculator.
		RecyclerView.ViewHolder tile = grid.createViewHolder((RecyclerView) a.findViewById(R.id.grid), grid.getItemViewType(3 + 4));
		grid.bindViewHolder(tile, 3 + 4);
		tile.itemView.performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shown(a) instanceof ActivityDOFCalculator.FragmentDOFCalculator);
	}
}
