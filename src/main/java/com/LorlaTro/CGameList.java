/*
 * Shows one page of 30 level buttons for the area stored in CGV.sysData.an[9]. The page is the
 * block of 30 that contains the level index in CGV.sysData.an[0]. SetEnable relabels every button
 * and sorts it into locked, cleared or current by comparing its level index with the area's
 * progress value an[an[9]+1]. Pressing a button writes that level into an[0] and requests UI 10000
 * with CGV.flagGameReStart set, while Back requests UI 100. OnPaint can skip the page and go
 * straight to UI 10000 while CGV.m_isFirstPlayOver is false and the area's progress is below its
 * CGV.anLevelMax entry.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CGameList extends CUiBase{
	static int maxlist=30;
	
	CUiPic m_picTitle=new CUiPic(R.drawable.title_back);
	CUiPic m_picTitleArea=new CUiPic(R.drawable.pic_area2);
	CUiButton []m_aBtnList=new CUiButton[maxlist];
	CUiNumber []m_aNumList=new CUiNumber[maxlist];
	/**
	 * Area title pictures, indexed by the area number held in CGV.sysData.an[9].
	 */
	int []m_anTitle=new int[6];
	CUiText m_txtTitle=new CUiText(75,0xffffffff,1);
	Bitmap []m_aBmpBtn=new Bitmap[6];
	public CGameList(){
		CGV.SetFlagGameData(200,this,true);
		m_aBmpBtn[0]=ImageHW.GetBmp(R.drawable.btn_select0_0);
		m_aBmpBtn[1]=ImageHW.GetBmp(R.drawable.btn_select0_1);
		m_aBmpBtn[2]=ImageHW.GetBmp(R.drawable.btn_select1_0);
		m_aBmpBtn[3]=ImageHW.GetBmp(R.drawable.btn_select1_1);
		m_aBmpBtn[4]=ImageHW.GetBmp(R.drawable.btn_select2);
		m_aBmpBtn[5]=ImageHW.GetBmp(R.drawable.btn_select2);
		Add(m_picTitle, 172, 25);
		for(int i=0;i<maxlist;i++){
			m_aBtnList[i]=new CUiButton(R.drawable.btn_select1_0, R.drawable.btn_select1_0, R.drawable.btn_select1_0, false, true);
			m_aBtnList[i].m_yDownFlashChild0=2;
			// The grid has five columns 142 apart and six rows 145 apart, so i=7 lands at x=294,
			// y=325.
			Add(m_aBtnList[i],(i%5)*142+10,(i/5)*145+180);
			m_aNumList[i]=new CUiNumber(R.drawable.num_sa_0, R.drawable.num_sa_1, R.drawable.num_sa_2, R.drawable.num_sa_3, R.drawable.num_sa_4, R.drawable.num_sa_5, R.drawable.num_sa_6, R.drawable.num_sa_7, R.drawable.num_sa_8, R.drawable.num_sa_9, 3, 3,18, true);
			// This is only a placeholder label, because SetEnable overwrites every number with the
			// page-based level before the list is shown.
			m_aNumList[i].SetNumber(i*30);
			m_aNumList[i].m_isActive=false;
			m_aBtnList[i].Add(m_aNumList[i],25,38);
		}
		m_anTitle[0]=R.drawable.pic_area1s;
		m_anTitle[1]=R.drawable.pic_area2s;
		m_anTitle[2]=R.drawable.pic_area3s;
		m_anTitle[3]=R.drawable.pic_area4s;
		m_anTitle[4]=R.drawable.pic_area5s;
		m_anTitle[5]=R.drawable.pic_area6s;
		m_picTitle.Add(m_picTitleArea, -12, -13);
		m_picTitle.Add(m_txtTitle, 225, 69);
	}
	public void OnMessage(Point pt,int message,int p1,int p2){
		super.OnMessage(pt, message, p1, p2);
		for(int i=0;i<maxlist;i++){
			if(CGV.IsMouseDown(m_aBtnList[i])){
				// Keeps the current page and replaces only the offset within it; with an[0]=47 and
				// i=3 the result is 30+3=33.
				CGV.sysData.an[0]=(CGV.sysData.an[0]/maxlist)*maxlist+i;
				CGV.SetFlagUiNext(10000);
				CGV.flagGameReStart=true;
				break;
			}
		}
	}
	public void OnBack() {
		super.OnBack();
		CGV.SetFlagUiNext(100);
	}
	public void SetEnable(boolean isEnable) {
		if(isEnable){
			m_picTitleArea.SetBmp(m_anTitle[CGV.sysData.an[9]]);
			// Prints the page range 1-based, so an[0]=47 gives "031-060".
			m_txtTitle.SetText(String.format("%03d-%03d",(CGV.sysData.an[0]/maxlist)*maxlist+1,(CGV.sysData.an[0]/maxlist)*maxlist+maxlist));
			for(int i=0;i<maxlist;i++){
				m_aNumList[i].SetNumber((CGV.sysData.an[0]/maxlist)*maxlist+i+1);
				// A level past the area's progress value is locked: it gets the locked art, goes
				// inactive and hides its number.
				if((CGV.sysData.an[0]/maxlist)*maxlist+i>CGV.sysData.an[CGV.sysData.an[9]+1]){
					m_aBtnList[i].m_aBmp[0]=m_aBmpBtn[4];
					m_aBtnList[i].m_aBmp[1]=m_aBmpBtn[5];
					m_aBtnList[i].m_aBmp[2]=m_aBmpBtn[5];
					m_aBtnList[i].m_isActive=false;
					m_aNumList[i].m_isShow=false;
				}
				else if((CGV.sysData.an[0]/maxlist)*maxlist+i<CGV.sysData.an[CGV.sysData.an[9]+1]){
					m_aBtnList[i].m_aBmp[0]=m_aBmpBtn[2];
					m_aBtnList[i].m_aBmp[1]=m_aBmpBtn[3];
					m_aBtnList[i].m_aBmp[2]=m_aBmpBtn[3];
					m_aBtnList[i].m_isActive=true;
					m_aNumList[i].m_isShow=true;
				}
				else{
					m_aBtnList[i].m_aBmp[0]=m_aBmpBtn[0];
					m_aBtnList[i].m_aBmp[1]=m_aBmpBtn[1];
					m_aBtnList[i].m_aBmp[2]=m_aBmpBtn[1];
					m_aBtnList[i].m_isActive=true;
					m_aNumList[i].m_isShow=false;
				}
			}
		}
		super.SetEnable(isEnable);
	}
	public void OnPaint(Point pt) {
		super.OnPaint(pt);
		if(!CGV.m_isFirstPlayOver&&m_isActive){
			// The check runs on every paint, so while both conditions hold the request is issued
			// again on each frame.
			if(CGV.sysData.an[CGV.sysData.an[9]+1]<CGV.anLevelMax[CGV.sysData.an[9]]){
				CGV.SetFlagUiNext(10000);
				CGV.flagGameReStart=true;
			}
		}
	}
}
