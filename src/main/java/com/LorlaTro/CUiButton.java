/*
 * Draws a button from up to three bitmaps and turns incoming messages into a state value (m_flag)
 * that selects which bitmap is shown. OnMessage maps each message to a state and hands it to
 * SetFlag, which reacts only to changes. A change from 0 to 1 plays the click sound, starts the
 * shared flash timer if needed, and, when no button holds g_btnFocus, makes this one the focus and
 * records CGV.msgPt in g_ptBtnDown. The focused button gives up focus when its state returns to 0.
 * While it holds focus with flashing on, OnPaint alternates between bitmaps 1 and 0 and shifts its
 * children.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiButton extends CUiBase
{
	//全局，最后被Focus的按钮
	static Point g_ptBtnDown=new Point(-1,-1);
	static CUiButton g_btnFocus=null;

	/**
	 * 按钮的绘制类
	 */
	//状态，0所有状态共有，1__Down用，2Disable用
	boolean 				m_isGrap;					//是否点线框
	Bitmap[]				m_aBmp=new Bitmap[3];		//按钮图位图,0所有状态共用，1鼠标点按用，2禁止状态用
	boolean					m_isAutoChange;				//按下时是否切换到禁止状态的图片
	int						m_idSoundClick=-1;
	int						m_flag;						//点按钮的状态，决定使用m_aBmp中哪个图片
	//关于Down时的闪烁
	boolean				 	m_isDownFlash;				//是否闪烁
	static CTimeHW			_m_ctimeFlash=new CTimeHW(0, 500);
	static boolean			_m_isDownFlashOn=false;
	//
	boolean					m_isCheckDownMove;
	int						m_yDownFlashChild0;			//Flash的时候，选择Children移动，这是移动后的0的地方。
	int						m_yDownFlashChildNow;		//现在的真正位置移动的量
	
	/**
	 * The first non-null bitmap in the order normal, pressed, disabled is passed to SetEffect, so
	 * a button with only a pressed or disabled image still gets its display set up.
	 */
	public CUiButton(int id_drawable0, int idMouseDrawable, int id_drawableDisable, boolean isAutoChange, boolean isDownFlash)
	{
		m_aBmp[0]=ImageHW.GetBmp(id_drawable0);
		m_aBmp[1]=ImageHW.GetBmp(idMouseDrawable);
		m_aBmp[2]=ImageHW.GetBmp(id_drawableDisable);
			
		//默认状态设为未点状态==0
		m_flag=0;
		m_isAutoChange=isAutoChange;
		//用第一个存在的位图设置自身的显示
		for(int i=0; i<3; i++)
		{
			if(m_aBmp[i]!=null)
			{
				SetEffect(m_aBmp[i]);
				break;
			}
		}
		SetGrap(false);
		SetDownFlash(isDownFlash);
	}
	/**
	 * 下面是直接需要调用的函数
	 */
	public void SetDownFlash(boolean isDownFlash)
	{
		m_isDownFlash=isDownFlash;
	}
	public void SetGrap(boolean isGrap)
	{
		m_isGrap=isGrap;
	}

	/**
	 * 按钮背景的绘制，按下闪烁时在两张图片间切换
	 */
	@Override
	public void OnPaint(Point pt)
	{
		super.OnPaintPre();

		if (m_isShow)//自己是否显示
		{
			if(m_aBmp[m_flag]!=null)//显示哪种图片
			{
				if(m_isDownFlash && g_btnFocus==this)
				{
					// Maps the shared timer onto alternating phases; for example, if Get()
					// returned 250 and GetSetTime() 500, 250*5/501 is 2, and 2%2 is 0, so the
					// pressed bitmap is drawn and the children are moved to m_yDownFlashChild0.
					int flag=(_m_ctimeFlash.Get()*5/(_m_ctimeFlash.GetSetTime()+1))%2;
					if(flag==0 && m_aBmp[1]!=null)
					{
						CGV.cv.drawBitmap(m_aBmp[1], pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
						if(m_yDownFlashChildNow!=m_yDownFlashChild0)
							m_yDownFlashChildNow=m_yDownFlashChild0;
					}
					else if(m_aBmp[0]!=null)
					{
						CGV.cv.drawBitmap(m_aBmp[0], pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
						if(m_yDownFlashChildNow!=0)
							m_yDownFlashChildNow=0;
					}
				}
				else
				{
					if(m_yDownFlashChildNow!=0)
						m_yDownFlashChildNow=0;
					CGV.cv.drawBitmap(m_aBmp[m_flag], pt.x+m_ptPos.x, pt.y+m_ptPos.y, null);
				}
			}

		}
		//子控件按当前的下移量绘制
		pt.y+=m_yDownFlashChildNow;
		// pt belongs to the caller, so the offset added for the children is taken off again
		// afterwards; without that, later siblings would be drawn shifted down.
		super.OnPaint(pt);
		pt.y-=m_yDownFlashChildNow;
	}

	/**
	 * 全局消息设置
	 * 忽略消息6，其余消息设置按钮值
	 */
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		super.OnMessage(pt, message, p1, p2);

		if(message==6)
			return;

		//
		int nState=m_flag;
		// State 2 stays fixed under messages, since it is passed back unchanged; only a direct
		// SetFlag call can leave it.
		if(nState!=2)
		{
			// Message 1 keeps the current state; message 2 gives 1 when flashing or when
			// auto-change is off, and 2 only for a non-flashing auto-change button; any other
			// message resets to 0.
			switch (message)
			{
			case 1:
				break;
			case 2:
				if(m_isDownFlash)
					nState=1;
				else if(m_isAutoChange)
					nState=2;
				else nState=1;
				break;
			default:
				nState=0;
				break;
			}
		}
		SetFlag(nState);
	}
	public void SetFlag(int flag)
	{
		if(m_flag!=flag)
		{
			// Focus capture, the flash timer start and the sound happen only on a change from 0 to
			// 1, never on 2 to 1.
			if(m_flag==0)
			{
				if(flag==1)//真正点了按钮
				{
					if(g_btnFocus==null)
					{
						g_btnFocus=this;
						//
						g_ptBtnDown.x=CGV.msgPt.x;
						g_ptBtnDown.y=CGV.msgPt.y;
					}
					if(m_isDownFlash&&_m_isDownFlashOn==false)
					{
						_m_ctimeFlash.Set();
						_m_isDownFlashOn=true;
					}
					SoundHW.Play(m_idSoundClick);
				}
			}
			m_flag=flag;
			// Focus is released only when the focused button returns to 0; moving to state 2 keeps
			// it.
			if(g_btnFocus==this)
				if(flag==0)
					g_btnFocus=null;
		}
	}
}
