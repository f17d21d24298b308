/*
 * Renders an integer as a row of digit bitmaps, with optional sign and thousands-separator
 * bitmaps. SetNumber rebuilds a digit string only when the value changes. OnPaint then lays that
 * string out inside a fixed box sized for the maximum digit count. The number is right-aligned in
 * the box, or centered when the middle flag is set.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.Point;

public class CUiNumber extends CUiBase {
	
	/**
	 * Slots 0 to 9 hold the digit images, 10 the separator, 11 the minus sign and 12 the plus
	 * sign; the short constructor leaves 10 to 12 null.
	 */
	Bitmap[] m_aBmpNumber = new Bitmap[13];
	int m_widthNumber = -1;
	int m_widthComma = 0;
	
	int m_nShowNumber = 0;
	int m_cntDigitMin = 0;
	int m_cntDigitMax = 0;
	
	Point m_ptShow = new Point();
	String m_szShow = new String();
	boolean m_isSetMiddle = false;
	
	public CUiNumber(int idBmp0, int idBmp1, int idBmp2, int idBmp3, int idBmp4,
			int idBmp5, int idBmp6, int idBmp7, int idBmp8, int idBmp9, int idBmpComma,
			int idBmpMinus, int idBmpPlus,
			int cntDigitMin, int cntDigitMax, int widthNumber, boolean isSetMiddle) {
		m_aBmpNumber[0] = ImageHW.GetBmp(idBmp0);
		m_aBmpNumber[1] = ImageHW.GetBmp(idBmp1);
		m_aBmpNumber[2] = ImageHW.GetBmp(idBmp2);
		m_aBmpNumber[3] = ImageHW.GetBmp(idBmp3);
		m_aBmpNumber[4] = ImageHW.GetBmp(idBmp4);
		m_aBmpNumber[5] = ImageHW.GetBmp(idBmp5);
		m_aBmpNumber[6] = ImageHW.GetBmp(idBmp6);
		m_aBmpNumber[7] = ImageHW.GetBmp(idBmp7);
		m_aBmpNumber[8] = ImageHW.GetBmp(idBmp8);
		m_aBmpNumber[9] = ImageHW.GetBmp(idBmp9);
		m_aBmpNumber[10] = ImageHW.GetBmp(idBmpComma);
		m_aBmpNumber[11] = ImageHW.GetBmp(idBmpMinus);
		m_aBmpNumber[12] = ImageHW.GetBmp(idBmpPlus);
		m_cntDigitMin = cntDigitMin;
		// A maximum below the minimum is raised to it, so a zero-padded string always fits the
		// box.
		m_cntDigitMax = ((cntDigitMax >= cntDigitMin) ? (cntDigitMax) : (cntDigitMin));
		if (widthNumber > 0) {
			m_widthNumber = widthNumber;
		} else {
			m_widthNumber = m_aBmpNumber[0].getWidth();
		}
		m_widthComma = ((m_aBmpNumber[10] != null) ? (m_aBmpNumber[10].getWidth()) : (0));
		int wMinusPlus = 0;
		if (m_aBmpNumber[11] != null) {
			wMinusPlus = m_aBmpNumber[11].getWidth();
		}
		if (m_aBmpNumber[12] != null && wMinusPlus < m_aBmpNumber[12].getWidth()) {
			wMinusPlus = m_aBmpNumber[12].getWidth();
		}
		// The box starts left of the origin by the wider sign image. It holds one separator per
		// full group of three after the first digit, so 7 digits give (7-1)/3 = 2 separators.
		_m_rtArea.set(-wMinusPlus, 0, m_widthNumber * m_cntDigitMax + (m_cntDigitMax - 1) / 3 * m_widthComma, m_aBmpNumber[0].getHeight());
		m_isSetMiddle = isSetMiddle;
		// Any value other than 0 works here; it stops SetNumber(0) from treating the number as
		// unchanged and skipping the string build.
		m_nShowNumber = -1;
		SetNumber(0);
	}
	public CUiNumber(int idBmp0, int idBmp1, int idBmp2, int idBmp3, int idBmp4,
			int idBmp5, int idBmp6, int idBmp7, int idBmp8, int idBmp9, 
			int cntDigitMin, int cntDigitMax, int widthNumber, boolean isSetMiddle) {
		m_aBmpNumber[0] = ImageHW.GetBmp(idBmp0);
		m_aBmpNumber[1] = ImageHW.GetBmp(idBmp1);
		m_aBmpNumber[2] = ImageHW.GetBmp(idBmp2);
		m_aBmpNumber[3] = ImageHW.GetBmp(idBmp3);
		m_aBmpNumber[4] = ImageHW.GetBmp(idBmp4);
		m_aBmpNumber[5] = ImageHW.GetBmp(idBmp5);
		m_aBmpNumber[6] = ImageHW.GetBmp(idBmp6);
		m_aBmpNumber[7] = ImageHW.GetBmp(idBmp7);
		m_aBmpNumber[8] = ImageHW.GetBmp(idBmp8);
		m_aBmpNumber[9] = ImageHW.GetBmp(idBmp9);
		m_aBmpNumber[10] = null;
		m_aBmpNumber[11] = null;
		m_aBmpNumber[12] = null;
		m_cntDigitMin = cntDigitMin;
		m_cntDigitMax = ((cntDigitMax >= cntDigitMin) ? (cntDigitMax) : (cntDigitMin));
		if (widthNumber > 0) {
			m_widthNumber = widthNumber;
		} else {
			m_widthNumber = m_aBmpNumber[0].getWidth();
		}
		m_widthComma = 0;
		_m_rtArea.set(0, 0, m_widthNumber * m_cntDigitMax, m_aBmpNumber[0].getHeight());
		m_isSetMiddle = isSetMiddle;
		m_nShowNumber = -1;
		SetNumber(0);
	}
	
	/**
	 * Keeps the signed value for choosing the sign image but builds the string from its magnitude.
	 * Too many digits show as cntDigitMax nines, and fewer than the minimum get leading zeros:
	 * with minimum 3 and a digit count of 2, 42 becomes 042.
	 */
	public void SetNumber(int num) {
		if (m_nShowNumber != num) {
			m_nShowNumber = num;
			m_szShow = "";
			if (num < 0) num = -num;
			int nDigit = CGV.CheckNumberDigit(num);
			if (nDigit > m_cntDigitMax) {
				for (int i = 0; i < m_cntDigitMax; i++) {
					m_szShow += "9";
				}
				return;
			}
			for (int i = nDigit; i < m_cntDigitMin; i++) {
				m_szShow += "0";
			}
			m_szShow += String.format("%d", num);
		}
	}
	
	public void OnPaint(Point pt) {
		super.OnPaintPre();
		if (m_isShow == true) {
			m_ptShow.set(pt.x + m_ptPos.x, pt.y + m_ptPos.y);
			int len = m_szShow.length();
			int cntComma = (len - 1) / 3;
			// Shifts right past the unused digit and separator slots so the last digit ends at the
			// box edge; with a maximum of 7 and the string 1234, the shift is 3 digit widths plus
			// (2-1) separator widths.
			m_ptShow.x += (m_cntDigitMax - len) * m_widthNumber + ((m_cntDigitMax - 1) / 3 - (len - 1) / 3) * m_widthComma;
			if (m_isSetMiddle == true) {
				int lenMax = (m_cntDigitMax) * m_widthNumber + (m_cntDigitMax - 1) / 3 * m_widthComma;
				int len0 = m_widthNumber * len + m_widthComma * cntComma;
				// Moves back by half the gap between the full box width and the drawn width, which
				// centers the number.
				m_ptShow.x -= (lenMax - len0) / 2;
			}
			if (m_nShowNumber < 0 && m_aBmpNumber[11] != null) {
				CGV.cv.drawBitmap(m_aBmpNumber[11], m_ptShow.x - m_aBmpNumber[11].getWidth(), m_ptShow.y, null);
			} else if (m_nShowNumber > 0 && m_aBmpNumber[12] != null) {
				CGV.cv.drawBitmap(m_aBmpNumber[12], m_ptShow.x - m_aBmpNumber[12].getWidth(), m_ptShow.y, null);
			}
			// Digit i sits at i digit widths plus the separators to its left, counted as all
			// separators minus those among the digits to its right; for 1234 the 1 gets none and
			// the 2 gets one.
			for (int i = len - 1; i >= 0; i--) {
				if ('0' <= m_szShow.charAt(i) && '9' >= m_szShow.charAt(i)) {
					Bitmap bmpShow = m_aBmpNumber[m_szShow.charAt(i) - '0'];
					CGV.cv.drawBitmap(bmpShow, m_ptShow.x + m_widthNumber * i + (cntComma - (len - i - 1) / 3) * m_widthComma, m_ptShow.y, null);
					// A separator follows a digit when the count of digits to its right is a
					// positive multiple of three.
					if ((len - 1) != i && ((len - i - 1) % 3) == 0 && m_aBmpNumber[10] != null) {
						CGV.cv.drawBitmap(m_aBmpNumber[10], m_ptShow.x + (i + 1) * m_widthNumber + (cntComma - (len - i - 1) / 3) * m_widthComma, m_ptShow.y, null);
					}
				}
			}
		}
		super.OnPaint(pt);
	}
}
