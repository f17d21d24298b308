/*
 * Area-selection screen, registered as screen 100: a grid of 30 buttons, each starting a run of
 * levels in the current group. sysData.an[9] selects the group, an[group + 1] holds progress in
 * that group, and an[0] receives the chosen start level. SetEnable restyles each button as passed,
 * current, locked or out of range when the screen is shown; a click moves to screen 200 with a
 * restart, and OnBack returns to screen 1.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameArea extends CUiBase {
	static int maxArea= 30;
	CUiPic m_picTitle= new CUiPic(R.drawable.title_back);
	CUiPic m_picTitleArea= new CUiPic(R.drawable.pic_area2);
	CUiButton[] m_aBtnArea= new CUiButton[maxArea];
	CUiNumber[] m_aNumArea= new CUiNumber[maxArea];
	int[] m_anTitle= new int[6]; //关卡图片
	CUiText m_txtTitle= new CUiText(75.0f, -1, 1);
	/**
	 * Pairs of normal and pressed images for the current, passed and locked states; the locked
	 * state uses one image for both.
	 */
	Bitmap[] m_aBmpBtn= new Bitmap[6];
	public CGameArea(){
		CGV.SetFlagGameData(100, this, true);
		m_aBmpBtn[0]= ImageHW.GetBmp(R.drawable.btn_select0_0);
		m_aBmpBtn[1]= ImageHW.GetBmp(R.drawable.btn_select0_1);
		m_aBmpBtn[2]= ImageHW.GetBmp(R.drawable.btn_select1_0);
		m_aBmpBtn[3]= ImageHW.GetBmp(R.drawable.btn_select1_1);
		m_aBmpBtn[4]= ImageHW.GetBmp(R.drawable.btn_select2);
		m_aBmpBtn[5]= ImageHW.GetBmp(R.drawable.btn_select2);
		Add(m_picTitle, 172, 40);
		for (int i= 0; i < maxArea; i++){
			m_aBtnArea[i]= new CUiButton(R.drawable.btn_select1_0, R.drawable.btn_select1_0, R.drawable.btn_select1_0, false, true);
			m_aBtnArea[i].m_yDownFlashChild0= 2;
			// Five per row: button 7 sits at (10 + 2*142, 180 + 1*145) = (294, 325).
			Add(m_aBtnArea[i], 10 + i % 5 * 142, 180 + i / 5 * 145);
			//num
			m_aNumArea[i]= new CUiNumber(R.drawable.num_sa_0, R.drawable.num_sa_1, R.drawable.num_sa_2, R.drawable.num_sa_3, R.drawable.num_sa_4,
				R.drawable.num_sa_5, R.drawable.num_sa_6, R.drawable.num_sa_7, R.drawable.num_sa_8, R.drawable.num_sa_9, 3, 3, 18, true);
			m_aNumArea[i].SetNumber(i * CGameList.maxlist);
			// The number is shown only, so a press on it is handled by its button.
			m_aNumArea[i].m_isActive= false;
			m_aBtnArea[i].Add(m_aNumArea[i], 25, 38);
		}
		m_anTitle[0]= R.drawable.pic_area1s;
		m_anTitle[1]= R.drawable.pic_area2s;
		m_anTitle[2]= R.drawable.pic_area3s;
		m_anTitle[3]= R.drawable.pic_area4s;
		m_anTitle[4]= R.drawable.pic_area5s;
		m_anTitle[5]= R.drawable.pic_area6s;
		m_picTitle.Add(m_picTitleArea, -12, -13);
		m_picTitle.Add(m_txtTitle, 225, 69);
	}
	@Override
	public void OnMessage(Point pt, int message, int param1, int param2){
		super.OnMessage(pt, message, param1, param2);
		for (int i= 0; i < maxArea; i++){
			if (CGV.IsMouseDown(m_aBtnArea[i])){
				CGV.SetFlagUiNext(200);
				CGV.flagGameReStart= true;
				// Area i starts at level index i * maxlist; SetEnable makes locked areas inactive,
				// so they can't be picked here.
				CGV.sysData.an[0]= i * CGameList.maxlist;
				break;
			}
		}
	}
	@Override
	public void OnBack(){
		super.OnBack();
		CGV.SetFlagUiNext(1);
	}
	@Override
	public void SetEnable(boolean isEnable){
		if (isEnable){
			m_picTitleArea.SetBmp(m_anTitle[CGV.sysData.an[9]]);
			//显示到最大area
			m_txtTitle.SetText(String.format("001-%03d", CGV.anLevelMax[CGV.sysData.an[9]]));
			for (int i= 0; i < maxArea; i++){
				// Each label is the area's first level: area 3 shows 91.
				m_aNumArea[i].SetNumber(i * CGameList.maxlist + 1);
				//超出最大关卡
				if (i >= CGV.anLevelMax[CGV.sysData.an[9]] / CGameList.maxlist){
					m_aBtnArea[i].SetEnable(false);
					m_aNumArea[i].m_isShow= false;
				}
				//未解锁
				else if (i > CGV.sysData.an[CGV.sysData.an[9] + 1] / CGameList.maxlist){
					m_aBtnArea[i].m_aBmp[0]= m_aBmpBtn[4];
					m_aBtnArea[i].m_aBmp[1]= m_aBmpBtn[5];
					m_aBtnArea[i].m_aBmp[2]= m_aBmpBtn[5];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive= false;
					m_aNumArea[i].m_isShow= false;
				}
				//已通过
				else if (i < CGV.sysData.an[CGV.sysData.an[9] + 1] / CGameList.maxlist){
					m_aBtnArea[i].m_aBmp[0]= m_aBmpBtn[2];
					m_aBtnArea[i].m_aBmp[1]= m_aBmpBtn[3];
					m_aBtnArea[i].m_aBmp[2]= m_aBmpBtn[3];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive= true;
					m_aNumArea[i].m_isShow= true;
				}
				//当前区域
				else{
					m_aBtnArea[i].m_aBmp[0]= m_aBmpBtn[0];
					m_aBtnArea[i].m_aBmp[1]= m_aBmpBtn[1];
					m_aBtnArea[i].m_aBmp[2]= m_aBmpBtn[1];
					m_aBtnArea[i].SetEnable(true);
					m_aBtnArea[i].m_isActive= true;
					// The current area shows its button without a number.
					m_aNumArea[i].m_isShow= false;
				}
			}
		}
		super.SetEnable(isEnable);
	}
	@Override
	public void OnPaint(Point pt){
		super.OnPaint(pt);
		if (!CGV.m_isFirstPlayOver && m_isActive){
			// Until the first full play is over, showing this screen jumps straight to screen 200
			// while progress is below the group's ceiling.
			if (CGV.sysData.an[CGV.sysData.an[9] + 1] < CGV.anLevelMax[CGV.sysData.an[9]]){
				CGV.SetFlagUiNext(200);
				CGV.flagGameReStart= true;
			}
		}
	}
}
