/*
 * Start screen that shows the provider's stored settings row, lets the user pick an interval of 1
 * to 60 minutes and the characters, and toggles ViewService on or off. Each toggle rewrites the
 * provider as a single row: it deletes all rows, then inserts the edited copy, and starts
 * ViewService with the new on/off state in its extras. getDB runs before any edit, so columns the
 * screen does not touch keep their stored values or fall back to "0".
 */
package com.main.supercut;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.Toast;

public class StartView extends Activity {

	static final Uri URI = Uri.parse("content://com.database.recode.recode/");
	/**
	 * Order matters: indices 4 to 9 are the character columns, matched one-to-one with CHARA_IDS,
	 * so COLUMNS[i + 4] pairs with checkbox i.
	 */
	static final String[] COLUMNS = {"minuts", "count", "battery", "callword",
			"miku", "musume", "ren", "rin", "ruka", "teto", "workingflag"};
	static final int[] CHARA_IDS = {R.id.miku, R.id.musume, R.id.ren, R.id.rin, R.id.ruka, R.id.teto};

	NumberPicker np;
	CheckBox[] charas = new CheckBox[6];
	boolean working;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout4startview);

		//DBの値を表示
		ContentValues row = getDB();
		np = findViewById(R.id.numpicker);
		np.setMinValue(1);
		np.setMaxValue(60);
		// The picker's minimum is 1, so a stored "0", which getDB gives when the table is empty,
		// shows as 1.
		np.setValue(Math.max(1, Integer.valueOf(row.getAsString("minuts"))));
		for(int i = 0; i < 6; i++){
			charas[i] = findViewById(CHARA_IDS[i]);
			charas[i].setChecked(row.getAsString(COLUMNS[i + 4]).equals("1"));
		}
		working = row.getAsString("workingflag").equals("1");
		showWorking();
	}

	/**
	 * bt: OFFならキャラと間隔を保存してViewServiceを開始、ONならalarm解除
	 */
	public void onClickBt(View v){
		ContentValues row = getDB();
		// Settings are saved only when turning on; turning off keeps the stored interval and
		// characters and changes only workingflag.
		if(!working){
			boolean selected = false;
			row.put("minuts", String.valueOf(np.getValue()));
			row.put("callword", getString(R.string.hello_world));
			for(int i = 0; i < 6; i++){
				row.put(COLUMNS[i + 4], charas[i].isChecked() ? "1" : "0");
				selected |= charas[i].isChecked();
			}
			// With no box checked the method returns before working is flipped, so nothing is
			// stored, no service starts and the button stays off.
			if(!selected){
				Toast.makeText(this, R.string.select_char, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		working = !working;
		row.put("workingflag", working ? "1" : "0");

		ContentResolver cr = getContentResolver();
		// Delete-then-insert keeps the table at one row, and the inserted values hold every column
		// that getDB read.
		cr.delete(URI, null, null);
		cr.insert(URI, row);

		Intent it = new Intent(this, ViewService.class);
		it.putExtra("START_STATE", working);
		// RESET_STATE always equals START_STATE: true when turning on, false when turning off.
		it.putExtra("RESET_STATE", working);//count,batteryを初期化
		startService(it);
		showWorking();
	}

	/**
	 * DBの最後の行 (無ければ全列"0")
	 */
	ContentValues getDB(){
		ContentValues row = new ContentValues();
		for(String column : COLUMNS){
			row.put(column, "0");
		}
		Cursor c = getContentResolver().query(URI, COLUMNS, null, null, null);
		// Every row overwrites the defaults in turn, so the last row the cursor returns wins.
		while(c.moveToNext()){
			DatabaseUtils.cursorRowToContentValues(c, row);
		}
		c.close();
		return row;
	}

	void showWorking(){
		findViewById(R.id.bt).setBackgroundResource(working ? R.drawable.onbt : R.drawable.offbt);
	}

}
