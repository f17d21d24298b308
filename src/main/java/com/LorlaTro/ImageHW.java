/*
 * Loads resource bitmaps through a static cache keyed by resource id and offers pixel helpers that
 * work on ARGB_8888 data held as int arrays. GetBmp returns the shared cached bitmap unless a
 * fresh decode is requested. DrawBmp blends one bitmap onto another in place, and FillBmp floods a
 * bitmap with one color.
 */
package com.LorlaTro;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class ImageHW {

	static int _m_cntImg = 0;
	static int[] _m_aId = new int[100];
	static Bitmap[] _m_aBmp = new Bitmap[100];
	
	static BitmapFactory.Options ots = null;
	
	// mustNew 为 true 时，获取到的 Bitmap 可用于修改，否则不可修改，因要共享保存
	static public Bitmap GetBmp(int id, boolean mustNew) {
		Bitmap bitmap = null;
		if (id >= 0) {
			// Equal input and target densities stop the decoder from rescaling images for the
			// screen.
			if (ots == null) {
				ots = new BitmapFactory.Options();
				ots.inPreferredConfig = Bitmap.Config.ARGB_8888;
				ots.inDensity = 1;
				ots.inTargetDensity = 1;
			}
			if (mustNew == false) {
				for (int i = 0; i < _m_cntImg; i++) {
					if (_m_aId[i] == id) {
						return _m_aBmp[i];
					}
				}
				// A full cache grows by 100 slots, and the existing entries are copied across.
				if (_m_aBmp.length <= _m_cntImg) {
					int cntImg = _m_aBmp.length;
					int[] aId = new int[cntImg + 100];
					Bitmap[] aBmp = new Bitmap[cntImg + 100];
					for (int i = 0; i < cntImg; i++) {
						aId[i] = _m_aId[i];
						aBmp[i] = _m_aBmp[i];
					}
					_m_aId = aId;
					_m_aBmp = aBmp;
				}
				_m_aId[_m_cntImg] = id;
				// Id 0 is cached as a null bitmap; negative ids never reach the cache and return
				// null.
				_m_aBmp[_m_cntImg] = (id == 0) ? null : BitmapFactory.decodeResource(CGV.res, id, ots);
				_m_cntImg++;
				return _m_aBmp[_m_cntImg - 1];
			} else {
				bitmap = BitmapFactory.decodeResource(CGV.res, id, ots);
			}
		}
		return bitmap;
	}
	static public Bitmap GetBmp(int id) {
		return GetBmp(id, false);
	}
	
	static public void DrawBmp(Bitmap src, Bitmap dst, int px, int py) {
		int wSrc = src.getWidth(), wDst = dst.getWidth();
		// Dividing row bytes by 4 assumes four bytes per pixel, which is the ARGB_8888 layout.
		int rowBytes4Src = src.getRowBytes() / 4;
		int rowBytes4Dst = dst.getRowBytes() / 4;
		int rowsSrc = src.getHeight(), rowsDst = dst.getHeight();
		IntBuffer bufSrc = IntBuffer.allocate(rowsSrc * rowBytes4Src);
		IntBuffer bufDst = IntBuffer.allocate(rowsDst * rowBytes4Dst);
		src.copyPixelsToBuffer(bufSrc);
		dst.copyPixelsToBuffer(bufDst);
		((Buffer) bufSrc).rewind();
		((Buffer) bufDst).rewind();
		int[] s = bufSrc.array();
		int[] d = bufDst.array();
		// The copied area is clipped to the destination's right and bottom edges.
		int ye = (rowsSrc < (rowsDst - py)) ? (rowsSrc) : (rowsDst - py);
		int xe = (wSrc < (wDst - px)) ? (wSrc) : (wDst - px);
		for (int ys = 0; ys < ye; ys++) {
			for (int xs = 0; xs < xe; xs++) {
				int ns = s[ys * rowBytes4Src + xs];
				int nd = d[(py + ys) * rowBytes4Dst + (px + xs)];
				int as = ns >>> 24;
				int ad = nd >>> 24;
				// The result alpha is the larger of the two alphas. Each color channel mixes
				// source and destination weighted by the source alpha: alpha 128, source 200 and
				// destination 100 give (25600+12700)>>8 = 149.
				d[(py + ys) * rowBytes4Dst + (px + xs)] = (((as >= ad) ? (as) : (ad)) << 24)
					+ ((((ns >>> 16) & 0xFF) * as + ((nd >>> 16) & 0xFF) * (255 - as)) >> 8 << 16)
					+ ((((ns >>> 8) & 0xFF) * as + ((nd >>> 8) & 0xFF) * (255 - as)) >> 8 << 8)
					+ (((ns & 0xFF) * as + (nd & 0xFF) * (255 - as)) >> 8);
			}
		}
		((Buffer) bufDst).rewind();
		dst.copyPixelsFromBuffer(bufDst);
	}
	static public void FillBmp(Bitmap src, int color) {
		int rowBytes4Src = src.getRowBytes() / 4;
		int rowsSrc = src.getHeight();
		IntBuffer bufSrc = IntBuffer.allocate(rowsSrc * rowBytes4Src);
		int[] s = bufSrc.array();
		for (int y = 0; y < rowsSrc; y++) {
			// Every int in each row gets the color, including any row padding.
			for (int x = 0; x < rowBytes4Src; x++) {
				s[y * rowBytes4Src + x] = color;
			}
		}
		((Buffer) bufSrc).rewind();
		src.copyPixelsFromBuffer(bufSrc);
	}
	
	public static Bitmap CreateBmp(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}
}
