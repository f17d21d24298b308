/*
 * Implements a slider whose child button is dragged along a horizontal or vertical track and snaps
 * to one of cntPoint evenly spaced positions. OnMessage grabs or releases the drag through the
 * static g_scrollFocus, so only one slider follows the pointer at a time. UpdatePoint turns the
 * pointer position into an index and moves the button there.
 */
package com.LorlaTro;

import android.graphics.Point;

public class CUiScroll extends CUiBase {
	
	static CUiScroll g_scrollFocus = null;
	/**
	 * While this is true, every slider ignores incoming messages.
	 */
	static boolean g_isNotifyUi = false;
	
	CUiButton m_btnMain = null;
	int m_xScroll = 0;
	int m_yScroll = 0;
	int m_cntPoint = 0;
	int m_idxPoint;
	
	/**
	 * Pointer offset inside the button at grab time; it is subtracted later so the button does not
	 * jump under the finger.
	 */
	Point _m_ptDown = new Point();
	
	CUiBase m_uiNotify = null;
	
	public CUiScroll(int xScroll, int yScroll, int cntPoint,
			int idImgBtn0, int idImgBtn1, int idImgBtn2, CUiBase uiNotify) {
		m_xScroll = xScroll;
		m_yScroll = yScroll;
		m_cntPoint = cntPoint;
		m_btnMain = new CUiButton(idImgBtn0, idImgBtn1, idImgBtn2, false, false);
		Add(m_btnMain, 0, 0);
		m_idxPoint = 0;
		_m_rtArea.set(0, 0, m_btnMain.GetWidth() + xScroll, m_btnMain.GetHeight() + yScroll);
		m_uiNotify = uiNotify;
	}
	public void OnMessage(Point pt, int message, int p1, int p2) {
		if (g_isNotifyUi == false) {
			super.OnMessage(pt, message, p1, p2);
			// Base handling runs first, and the drag is grabbed only while this slider's button
			// holds CUiButton.g_btnFocus and no other slider is dragging.
			if (CUiButton.g_btnFocus == m_btnMain) {
				if (g_scrollFocus == null) {
					g_scrollFocus = this;
					_m_ptDown.x = pt.x - m_btnMain.m_ptPos.x;
					_m_ptDown.y = pt.y - m_btnMain.m_ptPos.y;
				}
			} else {
				if (g_scrollFocus == this) {
					g_scrollFocus = null;
				}
			}
			if (g_scrollFocus == this) {
				UpdatePoint();
			}
		}
	}
	
	public void SetCntPoint(int cntPoint) {
		m_cntPoint = cntPoint;
		// Pulls the index down into the new range before the button is repositioned.
		if (m_idxPoint > (m_cntPoint - 1)) {
			m_idxPoint = m_cntPoint - 1;
		}
		UpdatePoint();
	}
	public void SetPoint(int n) {
		m_idxPoint = (n > (m_cntPoint - 1)) ? (m_cntPoint - 1) : (n);
		UpdatePoint();
	}
	public int GetPoint() {
		return m_idxPoint;
	}
	
	public void UpdatePoint() {
		if (1 >= m_cntPoint) {
			m_idxPoint = 0;
		} else if (g_scrollFocus == this) {
			Point ptShow = CGV.GetShowPoint(this);
			int t = 0;
			float r;
			// The longer track picks the axis. The pointer offset is clamped to the range 0 to the
			// track length, then mapped to an index rounded half up: a track of 200 with 5 points
			// and an offset of 130 gives 2.6, which becomes 3, and the button moves to 200*3/4 =
			// 150.
			if (m_xScroll >= m_yScroll) {
				if (CGV.msgPt.x - _m_ptDown.x > ptShow.x) {
					if (CGV.msgPt.x - _m_ptDown.x - ptShow.x > m_xScroll) {
						t = m_xScroll;
					} else {
						t = CGV.msgPt.x - _m_ptDown.x - ptShow.x;
					}
				}
				r = (float)t * (m_cntPoint - 1) / m_xScroll;
			} else {
				if (CGV.msgPt.y - _m_ptDown.y > ptShow.y) {
					if (CGV.msgPt.y - _m_ptDown.y - ptShow.y > m_yScroll) {
						t = m_yScroll;
					} else {
						t = CGV.msgPt.y - _m_ptDown.y - ptShow.y;
					}
				}
				r = (float)t * (m_cntPoint - 1) / m_yScroll;
			}
			if (r - (int)r >= 0.5f) {
				r += 0.5f;
			}
			m_idxPoint = (int)r;
		}
		// a single point has no range to divide, so the button stays at the start
		if (m_cntPoint == 1) {
			SetChildPos(m_btnMain, 0, 0);
		} else {
			SetChildPos(m_btnMain, m_xScroll * m_idxPoint / (m_cntPoint - 1), m_yScroll * m_idxPoint / (m_cntPoint - 1));
		}
		_m_rtArea.set(0, 0, m_xScroll + m_btnMain.GetWidth(), m_yScroll + m_btnMain.GetHeight());
	}
}
