/*
 * Builds the speech bubble shown beside the character. choiceComment reads the settings row,
 * writes two text lines onto the bubble background and prerenders 15 copies of rising opacity.
 * When no time has elapsed yet, the lines show the call word and the current battery percentage;
 * otherwise they show the elapsed minutes and the battery drop since the stored baseline.
 * countPlusFlagonDB then rewrites the row with the count raised by one, reusing the values getDB
 * loaded, so it must follow choiceComment.
 */
package com.main.supercut;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

public class CommentCompany{

	private Bitmap backgroundBmp;
	private Bitmap commentBmp;
	
	//comment絡み
	private int com_width;
	private int com_height;
	private Bitmap[] gradeCommentBmp;

	//DBの値
	String getMinuts;					
	String getCount;
	String getBattery;
	String getCallword;
	String getMiku;
	String getMusume;
	String getRen;
	String getRin;
	String getRuka;
	String getTeto;
	String getWorkingFlag;

	AnimationSurfaceView asv=null;
	
	public CommentCompany(AnimationSurfaceView av){
	asv=av;
	}

	
	public int getBatteryLevel(){

		// A null receiver only reads the last battery broadcast without registering anything. The
		// percentage is truncated; for example, level 45 of scale 50 gives 90.
		Intent batteryIntent=asv.getContext().registerReceiver(null,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		int level=batteryIntent.getIntExtra("level", -1);
		int scale=batteryIntent.getIntExtra("scale", -1);
		
		return level *100/scale;
		
	}
	
	
	public void choiceComment(){
			
		getDB();
		
		//経過時間 = minuts * count
		int getTimeI=Integer.valueOf(getMinuts) * Integer.valueOf(getCount);

		//1行目と2行目
		String commentRise="";
		String commentBattery="";
		if(getTimeI==0){

			commentRise=getCallword;
			commentBattery=String.valueOf(getBatteryLevel())+asv.getContext().getString(R.string.battery_power);

			
		}else{

			commentRise=String.valueOf(getTimeI)+
					asv.getContext().getString(R.string.minutes_elapsed);
			// This is the stored baseline minus the current level, so a stored 90 and a current 72
			// print 18.
			commentBattery=String.valueOf(Integer.valueOf(getBattery) - getBatteryLevel()) +
					asv.getContext().getString(R.string.battery_down);
		}
		
		
		//comment吹き出し
		final float PX=asv.getContext().getResources().getDisplayMetrics().density;
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		// The text size is 28 density-independent pixels, for example 56 px at density 2.
		p.setTextSize(28 *PX);
		
		Rect r=new Rect();
		p.getTextBounds(commentBattery, 0, commentBattery.length(), r);
		
		final Paint.FontMetrics FM_com=p.getFontMetrics();
		// The line height spans from the top of the tallest glyph to the bottom of the lowest one;
		// top is negative, hence abs.
		int line_height = (int)(Math.abs(FM_com.top)+FM_com.bottom);
		
		backgroundBmp=BitmapFactory.decodeResource(asv.getContext().getResources(),R.drawable.huki6);
		commentBmp=Bitmap.createBitmap(backgroundBmp.getWidth(),backgroundBmp.getHeight(),Config.ARGB_8888);
		
		
		Canvas cv=new Canvas(commentBmp);
		cv.drawBitmap(backgroundBmp, 0,0, null);
		// The baselines sit half a line above and one line below the bubble's vertical middle, 20
		// px from its left edge.
		cv.drawText(commentRise,20,backgroundBmp.getHeight()/2-line_height/2, p);
		cv.drawText(commentBattery,20,backgroundBmp.getHeight()/2+line_height,p);
		
		//コメント枠サイズ
		com_width=commentBmp.getWidth();
		com_height=commentBmp.getHeight();
		
		//吹き出し
		//アルファを段階的に上げた15枚
		gradeCommentBmp= new Bitmap[15];
		for(int i=0;i<15;i++){
			Bitmap bmpGrade = Bitmap.createBitmap(commentBmp.getWidth(),commentBmp.getHeight(), Config.ARGB_8888);
			Canvas cvs=new Canvas(bmpGrade);
			BitmapDrawable bd=new BitmapDrawable(asv.getResources(),commentBmp);
			bd.setBounds(0, 0, commentBmp.getWidth(), commentBmp.getHeight());
			// This ramp is exponential: i=0 gives 1, i=1 gives 2, and i=14 reaches about 255, so
			// the bubble stays faint longer than the character's linear fade.
			int alpha=(int) Math.pow(1.44689166,i+1);
			bd.setAlpha(alpha);
			bd.draw(cvs);
			gradeCommentBmp[i]= bmpGrade;
		}
		
	}
	
	public void getDB(){
		
		Intent it=new Intent();
		it.setData(Uri.parse("content://com.database.recode.recode/"));
		String [] columnsLists=new String[]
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

		ContentResolver cr=asv.getContext().getContentResolver();
		Cursor c=cr.query(it.getData(),columnsLists,null,null,null);

		if(c.moveToFirst()){

			do{
				// Only the last row's values survive the loop.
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
				getWorkingFlag=c.getString(10);	
				
			}while(c.moveToNext());
		
		}	
		c.close();
		
	}
	
	
	public void countPlusFlagonDB(){
		
		Intent it=new Intent();
		it.setData(Uri.parse("content://com.database.recode.recode/"));
		
		ContentResolver cr=asv.getContext().getContentResolver();
		//delete all
		cr.delete(it.getData(),null,null);	
		//increment
		int getCountPlusI=Integer.valueOf(getCount)+1;
		getCountPlus=String.valueOf(getCountPlusI);
		//insert
		ContentValues cv=new ContentValues();
		cv.put("minuts",getMinuts);
		cv.put("count", getCountPlus);
		cv.put("battery", getBattery);
		cv.put("callword", getCallword);
		cv.put("miku", getMiku);
		cv.put("musume", getMusume);
		cv.put("ren", getRen);
		cv.put("rin", getRin);
		cv.put("ruka", getRuka);
		cv.put("teto", getTeto);
		cv.put("workingflag", getWorkingFlag);
		cr.insert(it.getData(),cv);
		
	}
	
	String getCountPlus;
	
	Bitmap[] getGradeComment(){
		return gradeCommentBmp;	}
	
	public int comGetWidth(){
		return com_width;
	}
	public int comGetHeight(){
		return com_height;
	}
	
}
