/*
 * Runs each showing of the overlay animation and keeps the repeat timer going. Each start may
 * first reset the count and battery baseline. It then either adds a full-screen overlay holding an
 * AnimationSurfaceView and sets an alarm to start this service again after the stored interval, or
 * cancels that alarm. A receiver registered in onCreate stops the service on screen off or
 * shutdown, the animation calls preDestroy when it finishes, and onDestroy removes the overlay.
 */
package com.main.supercut;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.Calendar;

public class ViewService extends Service {
	
	AnimationSurfaceView animationView = null;
	BroadcastReceiver br;	
	LinearLayout ll;
	WindowManager wm;
	
	@Override
	public void onCreate(){
		
		super.onCreate();
		br=new BroadcastReceiver(){

			//受信登録の解除はonDestroyで行う
			@Override
			public void onReceive(Context context,Intent intent){
				String action=intent.getAction();
				if(action.equals(Intent.ACTION_SCREEN_OFF)){
					stopSelf();
				}else if(action.equals(Intent.ACTION_SHUTDOWN)){
					stopSelf();
				}

			}
			
		};
		IntentFilter filter=new IntentFilter();

		filter.addAction(Intent.ACTION_SCREEN_OFF);

		filter.addAction(Intent.ACTION_SHUTDOWN);

		registerReceiver(br,filter);
		
		}
	
	@SuppressLint("NewApi")
	@Override
	public int onStartCommand(Intent intent,int flags,int startId){
	
		// These are cleared so that a start with START_STATE false leaves wm null, and onDestroy
		// then skips removing a view.
		animationView = null;
		ll=null;
		wm=null;
		
		//フラグ
		boolean stateStartFlag=intent.getBooleanExtra("START_STATE", true);//default TRUE
		//StartViewからの開始だけcountとbatteryを初期化
		if(intent.getBooleanExtra("RESET_STATE", false)){
			resetDB();
		}
				
		//DBのminuts取得
		String getTimeS=getDB();
		//分をミリ秒に
		long getAlarmTimeI=Integer.valueOf(getTimeS) * 1000 * 60;
	     
		//自分を呼び出すalarm用Intent
		Intent setIntent_ViewService = new Intent(this,ViewService.class);

		Calendar Cal=Calendar.getInstance();
		long startTimeInMillis=Cal.getTimeInMillis();//今の時間

			// set and cancel build this the same way, with request code 0 and the same component,
			// so cancel matches the alarm set earlier; FLAG_CANCEL_CURRENT replaces any previous
			// one.
			PendingIntent putPendIntent = PendingIntent.getService(
					getApplicationContext(),
					0,					//req code
					setIntent_ViewService,
					PendingIntent.FLAG_CANCEL_CURRENT
					);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
		
		if(stateStartFlag){
		//オーバーレイのView作成
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
		WindowManager.LayoutParams.MATCH_PARENT, 
		WindowManager.LayoutParams.MATCH_PARENT,
		WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
		WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
		PixelFormat.TRANSLUCENT);
		
		// Constructing the view already loads the settings, builds the bitmaps and advances the
		// stored count; drawing starts once the window creates its surface.
		animationView=new AnimationSurfaceView(this);
		ll=new LinearLayout(getApplicationContext());
		ll.addView(animationView);
	
		wm=(WindowManager)getSystemService(WINDOW_SERVICE);
		wm.addView(ll, params);

		//次回のalarm
	    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
	            // From KitKat on, set may be deferred, so setWindow with a zero-length window asks
	            // for delivery at the given time. For example, now T with a 15-minute interval
	            // gives T + 900000.
	            am.set(AlarmManager.RTC_WAKEUP, getAlarmTimeI+startTimeInMillis, putPendIntent);
	        }else{
	            am.setWindow(AlarmManager.RTC_WAKEUP, getAlarmTimeI+startTimeInMillis, 0, putPendIntent);
	        }
	        
		}else{
			
			//alarm解除
			am.cancel(putPendIntent);
			
		}
		
		// The alarm, not the system, restarts the service, so it is not recreated after being
		// killed.
		return START_NOT_STICKY;
			
	}

	/**
	 * DBにあるminutsの値get
	 * @return minutsの値(無ければ"0")
	 */
	public String getDB(){	

	Intent it=new Intent();
	it.setData(Uri.parse("content://com.database.recode.recode/"));
	String[] columnsLists=new String[]
			{"minuts"};

	ContentResolver cr=getContentResolver();
	Cursor c=cr.query(it.getData(),columnsLists,null,null,null);
	// This stays "0" when the table is empty, and with several rows the last one wins.
	String getMinuts="0";
	if(c.moveToFirst()){
		do{
			getMinuts=c.getString(0);

		}while(c.moveToNext());

	}
	c.close();
	return getMinuts;

}
	
	
	/**
	 * DBのcountを0に、batteryを今の電池残量に戻す
	 */
	public void resetDB(){
	Intent it=new Intent();
	it.setData(Uri.parse("content://com.database.recode.recode/"));
	String[] columnsLists=new String[] 
			{"minuts",
			"count",
			"battery",
			"callword",
			"miku",
			"musume",
			"ren",
			"rin",
			"ruka",
			"teto",
			"workingflag"};

	// These defaults are used when the table is empty; count and battery need none because they
	// are always set below.
	String getMinuts = "0";
	String getCount;
	String getBattery;
	String getCallword = "0";
	String getMiku = "0";
	String getMusume = "0";
	String getRen = "0";
	String getRin = "0";
	String getRuka = "0";
	String getTeto = "0";
	String getWorkingflag = "0";

	ContentResolver cr=getContentResolver();
	Cursor c=cr.query(it.getData(),columnsLists,null,null,null);

	if(c.moveToFirst()){
		do{
			getMinuts=c.getString(0);						
			getCount=c.getString(1);
			getBattery=c.getString(2);
			getCallword=c.getString(3);
			getMiku=c.getString(4);
			getMusume=c.getString(5);
			getRen=c.getString(6);
			getRin=c.getString(7);
			getRuka=c.getString(8);
			getTeto=c.getString(9);
			getWorkingflag=c.getString(10);	
			
		}while(c.moveToNext());
	}
	c.close();
	Intent batteryIntent=registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	int level=batteryIntent.getIntExtra("level", -1);
	int scale=batteryIntent.getIntExtra("scale", -1);	
	// This becomes the baseline that CommentCompany subtracts from to report the battery drop; for
	// example, level 45 of scale 50 stores 90.
	getBattery=String.valueOf(level *100/scale);//いまの%
		getCount="0";		//再初期化
		
		// All rows are replaced by one, keeping every other column as it was read.
		cr.delete(it.getData(),null,null);
		ContentValues cv=new ContentValues();
		cv.put("minuts",getMinuts);
		cv.put("count", getCount);
		cv.put("battery", getBattery);
		cv.put("callword", getCallword);
		cv.put("miku", getMiku);
		cv.put("musume", getMusume);
		cv.put("ren", getRen);
		cv.put("rin", getRin);
		cv.put("ruka", getRuka);
		cv.put("teto", getTeto);
		cv.put("workingflag", getWorkingflag);
		cr.insert(it.getData(),cv);
		
	}
	
	public void preDestroy(){
		// The render thread calls this when the animation ends; stopSelf leads to onDestroy, which
		// removes the overlay.
		stopSelf();
		
	}
	
	
	@Override
	public void onDestroy(){
		unregisterReceiver(br);
		animationView=null;
		// ll and wm are set only when START_STATE was true.
		if(wm != null){
			wm.removeView(ll);
		}
		ll=null;
		wm=null;
		super.onDestroy();
		
	}
	
	@Override
	public IBinder onBind(Intent intent){
		return null;
	}
	
	
}
