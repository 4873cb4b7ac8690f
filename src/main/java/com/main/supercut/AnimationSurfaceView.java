/*
 * Shows one animation on a translucent overlay surface. A character picture and a speech bubble
 * slide in from the right edge while they fade in, stay on screen, and then slide back out while
 * they fade. The constructor has BmpCompany and CommentCompany prepare 15-step opacity sequences.
 * surfaceCreated starts a render thread that steps through 165 frames on a fixed schedule, and
 * when the thread stops it asks the service to stop. The thread field is the stop signal shared
 * between the surface callbacks and the loop.
 */
package com.main.supercut;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class AnimationSurfaceView extends SurfaceView
implements Runnable,SurfaceHolder.Callback {
	
	/**
	 * The render loop keeps running while this is non-null. Both surfaceDestroyed and the final
	 * frame set it to null, and it is volatile so the render thread sees that change.
	 */
	volatile Thread thread;
	SurfaceHolder surfaceholder;
	/**
	 * This is the target time between frames in milliseconds, so 165 frames take roughly 4.1
	 * seconds.
	 */
	static final long FRAME_TIME = 25;
	static final int BALL_R = 30;
	int screen_width;
	int screen_height;
	
	int cx=BALL_R;
	int cy=BALL_R;
	
	ViewService vs;
	
	//bmp系のフィールドたち
	BmpCompany bcom;
	int png_width;
	int png_height;
	Bitmap[] gradeBmp;

	//comment系
	CommentCompany ccom;	
	int comment_width;
	int comment_height;
	Bitmap[]gradeComment;
		
	public AnimationSurfaceView(ViewService _vs){
		super(_vs);
		
		vs=_vs;
		
		surfaceholder = getHolder();
		surfaceholder.setFormat(PixelFormat.TRANSLUCENT);
		surfaceholder.addCallback(this);
		
		//bmp系
		bcom = new BmpCompany(this);
		// choiceBmp must run before the getters, because they only return what it computed; the
		// same holds for choiceComment and the comment getters.
		bcom.choiceBmp();
		png_width =bcom.getWidth();
		png_height=bcom.getHeight();
		gradeBmp=bcom.getGradeBmp();

		//comment系
		ccom = new CommentCompany(this);
		ccom.choiceComment();
		// This runs after choiceComment because it writes back the row values that choiceComment's
		// database read loaded, with the count raised by one.
		ccom.countPlusFlagonDB();
		comment_width=ccom.comGetWidth();
		comment_height=ccom.comGetHeight();		
		gradeComment=ccom.getGradeComment();

	}
	
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h){
		screen_width=w;
		screen_height=h;		
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder){
		//surfaceChangedより先にthreadが大きさを読むので、ここでも取る
		screen_width=surfaceholder.getSurfaceFrame().width();
		screen_height=surfaceholder.getSurfaceFrame().height();
		thread = new Thread(this);
		thread.start();
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder){
		//Resource解放
		ccom=null;
		bcom=null;			
		thread=null;			
		
	}
	
	@Override
	public void run(){
		long startTime=System.currentTimeMillis();
		
		Matrix matrix_bmp = new Matrix();
		Matrix matrix_com=new Matrix();
		Canvas cas=null;
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		
		//大きさ
		float bmp_scale=(float)((float)screen_height/png_height *0.25);
		// The scale makes the character a quarter of the screen height; for example, a 1600 px
		// tall screen gives a 400 px tall character.
		matrix_bmp.postScale(bmp_scale, bmp_scale);		
		//吹き出しが入りきらない時だけ縮小
		float com_scale=1f;
		// The bubble is scaled down only when it does not fit in 95% of the width left beside the
		// character; otherwise com_scale stays 1 and the slide step uses the unscaled width.
		if((screen_width-png_width)*0.95<comment_width){
			com_scale=(float)((float)screen_width/comment_width*0.5);
			matrix_com.postScale(com_scale, com_scale);
		}
		
				
		//初期座標  yは画面下部
		matrix_bmp.postTranslate(screen_width,(float)(screen_height-(png_height + png_height * 0.25)*bmp_scale));
		matrix_com.postTranslate(screen_width, (float)(screen_height-(png_height + png_height * 0.25)*bmp_scale));
		
		//1フレーム目だけ先描画
		long anim_frameCount=0;
		animationPng(cas,matrix_bmp,matrix_com,p,anim_frameCount);
		
		// The loop ends when the last frame or surfaceDestroyed clears thread, and either way the
		// service is then asked to stop.
		while(thread !=null){
			try{
				long waitTime = 0;

				// The frame number also serves as the opacity step 0 to 14, so the pictures fade
				// in while they slide.
				if(anim_frameCount<15){			
					//右から左へスライドイン
					//****平行移動
					matrix_bmp.postTranslate( (float)(-png_width * 0.06667 *bmp_scale), 0);
					matrix_com.postTranslate( (float)(-(png_width * bmp_scale + comment_width*com_scale)*0.06667),0);
					animationPng(cas,matrix_bmp,matrix_com,p,anim_frameCount);
					// Frame n is due at start plus 25n ms, so a late frame skips its sleep and the
					// schedule catches up instead of drifting.
					waitTime = FRAME_TIME*anim_frameCount -(System.currentTimeMillis()-startTime);
					if (waitTime > 0) {
						//****WAITLOOP****
						Thread.sleep(waitTime);}
					anim_frameCount=anim_frameCount+1;
					
				}else if(anim_frameCount <150){
					//表示したまま待機
					//*******WAITLOOP*******
					waitTime = FRAME_TIME*anim_frameCount -(System.currentTimeMillis()-startTime);
					if(waitTime>0){
						Thread.sleep(waitTime);}
					anim_frameCount++;
					
				}else if (anim_frameCount <165){	
					//右へスライドアウトしながらフェード
					//****平行移動
					matrix_bmp.postTranslate( (float)(png_width * 0.06667 *bmp_scale), 0);
					matrix_com.postTranslate( (float)((png_width * bmp_scale + comment_width*com_scale)*0.06667),0);
					// This counts down from 14 to 0 as the frame goes from 150 to 164, replaying
					// the opacity steps backwards to fade out.
					int gradeCount=(int) (164-anim_frameCount);
					animationPng(cas,matrix_bmp,matrix_com,p,gradeCount);
					
					//****SLEEP****
					waitTime = FRAME_TIME*anim_frameCount -(System.currentTimeMillis()-startTime);
					if (waitTime > 0) {
						Thread.sleep(waitTime);}
					anim_frameCount=anim_frameCount+1;
					
				}else if(anim_frameCount >= 165 ){				
					//アニメ終了、bitmapを手放してループを抜ける
					for(int i=0;i<gradeBmp.length; i++){
						gradeBmp[i]=null;
					}
						for(int i=0;i<gradeComment.length; i++){
							gradeComment[i]=null;							
						}
						thread = null;
				}
				
			} catch (Exception e){
			}
		}//** while(thread !=null) loop end
		//terminate
		vs.preDestroy();
		
	}
		
	/**
	 * Draws one frame. lc must be 0 to 14 to index the 15-step arrays, and nothing is drawn when
	 * the surface gives no canvas.
	 */
	void animationPng(Canvas cas,Matrix mx,Matrix mx2,Paint p,long lc){	
		Canvas canvas = surfaceholder.lockCanvas();
		if(canvas == null){
			return;
		}
		//前フレームを消す
		canvas.save();
		// The surface is translucent, so clearing to transparent wipes the previous frame without
		// covering what lies behind the overlay.
		canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		canvas.restore();

		canvas.save();

		canvas.drawBitmap(gradeBmp[(int) lc],mx,p);
		canvas.drawBitmap(gradeComment[(int) lc],mx2,p);

		canvas.restore();
		
		surfaceholder.unlockCanvasAndPost(canvas);
		
	}
	
}
