/*
 * Container with a fixed width and height; _CheckArea resets the area to that size, passes each
 * child to CGV.CheckUiRect and then repeats the check on the parent.
 */
package com.LorlaTro;

public class CUiEmpty extends CUiBase
{
	public CUiEmpty(int w,int h)
	{
		_w=0;
		_h=0;
		SetWH(w,h);
	}
	public void SetWH(int w,int h)
	{
		_w=w;
		_h=h;
		_CheckArea();
	}
	/*******************************************************************************************/
	//子类扩充
	@Override
	public void _CheckArea()
	{
		_m_rtArea.set(0,0,_w,_h);
		//检查Children
		for(int i = 0; i< _m_cntUiChild; i++)
		{
			CUiBase UiChild = _m_aUiChild[i];
			CGV.CheckUiRect(this, UiChild);
		}
		//PARENT
		if (_m_uiParent != null)
			_m_uiParent._CheckArea();
	}
	//宽高
	int _w;
	int _h;
}
