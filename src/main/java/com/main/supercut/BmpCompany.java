/*
 * Picks the character picture for one animation. It reads six on/off flags from the settings
 * provider, decodes each picture whose flag is 1, chooses one at random, and prerenders it as 15
 * copies of rising opacity. choiceBmp runs this whole sequence and must be called before getWidth,
 * getHeight and getGradeBmp, which only return its results.
 */
package com.main.supercut;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Random;

public class BmpCompany{

	/**
	 * Each flag enables its character only when it is 1; any other value, or no row at all, leaves
	 * that character out.
	 */
	private int mikuI;
	private int  musumeI;
	private int  renI;
	private int  rinI;
	private int  rukaI;
	private int  tetoI;
	private ArrayList<Bitmap> bmpList;
	
	//bmp絡み
	private int png_width;
	private int png_height;
	private Bitmap[] gradeBmp;
	
	private AnimationSurfaceView asv=null;
	
	public BmpCompany(AnimationSurfaceView av){
		asv=av;
	}

	//選択されたキャラからランダムに1枚
	public Bitmap getBitmap(){
		bmpList=new ArrayList<Bitmap>();
		if(mikuI==1){
			bmpList.add(BitmapFactory.decodeResource(asv.getContext().getResources(),R.drawable.miku1));
		}
		if(musumeI==1){
			bmpList.add(BitmapFactory.decodeResource(asv.getContext().getResources(),R.drawable.musume1));
		}
		if(renI==1){
			bmpList.add(BitmapFactory.decodeResource(asv.getContext().getResources(),R.drawable.ren1));
		}
		if(rinI==1){
			bmpList.add(BitmapFactory.decodeResource(asv.getContext().getResources(),R.drawable.rin1));						
		}
		if(rukaI==1){
			bmpList.add(BitmapFactory.decodeResource(asv.getContext().getResources(),R.drawable.ruka1));
		}
		if(tetoI==1){
			bmpList.add(BitmapFactory.decodeResource(asv.getContext().getResources(),R.drawable.teto1));						
		}

		Random ran=new Random();
		// With no flag set to 1 the list is empty, and nextInt(0) then throws
		// IllegalArgumentException.
		int getranI= ran.nextInt(bmpList.size());
		return bmpList.get(getranI);

	}
	
	public void choiceBmp(){
		getDB();
		Bitmap cutmanBmp = getBitmap();
		
		png_width =cutmanBmp.getWidth();
		png_height=cutmanBmp.getHeight();
		
		//アルファを段階的に上げた15枚を作る
		int alpha=0;
		gradeBmp = new Bitmap[15];
		for(int i=0;i<15;i++){
			Bitmap bitmap_grade = Bitmap.createBitmap(png_width, png_height, Config.ARGB_8888);
			Canvas cvs=new Canvas(bitmap_grade);
			BitmapDrawable bd=new BitmapDrawable(asv.getResources(),cutmanBmp);
			bd.setBounds(0, 0, png_width, png_height);
			// alpha is raised before it is used, so the 15 copies get alpha 17, 34 and so on up to
			// 255, the last fully opaque.
			alpha+=17;
			bd.setAlpha(alpha);
			bd.draw(cvs);
			gradeBmp[i] = bitmap_grade;
		}

	}
	
	private void getDB(){
		String [] list=new String[]{"miku","musume","ren","rin","ruka","teto"};
		Intent it=new Intent();
		it.setData(Uri.parse("content://com.database.recode.recode/"));

		ContentResolver cr=asv.getContext().getContentResolver();
		Cursor c=cr.query(it.getData(),list,null,null,null);
		// Each row overwrites the flags, so only the last row counts, and Integer.valueOf throws
		// NumberFormatException on a non-numeric cell.
		if(c.moveToFirst()){

			do{
				mikuI=Integer.valueOf(c.getString(0));
				musumeI=Integer.valueOf(c.getString(1));
				renI=Integer.valueOf(c.getString(2));
				rinI=Integer.valueOf(c.getString(3));
				rukaI=Integer.valueOf(c.getString(4));
				tetoI=Integer.valueOf(c.getString(5));
			}while(c.moveToNext());
		
		}		
		c.close();

		
	}
	
	int getWidth(){
		return png_width;
	}
	int getHeight(){
		return png_height;
	}
	Bitmap[] getGradeBmp(){
		return gradeBmp;
	}
	
}
