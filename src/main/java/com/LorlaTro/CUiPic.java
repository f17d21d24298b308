/*
 * Draws one cached bitmap at the parent offset plus its own position, scaling it through a shared
 * matrix when either factor is not 1.
 */
package com.LorlaTro;

import android.graphics.Matrix;
import android.graphics.Point;

public class CUiPic extends CUiBase {
	
	static Matrix mtxScaled = new Matrix();
	
	public CUiPic(int id_drawable) {
		SetBmp(id_drawable);
	}
	
	float fScaleX = 1.0f;
	float fScaleY = 1.0f;
	
	public void OnPaint(Point pt) {
		super.OnPaintPre();
		if (m_isShow == true && m_bmpArea != null) {
			if (fScaleX == 1.0f && fScaleY == 1.0f) {
				CGV.cv.drawBitmap(m_bmpArea, pt.x + m_ptPos.x, pt.y + m_ptPos.y, null);
			} else {
				mtxScaled.reset();
				// Scaling before translating keeps the image's top-left at the target point; the
				// static matrix is reset first because all instances share it.
				mtxScaled.postScale(fScaleX, fScaleY);
				mtxScaled.postTranslate(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
				CGV.cv.drawBitmap(m_bmpArea, mtxScaled, null);
			}
		}
		super.OnPaint(pt);
	}
	
	public void SetBmp(int id_drawable) {
		SetEffect(ImageHW.GetBmp(id_drawable));
	}
}
