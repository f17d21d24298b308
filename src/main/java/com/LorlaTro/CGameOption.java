/*
 * Shows a menu of six area buttons, each with the area picture, a label plate and a progress text
 * that SetEnable refreshes. Pressing a button records the area in CGV.sysData.an[9] and loads that
 * area's stored progress into an[0]. Areas 0–4 set modeGame 0 and request UI 100, while area 5
 * sets modeGame 1 and requests UI 10000. A CGameMain built with argument 1 is attached as a child
 * at y 690. SetEnable also reshuffles the abox and aArrow arrays each time the menu is enabled.
 */
package com.LorlaTro;

import android.graphics.Paint;
import android.graphics.Point;

public class CGameOption extends CUiBase{
	CUiButton []aBtnPlay=new CUiButton[6];
	CUiPic []aPicAreaBack=new CUiPic[6];
	CUiPic []aPicArea=new CUiPic[6];
	CUiText []aTxtArea=new CUiText[6];
	int abox[]=new int[13*10];
	int aArrow[]=new int[43*10];
	CGameMain cGame=new CGameMain(1);
	Paint pnt=new Paint();
	public CGameOption(){		
		CGV.SetFlagGameData(1,this,true);
				
		aPicArea[0]=new CUiPic(R.drawable.pic_area1);
		aPicArea[1]=new CUiPic(R.drawable.pic_area2);
		aPicArea[2]=new CUiPic(R.drawable.pic_area3);
		aPicArea[3]=new CUiPic(R.drawable.pic_area4);
		aPicArea[4]=new CUiPic(R.drawable.pic_area5);
		aPicArea[5]=new CUiPic(R.drawable.pic_area6);
		
		aBtnPlay[0]=new CUiButton(R.drawable.btn_option0, R.drawable.btn_option1, R.drawable.btn_option1, false, true);
		aBtnPlay[1]=new CUiButton(R.drawable.btn_option0, R.drawable.btn_option1, R.drawable.btn_option1, false, true);
		aBtnPlay[2]=new CUiButton(R.drawable.btn_option0, R.drawable.btn_option1, R.drawable.btn_option1, false, true);
		aBtnPlay[3]=new CUiButton(R.drawable.btn_option0, R.drawable.btn_option1, R.drawable.btn_option1, false, true);
		aBtnPlay[4]=new CUiButton(R.drawable.btn_option0, R.drawable.btn_option1, R.drawable.btn_option1, false, true);
		aBtnPlay[5]=new CUiButton(R.drawable.btn_option0, R.drawable.btn_option1, R.drawable.btn_option1, false, true);
		for(int i=0;i<6;i++){
			aPicAreaBack[i]=new CUiPic(R.drawable.txt_option);
			aTxtArea[i]=new CUiText(45,0xFFFFFFFF,1);
			aBtnPlay[i].Add(aPicArea[i],0,0);
			aBtnPlay[i].Add(aPicAreaBack[i], -5, 180);			
			aPicAreaBack[i].Add(aTxtArea[i], 95, 47);
			// The grid has three columns 225 apart and two rows 300 apart, so i=4 sits at x=270,
			// y=380.
			Add(aBtnPlay[i], i%3*225+45, i/3*300+80);
		}		
		Add(cGame,0,690);	
	}
	public void OnMessage(Point pt, int message, int p1, int p2) {
		super.OnMessage(pt, message, p1, p2);
		for(int i=0;i<6;i++){			
			if(!CGV.IsMouseDown(aBtnPlay[i])) continue;
			CGV.m_isFirstPlayOver=false;
			CGV.sysData.an[9]=i;
			// Progress for area i is kept at an[i+1], so an[1] to an[6] hold areas 0 to 5.
			CGV.sysData.an[0]=CGV.sysData.an[i+1];
			CGV._isBlendRight=true;
			CGV.flagGameReStart=true;
			if(i<5){
				CGV.modeGame=0;
				CGV.SetFlagUiNext(100);				
			}
			else{
				CGV.modeGame=1;
				CGV.SetFlagUiNext(10000);
			}
			break;
		}
	}	
	public void OnPaint(Point pt) {
		super.OnPaint(pt);
	}
	@Override
	public void SetEnable(boolean isEnable) {
		if(isEnable){
			int i;
			for(i=0;i<5;i++){
				// A progress of 12 with a maximum of 150 prints "012/150".
				aTxtArea[i].SetText(String.format("%03d/%03d", CGV.sysData.an[i+1],CGV.anLevelMax[i]));
			}
			// The loop leaves i at 5, so the last area shows a six-digit value instead of progress
			// over a maximum.
			aTxtArea[i].SetText(String.format("%06d", CGV.sysData.an[i+1]));
			// Swaps each entry with the one at an index from CGV.Rand, skipping self-swaps.
			for(i=0;i<abox.length;i++){
				int j=CGV.Rand(abox.length);
				if(i!=j){
					int t = abox[i];
					abox[i]=abox[j];
					abox[j]=t;					
				}
			}
			for(i=0;i<aArrow.length;i++){
				int j=CGV.Rand(aArrow.length);
				if(i!=j){
					int t = aArrow[i];
					aArrow[i]=aArrow[j];
					aArrow[j]=t;					
				}
			}			
		}		
		super.SetEnable(isEnable);
	}

}
