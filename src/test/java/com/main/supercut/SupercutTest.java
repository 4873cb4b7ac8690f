/*
 * Robolectric tests of StartView, ViewService and the provider working together, most of them
 * starting from a row written through putRow. LEGACY graphics mode is the class default so that
 * drawing is recorded rather than rendered, and the bubble tests read drawn text from bitmap
 * descriptions; the cut-in test switches to NATIVE so real pixels can be checked. Helpers build a
 * row from a space-separated string, read back the single row while asserting there is exactly
 * one, post battery levels as sticky broadcasts, and create and start a ViewService for a given
 * intent.
 */
package com.main.supercut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import device.DisplaySurface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class SupercutTest {

	Application app = RuntimeEnvironment.getApplication();
	ContentResolver cr = app.getContentResolver();

	/** "minuts count battery callword miku musume ren rin ruka teto workingflag" */
	static ContentValues values(String columns){
		// Values map to COLUMNS by position, so a shorter string leaves the remaining columns
		// unset and no value can contain a space; "7 2 90 hi ..." gives minuts=7, count=2,
		// battery=90, callword=hi.
		ContentValues row = new ContentValues();
		String[] values = columns.split(" ");
		for(int i = 0; i < values.length; i++){
			row.put(StartView.COLUMNS[i], values[i]);
		}
		return row;
	}

	void putRow(String columns){
		// Same delete-then-insert as StartView.onClickBt, so the table holds one row.
		cr.delete(StartView.URI, null, null);
		cr.insert(StartView.URI, values(columns));
	}

	ContentValues row(){
		ContentValues row = new ContentValues();
		Cursor c = cr.query(StartView.URI, StartView.COLUMNS, null, null, null);
		// Fails unless the table has exactly one row, which every writer here keeps by deleting
		// first.
		assertTrue(c.moveToFirst());
		DatabaseUtils.cursorRowToContentValues(c, row);
		assertFalse(c.moveToNext());
		c.close();
		return row;
	}

	void battery(int level){
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
	}

	ServiceController<ViewService> start(Intent intent){
		// startCommand(0, 1) passes flags 0 and start ID 1, running onStartCommand once after
		// onCreate.
		return Robolectric.buildService(ViewService.class, intent).create().startCommand(0, 1);
	}

	ShadowAlarmManager alarms(){
		return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	}

	String bubble(ServiceController<ViewService> service){
		// Under TextCanvas, the bitmap at gradeComment[14] carries in its description the text
		// drawn on it.
		return shadowOf(service.get().animationView.gradeComment[14]).getDescription();
	}

	// 1. start screen
	@Test
	public void startScreenShowsTheStoredRow(){
		// workingflag is "1", so the button should show onbt; minuts 7 sets the picker, and the
		// musume and teto columns are "1".
		putRow("7 2 90 hi 0 1 0 0 0 1 1");
		StartView start = Robolectric.setupActivity(StartView.class);
		assertEquals(7, ((NumberPicker) start.findViewById(R.id.numpicker)).getValue());
		// Only positions 5 and 9 of the row are "1", which are musume and teto.
		boolean[] checked = {false, true, false, false, false, true};
		for(int i = 0; i < 6; i++){
			assertEquals(checked[i], ((CheckBox) start.findViewById(StartView.CHARA_IDS[i])).isChecked());
		}
		assertEquals(R.drawable.onbt, shadowOf(start.findViewById(R.id.bt).getBackground()).getCreatedFromResId());
	}

	// 2. turn on, and resetDB keeps the other columns
	@Test
	public void turnOnSavesTheChoiceAndTheServiceResetsCountAndBattery(){
		putRow("1 4 99 hi 1 0 0 0 0 0 0");
		StartView start = Robolectric.setupActivity(StartView.class);
		((NumberPicker) start.findViewById(R.id.numpicker)).setValue(3);
		((CheckBox) start.findViewById(R.id.miku)).setChecked(false);
		((CheckBox) start.findViewById(R.id.ren)).setChecked(true);
		start.findViewById(R.id.bt).performClick();
		assertEquals(R.drawable.onbt, shadowOf(start.findViewById(R.id.bt).getBackground()).getCreatedFromResId());

		battery(70);
		// Starts the service with the exact intent the click queued, whose RESET_STATE is true.
		start(shadowOf(app).getNextStartedService());
		// Expected row: minuts 3 from the picker, count reset to 1 by the first cut-in, battery 70
		// read at start, only ren checked, workingflag 1; callword comes from a string resource,
		// so the "-" is replaced on the next line.
		ContentValues expected = values("3 1 70 - 0 0 1 0 0 0 1");
		expected.put("callword", app.getString(R.string.hello_world));
		assertEquals(expected, row());
	}

	@Test
	public void turnOnWithNoCharacterStartsNothing(){
		// No row is stored, so getDB gives all "0", no box is checked and a click must be refused.
		StartView start = Robolectric.setupActivity(StartView.class);
		start.findViewById(R.id.bt).performClick();
		assertEquals(app.getString(R.string.select_char), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
		assertEquals(R.drawable.offbt, shadowOf(start.findViewById(R.id.bt).getBackground()).getCreatedFromResId());
	}

	// 3. cut-in
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cutInSlidesInAndOutThenTheServiceStopsAndTheOverlayGoes() throws Exception {
		putRow("5 0 90 hi 1 0 0 0 0 0 1");
		battery(90);
		// This intent carries no RESET_STATE, and count still goes from 0 to 1 once the service
		// starts.
		ServiceController<ViewService> service = start(new Intent(app, ViewService.class));
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE));
		// Starting adds one overlay view to the window manager, and destroy must remove it.
		assertEquals(1, wm.getViews().size());
		assertEquals("1", row().getAsString("count"));

		DisplaySurface.Holder surface = (DisplaySurface.Holder) service.get().animationView.getHolder();
		// 480 by 800 surface, so pixel (479, 700) lies on the right edge near the bottom.
		surface.show(480, 800);
		for(int wait = 0; !shadowOf(service.get()).isStoppedBySelf(); wait++){
			// Caps the wait at about 10 seconds, 100 waits of 100 ms.
			assertTrue(wait < 100);
			Thread.sleep(100);
		}
		// 31 frames are posted; frame 15 has colour 0x39C5BB at that pixel, and the last frame is
		// 0 there (fully transparent) once the cut-in has left.
		assertEquals(31, surface.frames.size());
		assertEquals(Color.rgb(0x39, 0xC5, 0xBB), surface.frames.get(15).getPixel(479, 700));
		assertEquals(0, surface.frames.get(30).getPixel(479, 700));

		service.destroy();
		assertEquals(0, wm.getViews().size());
	}

	/** LEGACY mode's Canvas, which also writes the text it draws into its bitmap's description */
	@Implements(Canvas.class)
	public static class TextCanvas extends ShadowLegacyCanvas {
		@Implementation
		@Override
		protected void drawText(String text, float x, float y, Paint paint){
			// Runs the legacy drawing first, then appends the text, so drawn strings land in the
			// description in draw order.
			super.drawText(text, x, y, paint);
			appendDescription(text);
		}
	}

	// 4. bubble text
	@Test
	@Config(shadows = TextCanvas.class)
	public void bubbleGreetsFirstThenTellsTimeAndBatteryUsed(){
		putRow("5 0 90 hi 1 0 0 0 0 0 1");
		battery(90);
		// With count 0 the first cut-in must show callword "hi" and the current level 90 followed
		// by battery_power.
		String first = bubble(start(new Intent(app, ViewService.class)));
		assertTrue(first, first.contains("hi") && first.contains("90" + app.getString(R.string.battery_power)));

		// With count 3 and minuts 5 the assertion expects 15, which is 3 times 5; the stored 90
		// minus the current 72 gives the expected 18.
		putRow("5 3 90 hi 1 0 0 0 0 0 1");
		battery(72);
		String later = bubble(start(new Intent(app, ViewService.class)));
		assertTrue(later, later.contains("15" + app.getString(R.string.minutes_elapsed))
				&& later.contains("18" + app.getString(R.string.battery_down)));
	}

	// 5. repeat
	@Test
	public void alarmStartsTheNextCutInWithoutReset(){
		putRow("5 0 90 hi 1 0 0 0 0 0 1");
		battery(90);
		start(new Intent(app, ViewService.class).putExtra("RESET_STATE", true));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		// The alarm is expected 5 minutes (300000 ms) from now, within a 1000 ms tolerance,
		// matching minuts 5.
		assertEquals(5 * 60 * 1000, alarm.getTriggerAtMs() - System.currentTimeMillis(), 1000);

		battery(60);
		// The alarm's PendingIntent holds an intent without a reset, so count advances to 2 and
		// the stored battery stays 90 even though the broadcast now says 60.
		start(shadowOf(alarm.operation).getSavedIntent());
		assertEquals("2", row().getAsString("count"));
		assertEquals("90", row().getAsString("battery"));
	}

	// 6. turn off
	@Test
	public void turnOffCancelsTheAlarmAndTheServiceEndsCleanly(){
		putRow("5 0 90 hi 1 0 0 0 0 0 1");
		battery(90);
		start(new Intent(app, ViewService.class));
		StartView start = Robolectric.setupActivity(StartView.class);
		// The stored row has workingflag 1, so this click turns the service off and queues a
		// ViewService intent with START_STATE false.
		start.findViewById(R.id.bt).performClick();
		assertEquals("0", row().getAsString("workingflag"));

		// Running the off intent and then destroying the service must leave no alarm scheduled.
		start(shadowOf(app).getNextStartedService()).destroy();
		assertNull(alarms().peekNextScheduledAlarm());
	}

	// 7. screen off
	@Test
	public void screenOffStopsTheService(){
		putRow("5 0 90 hi 1 0 0 0 0 0 1");
		battery(90);
		ServiceController<ViewService> service = start(new Intent(app, ViewService.class));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		// Broadcast receivers run on the main looper, so it is idled before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	// 8. data store
	@Test
	public void providerKeepsTheRow(){
		ViewService service = Robolectric.buildService(ViewService.class).create().get();
		// The service's getDB returns the stored minuts as a string, and "0" when the table is
		// empty.
		assertEquals("0", service.getDB());
		putRow("9 1 80 hi 0 0 0 1 0 0 1");
		assertEquals("9", service.getDB());
		assertEquals(values("9 1 80 hi 0 0 0 1 0 0 1"), row());
		cr.delete(StartView.URI, null, null);
		assertEquals("0", service.getDB());
	}

	@Test
	public void onlyCheckedCharactersArePicked(){
		putRow("5 0 90 hi 0 0 0 0 1 0 1");
		battery(90);
		// With only ruka checked, the description of gradeBmp[14] is expected to contain "ruka1".
		String picked = shadowOf(start(new Intent(app, ViewService.class)).get().animationView.gradeBmp[14]).getDescription();
		assertTrue(picked, picked.contains("ruka1"));
	}

}
