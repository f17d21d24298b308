/*
 * Base node of a UI tree, where each node holds a position relative to its parent, an optional
 * bitmap and a growable child array whose order is the paint order. The hit area _m_rtArea covers
 * the bitmap plus its children, merged through CGV.CheckUiRect, and is rebuilt up to the root when
 * children change. OnMessage routes input to the last child under the point, converting the point
 * into that child's frame, while OnPaint draws children in array order. SetDelayEnable flips the
 * state at once and applies the target state later, when OnPaintPre finds the timer expired.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

public class CUiBase{
	CUiBase []_m_aUiChild=null;
	int _m_cntUiChild=0;
	CUiBase _m_uiParent=null;
	Rect _m_rtArea=new Rect(0, 0, 0, 0);
	boolean m_isShow=true;
	boolean m_isActive=true;
	boolean m_isNoChangeActive=false;
	Point m_ptPos=new Point(0, 0);
	Bitmap m_bmpArea=null;
	CUiBase m_uiFocus=null;
	boolean m_isCheckAlpha=false;
	CTimeHW m_ctimeDelayEnable=null;
	boolean m_isDelayOn=false;
	boolean m_isDelayEnable=false;
	boolean m_isNeedOnPaintPre=true;
	CUiBase uiFocusPre = null;
	public CUiBase(){
	}
	public void SetDelayEnable(boolean isEnable,int timeDelay){
		if(timeDelay>0){
			// Holds the opposite state during the wait, so (true, 500) keeps the node hidden and
			// inactive for 500 ms and then enables it.
			SetEnable(!isEnable);
			m_isDelayOn=true;
			m_isDelayEnable=isEnable;
			if(m_ctimeDelayEnable==null)
				m_ctimeDelayEnable=new CTimeHW();
			// Mode 0 clamps at timeDelay, which is the value OnPaintPre compares against
			// GetSetTime.
			m_ctimeDelayEnable.Set(0, timeDelay);
			m_isNeedOnPaintPre=true;
		}
		else{
			SetEnable(isEnable);
		}
	}
	/**
	 * Screens override this to refresh their contents; it also cancels any pending delayed enable
	 * and drops focus.
	 */
	public void SetEnable(boolean isEnable){
		if(!m_isNoChangeActive)
			m_isActive=isEnable;
		m_isShow=isEnable;
		m_uiFocus=null;
		m_isDelayOn=false;
	}
	public void Add(CUiBase uiChild,int x,int y){
		int idxUiChild=GetUiIdx(uiChild);
		boolean isReCheckArea = true;
		if(idxUiChild==-1) isReCheckArea=false;
		else{
			// already a child: remove it so it is re-appended at the end
			_m_cntUiChild--;
			// The shift closes the gap left by the old slot and the append below puts the child
			// last, so [a,b,c] with a re-added becomes [b,c,a], painted last and hit-tested first.
			if(idxUiChild!=_m_cntUiChild){
				for(int i=idxUiChild;i<_m_cntUiChild;i++){
					_m_aUiChild[i]=_m_aUiChild[i+1];
				}
			}
		}
		if(_m_aUiChild==null){
			_m_aUiChild=new CUiBase[4];
		}
		else if(_m_aUiChild.length<=_m_cntUiChild){
			CUiBase [] oldChildren=_m_aUiChild;
			int cntData=_m_aUiChild.length;
			_m_aUiChild=new CUiBase[cntData*2];
			for(int i=0;i<cntData;i++)
				_m_aUiChild[i]=oldChildren[i];
		}
		_m_aUiChild[_m_cntUiChild++]=uiChild;
		uiChild.m_ptPos.x=x;
		uiChild.m_ptPos.y=y;
		uiChild._m_uiParent=this;
		// A moved child needs a full rebuild, whereas a new one is only merged into this area, and
		// the parent is rebuilt only when CGV.CheckUiRect returns true.
		if(isReCheckArea) 
			_CheckArea();
		else if(CGV.CheckUiRect(this, uiChild)&&_m_uiParent!=null) 
			_m_uiParent._CheckArea();
	}
	
	public void SetChildPos(CUiBase uiChild,int x,int y){
		if(GetUiIdx(uiChild)==-1){
			Add(uiChild,x,y);
		}
		// The position is set even when Add already set it, and the area is then rebuilt up to the
		// root.
		uiChild.m_ptPos.x=x;
		uiChild.m_ptPos.y=y;
		_CheckArea();
	}
	public int GetUiIdx(CUiBase uiChild){
		for(int i=0;i<_m_cntUiChild;i++)
			if(uiChild==_m_aUiChild[i]) return i;
		return -1;
	}
	
	public void  _CheckArea(){
		// Resets to the bitmap's bounds before merging the children, so the area can also shrink;
		// each call walks up to the root.
		if(m_bmpArea!=null)
			_m_rtArea.set(0, 0, m_bmpArea.getWidth(), m_bmpArea.getHeight());
		else
			_m_rtArea.set(0, 0, 0, 0);
		for(int i=0;i<_m_cntUiChild;i++){
			CUiBase uiChild = _m_aUiChild[i];
			CGV.CheckUiRect(this, uiChild);			
		}
		if(_m_uiParent!=null)
			_m_uiParent._CheckArea();
	}
	public boolean _IsInArea(Point pt){
		boolean r = false;
		if(IsActive()){
			// pt is in the parent's frame, and subtracting this node's position gives local
			// coordinates.
			Point ptCheck =new Point(pt.x-m_ptPos.x,pt.y-m_ptPos.y);
			if(CGV.IsPtInRect(ptCheck,_m_rtArea)){
				if(m_isCheckAlpha){
					// Children are tested last-first, the same order OnMessage uses.
					for(int i=_m_cntUiChild-1;i>=0;i--){
						if(_m_aUiChild[i]._IsInArea(ptCheck)){
							return true;
						}							
					}
					// hit only on non-transparent pixels
					r=m_bmpArea!=null&&ptCheck.x>=0&&ptCheck.y>=0&&ptCheck.x<m_bmpArea.getWidth()&&ptCheck.y<m_bmpArea.getHeight()&&
							(m_bmpArea.getPixel(ptCheck.x,ptCheck.y)>>>24)>=0x01;
				}else
					r=true;
				
			}
		}
		return r;
	}	
	public void SetEffect(Bitmap bmp){
		if(m_bmpArea!=bmp){
			m_bmpArea=bmp;
			_CheckArea();
		}		
	}
	public int GetWidth(){
		return _m_rtArea.right-_m_rtArea.left;
	}
	public int GetHeight(){
		return _m_rtArea.bottom-_m_rtArea.top;
	}
	public void OnPaintPre(){
		if(m_isNeedOnPaintPre){
			m_isNeedOnPaintPre=false;
			if(m_isDelayOn){
				// Mode 0 Get stops at the set time, so this equality holds from the moment the
				// delay has elapsed.
				if(m_ctimeDelayEnable.Get()==m_ctimeDelayEnable.GetSetTime()){
					SetEnable(m_isDelayEnable);
				}					
			}		
		}
	}
	public void OnPaint(Point pt){
		OnPaintPre();	
		// Re-arms OnPaintPre for the next frame, so a subclass that calls OnPaintPre first makes
		// the call above a no-op.
		m_isNeedOnPaintPre=true;
		if(m_isShow){
			Point ptShow = new Point(pt.x+m_ptPos.x,pt.y+m_ptPos.y);
			for(int i=0;i<_m_cntUiChild;i++){
				// Hidden children with a pending delay are still painted so that their OnPaintPre
				// can end the delay.
				if(_m_aUiChild[i].m_isShow||_m_aUiChild[i].m_isDelayOn)
					_m_aUiChild[i].OnPaint(ptShow);
			}
		}
	}
	
	public void OnBack(){
		CGV._isBlendRight=false;
	}
	public boolean IsActive(){		
		// During a delay the node counts as being in the opposite of its target state.
		return	!m_isDelayOn?m_isActive:!m_isDelayEnable;
	}
	public void OnMessage(Point pt,int message,int p1,int p2){
		if (IsActive() == false)
			return;
		uiFocusPre = m_uiFocus;		
		m_uiFocus=null;
		// Searches last-first so that the topmost child wins.
		for(int i=_m_cntUiChild-1;i>=0;i--){			
			if(_m_aUiChild[i]._IsInArea(pt)){
				m_uiFocus=_m_aUiChild[i];
				break;
			}
		}
		// When the pointer leaves a child, that child receives message -1 with the point in its
		// own frame, unless CUiButton.g_btnFocus has m_flag 1.
		if
		((CUiButton.g_btnFocus==null||CUiButton.g_btnFocus.m_flag!=1)&&
				m_uiFocus!=uiFocusPre&&uiFocusPre!=null){
			Point ptFocus=new Point(pt.x-uiFocusPre.m_ptPos.x,pt.y-uiFocusPre.m_ptPos.y);
			uiFocusPre.OnMessage(ptFocus, -1, p1, p2);
			
		}
		if(m_uiFocus!=null){
			Point ptFocus=new Point(pt.x-m_uiFocus.m_ptPos.x,pt.y-m_uiFocus.m_ptPos.y);
			m_uiFocus.OnMessage(ptFocus,message,p1,p2);
			// After a -1 message the focus is dropped; a child that receives -1 first forwards it
			// to its own focused child.
			if(message==-1)	m_uiFocus=null;
		}		
	}
}
