/*
 * Two-state switch made of two CUiButton children at the same spot, with one enabled at a time;
 * the second starts disabled, a press on either makes SetBtnOn enable the other one, and IsBtnOn
 * reads the first child's m_isActive.
 */
package com.LorlaTro;

import android.graphics.Point;

public class CUiButton2 extends CUiBase
{
	/**
	 * 开关按钮
	 * m_aBtn[0]为开启按钮，m_aBtn[1]为关闭按钮,一次只可以启用一个按钮
	 */
	public CUiButton2(int idButtonOn,int idButtonOff){
		// m_aBtn is created by its field initializer, which runs before this body, so the slots
		// can be filled here.
		m_aBtn[0]=new CUiButton(idButtonOn,idButtonOn,idButtonOn,false,false);
		m_aBtn[1]=new CUiButton(idButtonOff,idButtonOff,idButtonOff,false,false);
		Add(m_aBtn[0],0,0);
		Add(m_aBtn[1],0,0);
		m_aBtn[1].SetEnable(false);
	}
	
	@Override
	public void OnMessage(Point pt, int message, int p1, int p2)
	{
		super.OnMessage(pt, message, p1, p2);
		if(CGV.IsMouseDown(m_aBtn[0])){
			this.SetBtnOn(false);
		}else if(CGV.IsMouseDown(m_aBtn[1])){
			this.SetBtnOn(true);
		}
	}
	public boolean IsBtnOn(){
		return m_aBtn[0].m_isActive;
	}
	public void SetBtnOn(boolean isOn){
		if(!isOn){
			m_aBtn[1].SetEnable(true);
			m_aBtn[0].SetEnable(false);
		}else{
			m_aBtn[0].SetEnable(true);
			m_aBtn[1].SetEnable(false);
		}
	}
	//
	CUiButton []m_aBtn=new CUiButton[2];
}
