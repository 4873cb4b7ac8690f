/*
 * Robolectric test that drives one full run. It posts a battery broadcast at 80 of 100, sets a
 * 5-minute interval with miku and teto checked on StartView, clicks the button, and starts
 * ViewService with the intent the click queued. It then sizes the surface to the screen so the
 * animation can draw, and polls until the service stops itself. Finally it writes frame 15 of the
 * posted frames to target/cut-in.png and prints the stored provider row.
 */
package com.main.supercut;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import device.DisplaySurface;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start (mvn -q test -Dtest=RunApp): does the device's part around the app, turns
 * the cut-in on every 5 minutes for miku and teto, and writes the frame at the end of the slide-in as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Sent sticky, so a later registration for ACTION_BATTERY_CHANGED still receives it; level
		// 80 on scale 100 is 80 percent.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));

		StartView start = Robolectric.setupActivity(StartView.class);
		((NumberPicker) start.findViewById(R.id.numpicker)).setValue(5);
		((CheckBox) start.findViewById(R.id.miku)).setChecked(true);
		((CheckBox) start.findViewById(R.id.teto)).setChecked(true);
		start.findViewById(R.id.bt).performClick();

		// getNextStartedService returns the intent the click passed to startService, with
		// START_STATE and RESET_STATE both true; Robolectric does not run that service by itself,
		// so the test builds and starts it here.
		ServiceController<ViewService> service =
				Robolectric.buildService(ViewService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		DisplaySurface.Holder surface = (DisplaySurface.Holder) service.get().animationView.getHolder();
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		// The holder has no bitmap to lock a canvas on until show runs; the w360dp-h640dp
		// qualifiers at xhdpi (2x) give 720 by 1280 pixels.
		surface.show(screen.widthPixels, screen.heightPixels);
		// There is no timeout here: if the service never stops itself, this loop never ends.
		while (!shadowOf(service.get()).isStoppedBySelf()) {
			Thread.sleep(100);
		}
		service.destroy();

		File png = new File("target/cut-in.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// Index 15 is the frame the class comment names as the end of the slide-in;
			// SupercutTest expects 31 frames in a run.
			surface.frames.get(15).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("cut-in frame: " + png.getAbsolutePath());
		Cursor row = app.getContentResolver().query(StartView.URI, StartView.COLUMNS, null, null, null);
		System.out.println("stored row: " + DatabaseUtils.dumpCursorToString(row));
		row.close();
	}

}
