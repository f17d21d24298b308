/*
 * Runs a full-screen game: onCreate loads settings into CGV and builds a RelativeLayout holding
 * the SurfaceView ViewMain and a banner AdView. On the first surfaceCreated, ViewMain builds CGV
 * and the screens and starts ThreadMain, which polls every 10 ms to handle touches, draw and
 * switch screens. Touches cross from the UI thread through ptMainTouch, actMainTouch and the
 * volatile isRunMessage flag. Work that must run on the UI thread (toasts, ad reload, finishing)
 * is posted through cwjHandler as mUpdateResults.
 */
package com.LorlaTro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

@SuppressLint("DrawAllocation")
public class MainActivity extends Activity 
{
	/**
	 * Loop state read by both threads: 0 fresh or stopped, 1 initialising, 2 running, 3 surface
	 * destroyed, -3 loop ended, -4 finishing.
	 */
	int flagMainLoop = 0; //初始化空
	CGV gv = null;

	ViewMain vt = null;
	MusicHW musicHw = null;
	int wScreen;
	int hScreen;
	SurfaceHolder myholder = null;

	//ads
	AdRequest adRequest = null;
	RelativeLayout rlMain = null;
	
	// thread
	ThreadMain thread = null;
	/**
	 * Set by onBackPressed so ThreadMain leaves its loop even if flagMainLoop is later set back to
	 * 2.
	 */
	boolean isRunEnd = false;
	/**
	 * -1 idle, 1 requested by onResume, 2 posted to the UI thread; mUpdateResults sets it back to
	 * -1 after the reload.
	 */
	int flagNeedReLoadAd = -1;
    Handler cwjHandler = null;
    // Posted to the UI thread: shows pending messages, finishes the activity or reloads the ad
    Runnable mUpdateResults = new Runnable() {
        public void run() {
        	if(CGV.strMsgShow.length() > 0){
        		Toast.makeText(CGV._con, CGV.strMsgShow, Toast.LENGTH_LONG).show();
        		CGV.strMsgShow = "";
        	}
        	
     		// The thread sets -3 after its loop ends; calling onBackPressed with -3 moves to -4
     		// and finishes the activity.
     		if(flagMainLoop == -3){
    			CGV._ac.onBackPressed();
     		}
     		else if(flagNeedReLoadAd > 0){
         		// Reload the banner ad
     			CGV.adView.loadAd(new AdRequest());
         		flagNeedReLoadAd = -1;
        	}
        }
    };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Kept false until the end of onCreate, so Draw and OnMessage do nothing while CGV is half
		// set up.
		CGV.isCreateOK = false;
		flagMainLoop = 0;
		CGV._ac = this;
		CGV.LoadSys();
		MusicHW.m_isPlayBgm = CGV.sysData.isBgmOn;
		MusicHW.m_isPlayBgmPre = !CGV.sysData.isBgmOn;
		
		CGV.res = getResources();
		CGV._con = this;

	    cwjHandler = new Handler();

        super.onCreate(savedInstanceState);

        // 隐藏顶部Title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Modify the window flags to make it fullscreen
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  
        // The title-bar and fullscreen requests above come before setContentView, which
        // requestWindowFeature requires.
        rlMain = new RelativeLayout(this);
        
        vt = new ViewMain(this);
		rlMain.addView(vt);
        this.setContentView(rlMain);

		// Create the adView 
		CGV.adView = new AdView(this, AdSize.SMART_BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        // Added after vt, so the banner is drawn on top of the game view.
        rlMain.addView(CGV.adView);
		CGV.adView.loadAd(new AdRequest());
		
		musicHw = new MusicHW();		

		CGV.isCreateOK = true;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}

    @Override
    public void onResume(){
    	super.onResume();
    	// Acts only after surfaceDestroyed left state 3. It asks the loop for an ad reload and
    	// re-adds the callback that surfaceDestroyed removed, so surfaceCreated fires again.
    	if(flagMainLoop == 3){
			flagNeedReLoadAd = 1; //重新加载广告
			flagMainLoop = 2;
			if(myholder != null){	
				myholder.addCallback(vt);
			}

    	}
    }
    

	@Override
	public void onBackPressed(){
		// When a screen above 1 is shown or the loop has ended, the current screen's OnBack
		// handles the key, except during a blend. Otherwise a running loop is stopped; the thread
		// then sets -3 and posts mUpdateResults, which calls this method again and reaches the
		// finishing branch.
		if(CGV.flagUiNow > 1 || flagMainLoop == -3){
			if(CGV._isBlendOn == false){
				CGV.GetUi(CGV.flagUiNow).OnBack();
			}
		}
		else if(flagMainLoop != 0){
			flagMainLoop = 0;
			isRunEnd = true;
		}


		if(flagMainLoop == -3){
			flagMainLoop = -4;
			super.onBackPressed();
		}
	}
	

//-------------------------------------------------------------- 
	public class ThreadMain  extends Thread
	{
		public ThreadMain(ViewMain vt0)
		{
			// Assigns the outer activity's vt, so the loop and the activity share the same view.
			vt = vt0;
		}
		
		public void run() {
			while(vt != null){
				if(flagMainLoop < 1)
					break;
				if(isRunEnd)
					break;
				if(cwjHandler == null)
					break;

				try{
					sleep(10);
				} catch (InterruptedException e) {
	    			e.printStackTrace();
	    			continue;
	    		}
				
				// Moving to 2 before posting keeps the reload from being posted again on later
				// passes.
				if(flagNeedReLoadAd == 1){
					flagNeedReLoadAd = 2;
					cwjHandler.post(mUpdateResults);
					continue;
				}
				else if(CGV.strMsgShow.length() > 0){
					cwjHandler.post(mUpdateResults);
					continue;
				}
		        else if(flagMainLoop > 0 && flagMainLoop != 2){
		        	//paused, or waiting for the game initialization to finish
		        	continue;
		        }

				if(flagMainLoop < 1){
					break;
				}

				if(myholder != null){
		    		// lock the canvas for drawing
			    		if(vt.isRunMessage){
			    			// A pending touch is handled before the frame is drawn; clearing
			    			// isRunMessage afterwards releases onTouchEvent's wait.
			    			vt.OnMessage();
			    			vt.Draw();
			    			vt.isRunMessage = false;
			    		}
			    		else{
			    			vt.Draw();
			    		}
				        // A screen change starts only when no blend is running: it either switches
				        // directly or starts a blend effect.
				        if(CGV.flagUiNow != CGV.flagUiNext && CGV._isBlendOn == false){
				        	if(CGV.isNeedBlendUi == false){
				        		gv._ToNextUi();
				        	}
				        	else{
				        		CGV.SetBlendUiEffect();
				        	}
				        }
					
				}
			}
			// At -4 the activity is already finishing, so the ending post is skipped.
			if(flagMainLoop > -4){
				flagMainLoop = -3;
				if(cwjHandler != null){
					cwjHandler.post(mUpdateResults);
				}
			}
		}
	}  
	
    //-----------------------------------------------------------------------
	public class ViewMain extends SurfaceView implements SurfaceHolder.Callback
	{
		int i;

		CGameList ui0 = null;
		CGameMain ui1 = null;
		CGameOption ui2 = null;
		CGameArea ui5 = null;

		CTimeHW ctimeLoading = new CTimeHW();
		int cntFps = 0;
		Paint pntFps = new Paint();
		String strFps = "";

		/**
		 * ptMainTouch and actMainTouch are written by the UI thread; ptDrawTouch holds the last
		 * point passed to gv.
		 */
		Point ptMainTouch = new Point(-1, -1);
		Point ptDrawTouch = new Point(-1, -1);
		int actMainTouch = -1;
		
		CTimeHW ctimeFps = new CTimeHW(2, 2000);
		/**
		 * Starts true, so the first loop pass runs OnMessage, and any touch that comes before it
		 * waits.
		 */
		volatile boolean isRunMessage = true;

		Rect rtCvLock = new Rect();
		/**
		 * A new Matrix is the identity; it is used for unscaled drawing and to reset the canvas
		 * after each frame.
		 */
		Matrix mtxScaled0 = new Matrix();
		
		public ViewMain(Context context) {
			super(context);

			myholder = getHolder();
			myholder.addCallback(this);

			setKeepScreenOn(true);
		}
		
        @Override
        public void startAnimation(Animation animation) 
        {
                super.startAnimation(animation);
        }

		public void surfaceCreated(SurfaceHolder holder) 
		{
			// Only the first creation builds CGV, the screens and the thread; later recreations
			// just call gv.ReSet.
			if (flagMainLoop == 0)
			{
    			gv = new CGV(this.getWidth(), this.getHeight());
				flagMainLoop = 1;	//初始化游戏

				ui0 = new CGameList();
				ui1 = new CGameMain();
				ui2 = new CGameOption();
				ui5 = new CGameArea();

				// Each screen is registered with gv and starts disabled; SetFlagUiNext(1) later
				// picks the first one to show.
				for(int i = 0; i < CGV._cntFlagUi; ++i){
    				gv.Add(CGV._aUiBase[i], 0, CGV.hCM);
    				CGV._aUiBase[i].SetEnable(false);
				}

				pntFps.setColor(0xFFFF0000);
				pntFps.setTextAlign(Paint.Align.LEFT);

				CGV.isShowFps = true;
				CGV.SetFlagUiNext(1); //进入主游戏
				CGV._timeSys = System.currentTimeMillis();
				CGV._timeNow = CGV._timeSys;
				CGV.m_isFirstPlayOver = false;
				
				ctimeLoading.Set(0, 2000);
				ctimeLoading.m_isNoPause = true;
				
				flagMainLoop = 2;	//初始化完成,游戏一直在循环 
				
		        thread = new ThreadMain(this);
		        thread.start();
			}
			else{
				gv.ReSet();
			}
				
			flagMainLoop = 2; //游戏一直在循环 
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
		{
		}

		public void surfaceDestroyed(SurfaceHolder holder) 
		{
			// Only a running loop moves to 3, so onResume can tell a surface loss from other
			// pauses; any blend in progress is ended at once.
			if(flagMainLoop == 2){
				flagMainLoop = 3;
				if(CGV._isBlendOn == true){
					if(gv != null)
						gv._EndBlendOn();
				}
			}
			
			if(myholder != null){
				myholder.removeCallback(this);
			}
		}

		public void Draw() 
		{
			if (CGV.isCreateOK) 
			{
				// Only the CGV.wDesk by CGV.hDesk area is locked, and a null canvas skips the
				// frame.
				rtCvLock.set(0, 0, CGV.wDesk, CGV.hDesk);
				CGV.cv = myholder.lockCanvas(rtCvLock);
				if(CGV.cv != null){
					// The scale matrix applies only when either factor differs from 1; it is reset
					// to identity before posting.
					if(CGV.fxs == 1 && CGV.fys == 1){
						CGV.cv.setMatrix(mtxScaled0);
					}
					else{
						CGV.cv.setMatrix(CGV.mtxScaled);
					}
					CGV.cv.drawColor(Color.BLACK);

				    gv.OnPaint(CGV.pt0);
					
					CGV.cv.setMatrix(mtxScaled0);
					
					myholder.unlockCanvasAndPost(CGV.cv);
				}
			}
		}

		public void OnMessage() 
		{
			boolean isOnMessage = false;
			
			if (CGV.isCreateOK == false)
				return;

	  		// gv receives a message only when the point or the action changed since the last
	  		// delivery.
	  		if(ptDrawTouch.x != ptMainTouch.x || ptDrawTouch.y != ptMainTouch.y)
	  		{
	  			isOnMessage = true;
	  			ptDrawTouch.x = ptMainTouch.x;
	  			ptDrawTouch.y = ptMainTouch.y;
	  		}

	  		if(CGV.actTouch != actMainTouch)
	  		{
	  			isOnMessage = true;
	  			CGV.actTouch = actMainTouch;
	  		}
	  		if(isOnMessage)
	  		{
	  			if(gv != null)
	  			{
	  		        if(CGV.fxs == 1 && CGV.fys == 1){
	  		        	gv.OnMessage(ptDrawTouch, CGV.actTouch, 0, 0);
	  		        }
	  		        else{
						// Raw screen points are divided by the scale, e.g. fxs 2 and x 400 give
						// 200.
						ptTrans.set((int)(ptDrawTouch.x/CGV.fxs), (int)(ptDrawTouch.y/CGV.fys));
		  		        gv.OnMessage(ptTrans, CGV.actTouch, 0, 0);
	  		        }
	  			}
	  		}
		}


	  	@Override
		   public boolean onTouchEvent(MotionEvent event)
	  	{
  			// wait until the game thread has consumed the previous touch
  			while(isRunMessage){
  				// The loop takes no touch while a message waits for this thread, so show it here.
  				if(CGV.strMsgShow.length() > 0) mUpdateResults.run();
				try{
					Thread.sleep(10);
				} catch (InterruptedException e) {
	    			e.printStackTrace();
	    		}
  			}
  		
	  		int act = event.getAction();
	  		switch(act)
	  		{
	  		case MotionEvent.ACTION_DOWN:
	  			// Actions map to 2 for down, 1 for move and -1 for up; other actions keep the
	  			// previous code but update the point.
	  			actMainTouch = 2;
	  			break;
	  		case MotionEvent.ACTION_UP:
	  			actMainTouch = -1;
	  			break;
	  		case MotionEvent.ACTION_MOVE:
	  			// A move within 30 ticks of the last one only updates time and keeps the old
	  			// point.
	  			if(actMainTouch == 1 && timeMoveCheck.Get() < 30){ //更新时间
	  				CGV.UpdateTime();
	  				return true;
	  			}
		  		actMainTouch = 1;
		  		timeMoveCheck.Set(); //初始化
	  			break;
	  		}

	  		// Raw coordinates are screen-based, not relative to the view.
	  		ptMainTouch.x = (int)event.getRawX();
  			ptMainTouch.y = (int)event.getRawY();
  			// Set last, so the loop never takes the flag before the touch it announces.
  			isRunMessage = true;
	  		return true;
	  	}
	
	  	/**
	  	 * Times the gap between moves for the 30-tick check in onTouchEvent.
	  	 */
	  	CTimeHW timeMoveCheck = new CTimeHW(0, 99999999);
	  			Point ptTrans = new Point();
	}

}
