/*
 * Draws a single string with its own Paint. Alignment code 1 anchors it at the center and 2 at the
 * right; any other code anchors it at the left.
 */
package com.LorlaTro;

import android.graphics.Paint;
import android.graphics.Point;

public class CUiText extends CUiBase {
	
	String m_szShow = new String();
	Paint m_pntShow = new Paint();
	
	public CUiText(float fSize, int color, int modeAlign) {
		m_pntShow.setTextSize(fSize);
		m_pntShow.setColor(color);
		m_pntShow.setAntiAlias(true);
		switch (modeAlign) {
		case 0:
			m_pntShow.setTextAlign(Paint.Align.LEFT);
			break;
		case 1:
			m_pntShow.setTextAlign(Paint.Align.CENTER);
			break;
		case 2:
			m_pntShow.setTextAlign(Paint.Align.RIGHT);
			break;
		default:
			m_pntShow.setTextAlign(Paint.Align.LEFT);
			break;
		}
		m_isActive = false;
		SetText("");
	}
	
	public void SetColor(int color) {
		m_pntShow.setColor(color);
	}
	
	public void SetText(String szText) {
		// Null text and unchanged text are ignored.
		if (m_szShow != null && szText != null && m_szShow.compareTo(szText) != 0) {
			m_szShow = szText;
		}
	}
	
	public void OnPaint(Point pt) {
		super.OnPaintPre();
		if (m_isShow == true) {
			// Android treats y as the text baseline, so the position marks the bottom of letters
			// without descenders, not the top of the text.
			CGV.cv.drawText(m_szShow, pt.x + m_ptPos.x, pt.y + m_ptPos.y, m_pntShow);
		}
		super.OnPaint(pt);
	}
	
	public void SetEnable(boolean isEnable) {
		super.SetEnable(isEnable);
		// The control stays inactive even after being enabled, matching the constructor.
		m_isActive = false;
	}
}
