/*
 * Timed animation that one Set method configures with a type code, a display mode, a start time
 * counted from CGV._timeNow, a duration, and parameters packed into the reusable _an, _af and
 * _aBmp arrays. OnPaint turns the current time into an elapsed value clamped to 0..m_timeCount,
 * decides from the mode whether to draw and whether to hide afterwards, then dispatches on the
 * type to a Show method. Most Show methods blend each A value linearly towards its B value over
 * the duration; types 202 and 102 run forward and back repeatedly. One Matrix and one Paint are
 * static and shared by every instance.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;

/*
 * 特效物体类
 * 由于每一个物体实例作用时间都不同，所以只有一个移动特效的定义是不足的<br>
 * _m_timeNow表现特效进行的时间
 */
public class CUiEffect extends CUiBase
{
	public CUiEffect()
	{
		m_isShow=false;
		m_isActive=false;
		m_isNoChangeActive=true;
	}
	public void _NewFloat(int cntFloat)
	{
		// The array is replaced only when it is missing or shorter than needed; a longer array is
		// kept, so slots past cntFloat can hold values from an earlier effect.
		if(_af==null)
			_af=new float[cntFloat];
		else if(_af.length<cntFloat)
			_af=new float[cntFloat];
	}
	public void _NewInt(int cntInt)
	{
		if(_an==null)
		{
			_an=new int[cntInt];
		}
		else if(_an.length<cntInt)
		{
			_an=new int[cntInt];
		}
	}
	public void _NewBmp(int cntBmp)
	{
		if(_aBmp==null)
			_aBmp=new Bitmap[cntBmp];
		else if(_aBmp.length<cntBmp)
			_aBmp=new Bitmap[cntBmp];
	}
	/**
	 * timeStart is a delay added to the current CGV._timeNow, and every setup makes the effect
	 * shown again.
	 */
	public void _Set0(int type,int mode,int timeStart,int timeCount)
	{
		_m_type=type;
		m_isShow=true;
		m_modeShow=mode;
		m_timeStart=CGV._timeNow+timeStart;
		m_timeCount=timeCount;
	}
	/*****************************************************************/
	/**
	 * type=10000;
	 * 渐变，
	 * 此特效不需要Bitmap文件，是直接使用Text文本
	 */
	public void SetTxtBlend(int mode,int timeStart,int timeCount,CUiText txt,int aA,int aB)
	{
		if(txt!=null)
		{
			if(pnt==null)pnt=new Paint();
			this._NewInt(2);
			//
			this._Set0(10000, mode, timeStart, timeCount);
			//
			this._txt=txt;
			//
			this._an[0]=aA;
			this._an[1]=aB;
		}
	}
	private void ShowTxtBlend()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		// Integer blend with m_timeCount as divisor, so the duration must be nonzero; for example
		// aA 0, aB 255, duration 1000 and elapsed 400 give 255*400/1000 = 102.
		int n=_an[0]+((_an[1]-_an[0])*(_m_timeNow))/(m_timeCount);
		pnt.reset();
		// Size, color and alignment follow the source text's paint, but the alpha set afterwards
		// replaces the alpha part of that color.
		pnt.setTextSize(_txt.m_pntShow.getTextSize());
		pnt.setColor(_txt.m_pntShow.getColor());
		pnt.setAntiAlias(true);
		pnt.setTextAlign(_txt.m_pntShow.getTextAlign());
		pnt.setAlpha(n);
		CGV.cv.drawText(_txt.m_szShow,x,y,pnt);
	}
	/**
	 * type=1;
	 * 移动，全部使用int类型参数
	 */
	public void SetMove1(int mode,int timeStart,int timeCount,Bitmap bmp,int xA,int yA,int xB,int yB)
	{
		if(bmp!=null)
		{
			this._NewInt(4);
			this._NewBmp(1);
			//
			this._Set0(1, mode, timeStart, timeCount);
			//
			this._aBmp[0]=bmp;
			this._an[0]=xA;
			this._an[1]=yA;
			this._an[2]=xB;
			this._an[3]=yB;
		}
	}
	private void ShowMove1()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		// Offsets are relative to _ptShow; xA 0, xB 100, duration 500 and elapsed 250 put the
		// bitmap 50 pixels right of the shown point.
		x+=_an[0]+((_an[2]-_an[0])*(_m_timeNow))/(m_timeCount);
		y+=_an[1]+((_an[3]-_an[1])*(_m_timeNow))/(m_timeCount);
		if(_aBmp[0]!=null)
			CGV.cv.drawBitmap(_aBmp[0], x, y ,null);
	}
	/**
	 * type=2;
	 * 移动，部分int类型，部分float类型
	 * aA,aB:透明度0~255，为0时这次不绘制
	 */

	public void SetMove2(int mode,int timeStart,int timeCount,Bitmap bmp,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB)
	{
		if(bmp!=null)
		{
			this._NewInt(8);
			this._NewFloat(4);
			this._NewBmp(1);
			//
			this._Set0(2, mode, timeStart, timeCount);
			//
			this._aBmp[0]=bmp;
			this._an[0]=xA;
			this._an[1]=yA;
			this._an[2]=xB;
			this._an[3]=yB;
			this._an[4]=aA;
			this._an[5]=aB;
			this._an[6]=rA;
			this._an[7]=rB;
			this._af[0]=fxA;
			this._af[1]=fyA;
			this._af[2]=fxB;
			this._af[3]=fyB;
		}
	}
	private void ShowMove2()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+((_an[2]-_an[0])*(_m_timeNow))/(m_timeCount);
		y+=_an[1]+((_an[3]-_an[1])*(_m_timeNow))/(m_timeCount);
		float fx=_af[0]+((_af[2]-_af[0])*(_m_timeNow))/(m_timeCount);
		float fy=_af[1]+((_af[3]-_af[1])*(_m_timeNow))/(m_timeCount);
		int a=_an[4]+((_an[5]-_an[4])*(_m_timeNow))/(m_timeCount);
		// A blended alpha of exactly 0 skips the draw, rotation included.
		if(a!=0)
		{
			int r=_an[6]+((_an[7]-_an[6])*(_m_timeNow))/(m_timeCount);
			if(_aBmp[0]!=null)
			{
				_m_mtx.reset();
				// Scale first, then move to (x, y), then rotate about the centre of the scaled
				// bitmap; a 100-pixel-wide bitmap at fx 0.5 and x 10 pivots at x 35.
				_m_mtx.postScale(fx, fy);
				_m_mtx.postTranslate(x, y);
				_m_mtx.postRotate(r,x+((_aBmp[0].getWidth())*fx)/2 , y+((_aBmp[0].getHeight())*fy)/2 );
				//
				_m_pat.reset();
				_m_pat.setAlpha(a);
				CGV.cv.drawBitmap(_aBmp[0], _m_mtx, _m_pat);
			}
		}
	}
	/**
	 * type=202;
	 * 参数相似特效类型2,不同的是所有参数在a，b之间往返变化fLoop次。
	 */
	public void SetFlash(int mode,int timeStart,int timeCount,Bitmap bmp,float fLoop,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB)
	{
		if(bmp!=null)
		{
			this._NewInt(8);
			this._NewFloat(5);
			this._NewBmp(1);
			//
			this._Set0(202, mode, timeStart, timeCount);
			//
			this._aBmp[0]=bmp;
			this._an[0]=xA;
			this._an[1]=yA;
			this._an[2]=xB;
			this._an[3]=yB;
			this._an[4]=aA;
			this._an[5]=aB;
			this._an[6]=rA;
			this._an[7]=rB;
			this._af[0]=fxA;
			this._af[1]=fyA;
			this._af[2]=fxB;
			this._af[3]=fyB;
			this._af[4]=fLoop;
		}
	}
	private void ShowFlash()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		// nt1 is half of one round trip; duration 1000 and fLoop 2 give nt1 250, and elapsed 300
		// gives 300%500 = 300, folded to 500-300 = 200, so values head back towards A. nt1 must
		// come out at least 1 because it is a divisor.
		int nt1=(int) ((m_timeCount/_af[4])/2);
		int nCur=_m_timeNow%(nt1*2);
		if(nCur>nt1)nCur=nt1*2-nCur;
		//
		x+=_an[0]+((_an[2]-_an[0])*(nCur))/(nt1);
		y+=_an[1]+((_an[3]-_an[1])*(nCur))/(nt1);
		float fx=_af[0]+((_af[2]-_af[0])*(nCur))/(nt1);
		float fy=_af[1]+((_af[3]-_af[1])*(nCur))/(nt1);
		int a=_an[4]+((_an[5]-_an[4])*(nCur))/(nt1);
		int r=_an[6]+((_an[7]-_an[6])*(nCur))/(nt1);
		if(_aBmp[0]!=null)
		{
			_m_mtx.reset();
			_m_mtx.postScale(fx, fy);
			_m_mtx.postTranslate(x, y);
			_m_mtx.postRotate(r,x+((_aBmp[0].getWidth())*fx)/2 , y+((_aBmp[0].getHeight())*fy)/2 );
			//
			_m_pat.reset();
			_m_pat.setAlpha(a);
			CGV.cv.drawBitmap(_aBmp[0], _m_mtx, _m_pat);
		}
	}
	/**
	 * type=101;
	 * 移动加基本的等帧类型动画
	 */
	public void SetMovie1(int mode,int timeStart,int timeCount,Bitmap[] aBmp,int cntBmp,float fcntLoop,int xA,int yA,int xB,int yB)
	{

		this._NewInt(5);
		this._NewFloat(1);
		this._NewBmp(cntBmp);
		//
		this._Set0(101, mode, timeStart, timeCount);
		//
		this._an[0]=xA;
		this._an[1]=yA;
		this._an[2]=xB;
		this._an[3]=yB;
		this._an[4]=cntBmp;
		this._af[0]=fcntLoop;
		// Only the first cntBmp references are copied, so aBmp needs at least that many entries.
		for(int n=0;n<cntBmp;n++)
		this._aBmp[n]=aBmp[n];
	}
	private void ShowMovie1()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		//
		x+=_an[0]+((_an[2]-_an[0])*(_m_timeNow))/(m_timeCount);
		y+=_an[1]+((_an[3]-_an[1])*(_m_timeNow))/(m_timeCount);
		// Frame index is frames*loops*elapsed/duration; with 4 frames, 1 loop and duration 1000,
		// elapsed 500 gives frame 2, and at the very end 999 is used, giving 3 instead of wrapping
		// back to frame 0.
		int nCur=(int) ((_m_timeNow==this.m_timeCount)?( (_an[4]*_af[0]*(_m_timeNow-1))/m_timeCount):((_an[4]*_af[0]*_m_timeNow)/m_timeCount));
		nCur=nCur%_an[4];

		if(_aBmp[nCur]!=null)
		{
			CGV.cv.drawBitmap(_aBmp[nCur], x, y, null);
		}
	}
	/**
	 * type=102;
	 * 移动加帧动画
	 */
	public void SetMovie2(int mode,int timeStart,int timeCount,Bitmap[] aBmp,int cntBmp,float fcntLoop,int xA,int yA,int xB,int yB)
	{
		this._NewInt(5);
		this._NewFloat(1);
		this._NewBmp(cntBmp);
		//
		this._Set0(102, mode, timeStart, timeCount);
		//
		this._an[0]=xA;
		this._an[1]=yA;
		this._an[2]=xB;
		this._an[3]=yB;
		this._an[4]=cntBmp;
		this._af[0]=fcntLoop;
		for(int n=0;n<cntBmp;n++)
		this._aBmp[n]=aBmp[n];
	}
	private void ShowMovie2()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		int nt1=(int) ((m_timeCount/_af[0])/2);
		int nCur=_m_timeNow%(nt1*2);
		if(nCur>nt1)nCur=nt1*2-nCur;
		//
		x+=_an[0]+((_an[2]-_an[0])*(nCur))/(nt1);
		y+=_an[1]+((_an[3]-_an[1])*(nCur))/(nt1);
		// Frames follow the folded time nCur, so they play forward and then backward within each
		// round trip, with the same last-step handling as ShowMovie1.
		nCur=(int) ((nCur==nt1)?( (_an[4]*_af[0]*(nCur-1))/nt1):((_an[4]*_af[0]*nCur)/nt1));
		nCur=nCur%_an[4];

		if(_aBmp[nCur]!=null)
		{
			CGV.cv.drawBitmap(_aBmp[nCur], x, y, null);
		}
	}
	/**
	 * type=103;
	 * 移动加帧动画
	 */

	public void SetMovie3(int mode,int timeStart,int timeCount,Bitmap[] aBmp,int cntBmp,float fcntLoop,int xA,int yA,int xB,int yB,int aA,int aB,int rA,int rB,float fxA,float fyA,float fxB,float fyB)
	{
		this._NewInt(9);
		this._NewFloat(5);
		this._NewBmp(cntBmp);
		//
		this._Set0(103, mode, timeStart, timeCount);
		//
		this._an[0]=xA;
		this._an[1]=yA;
		this._an[2]=xB;
		this._an[3]=yB;
		// The frame count and loop count sit at _an[8] and _af[4] so that slots 0 to 7 and 0 to 3
		// keep the layout used by type 2.
		this._an[8]=cntBmp;
		this._af[4]=fcntLoop;
		//
		this._an[4]=aA;
		this._an[5]=aB;
		this._an[6]=rA;
		this._an[7]=rB;
		this._af[0]=fxA;
		this._af[1]=fyA;
		this._af[2]=fxB;
		this._af[3]=fyB;
		for(int n=0;n<cntBmp;n++)
		this._aBmp[n]=aBmp[n];
	}
	private void ShowMovie3()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		x+=_an[0]+((_an[2]-_an[0])*(_m_timeNow))/(m_timeCount);
		y+=_an[1]+((_an[3]-_an[1])*(_m_timeNow))/(m_timeCount);
		int nCur=(int) ((_m_timeNow==this.m_timeCount)?( (_an[8]*_af[4]*(_m_timeNow-1))/m_timeCount):((_an[8]*_af[4]*_m_timeNow)/m_timeCount));
		nCur=nCur%_an[8];
		float fx=_af[0]+((_af[2]-_af[0])*(_m_timeNow))/(m_timeCount);
		float fy=_af[1]+((_af[3]-_af[1])*(_m_timeNow))/(m_timeCount);
		int a=_an[4]+((_an[5]-_an[4])*(_m_timeNow))/(m_timeCount);
		if(a!=0)
		{
			int r=_an[6]+((_an[7]-_an[6])*(_m_timeNow))/(m_timeCount);
			if(_aBmp[nCur]!=null)
			{
				_m_mtx.reset();
				_m_mtx.postScale(fx, fy);
				_m_mtx.postTranslate(x, y);
				// The rotation pivot is taken from the size of frame 0 while frame nCur is drawn.
				_m_mtx.postRotate(r,x+((_aBmp[0].getWidth())*fx)/2 , y+((_aBmp[0].getHeight())*fy)/2 );
				//
				_m_pat.reset();
				_m_pat.setAlpha(a);
				CGV.cv.drawBitmap(_aBmp[nCur], _m_mtx, _m_pat);
			}
		}
	}
	/*****************************************************************/
	/**
	 * 按当前特效类型绘制
	 * @param pt 相对点应该是自己区域的左上角左标
	 */
	@Override
	public void OnPaint(Point pt)
	{
		boolean isPaint=true;
		//1.
		if (CGV._timeNow>m_timeStart)
		{
			// Start 1000 and duration 500 give elapsed 200 at time 1200, 500 at 1600 or later, and
			// 0 at 1000 or earlier.
			_m_timeNow=(CGV._timeNow>=(m_timeStart+m_timeCount))?m_timeCount:(int)(CGV._timeNow-m_timeStart);
		}
		else
		{
			_m_timeNow=0;
		}
		//2.
		switch (m_modeShow)
		{
			// Mode 1 always draws; mode 2 waits for the start and then stays; mode 3 draws even
			// before the start but hides at the end; any other mode draws only inside the window
			// and hides at the end.
			case 1:
				break;
			case 2:
				if(CGV._timeNow<m_timeStart)isPaint=false;
				break;
			case 3:
				if (CGV._timeNow>=m_timeStart+m_timeCount)
				{
					isPaint=false;
					m_isShow=false;
				}
				break;
			default:
				if(CGV._timeNow<m_timeStart)isPaint=false;
				else if(CGV._timeNow>=m_timeStart+m_timeCount)
				{
					isPaint=false;
					m_isShow=false;
				}
		}
		//3.
		if(isPaint)
		{
			// All Show methods place their drawing relative to this point: the parent's point plus
			// this effect's own position.
			_ptShow.x=pt.x+m_ptPos.x;
			_ptShow.y=pt.y+m_ptPos.y;
			switch(_m_type)
			{
			case 1:
				ShowMove1();
				break;
			case 2:
				ShowMove2();
				break;
			case 10000:
				ShowTxtBlend();
				break;
			case 101:
				ShowMovie1();
				break;
			case 102:
				ShowMovie2();
				break;
			case 103:
				ShowMovie3();
				break;
			case 202:
				ShowFlash();
				break;
				
			case 401:
				ShowLine1();
				break;
			}
		}
		// Children are drawn after the effect, even when the effect itself was skipped.
		super.OnPaint(pt);
	}
	/*****************************************************************/
	/**
	 * type=401;
	 * 线型
	 */
	public void SetLine1(int mode,int timeStart,int timeCount,int color,int width,int xA,int yA,int xB,int yB,int aA,int aB)
	{
		this._NewInt(8);
		//
		this._Set0(401, mode, timeStart, timeCount);
		//
		this._an[0]=xA;
		this._an[1]=yA;
		this._an[2]=xB;
		this._an[3]=yB;
		this._an[4]=color;
		this._an[5]=width;
		this._an[6]=aA;
		this._an[7]=aB;
	}
	private void ShowLine1()
	{
		int x=_ptShow.x;
		int y=_ptShow.y;
		// Only alpha changes over time; the line's endpoints stay fixed relative to _ptShow.
		int a=_an[6]+((_an[7]-_an[6])*(_m_timeNow))/(m_timeCount);
		if(a!=0)
		{
			_m_pat.reset();
			_m_pat.setColor(_an[4]);
			_m_pat.setStrokeWidth(_an[5]);
			_m_pat.setAlpha(a);
			CGV.cv.drawLine(_an[0]+x,_an[1]+y,_an[2]+x,_an[3]+y,_m_pat);
		}
	}
	//共用
	static Matrix		_m_mtx=new Matrix();
	/**
	 * Shared by every effect, so each Show method resets them before use to keep earlier settings
	 * from carrying over.
	 */
	static Paint		_m_pat=new Paint();
	//
	int          		_m_type=0;
	/**
	 * Ranges from 0 to m_timeCount, as set at the start of each OnPaint.
	 */
	int 				_m_timeNow;							//现在动作的时间
	int					m_modeShow=0;						//显示模式,0:默认显示一次原特效，1：强制一直显示,2：到开始时间才显示且不再隐藏,3：立即显示，结束后隐藏。
	/**
	 * An absolute time in the same units as CGV._timeNow.
	 */
	long 				m_timeStart=0;						//开始时间
	int 				m_timeCount=0;						//持续的时间
	/**
	 * Slot meanings depend on _m_type and are set by the matching Set method.
	 */
	int[]				_an=null;							//整型参数
	float[]				_af=null;							//浮点参数
	Point				_ptShow=new Point(0, 0);			//显示时，左上角的点位置	
	Bitmap[]			_aBmp=null;
	CUiText				_txt=null;
	Paint				pnt=null;
}
