/*
 * Builds ActivityMain through Robolectric's full create-to-resume sequence and runs pending
 * main-looper tasks, then draws the decor view into a bitmap saved as PNG and prints the title of
 * every grid item that is a NavDrawerItem.
 */
package com.quarivel.lightmeter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;

import com.quarivel.lightmeter.model.NavDrawerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric, as Android would: the application LightMeterTools,
 * then the launcher ActivityMain. Saves a picture of the screen to target/screen.png and prints
 * the home tiles' titles. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Work posted during start-up runs now, so the screen drawn below is the settled one.
		ShadowLooper.idleMainLooper();

		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode gives real pixels
		// to draw into.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		Adapter tiles = ((GridView) activity.findViewById(R.id.grid)).getAdapter();
		for (int i = 0; i < tiles.getCount(); i++) {
			// Grid items of other types are skipped.
			if (tiles.getItem(i) instanceof NavDrawerItem) {
				System.out.println(((NavDrawerItem) tiles.getItem(i)).getTitle());
			}
		}
	}
}
