package cn.com.quarelor.word.view;

import android.graphics.Bitmap;

/**
 * Holds two bitmaps. Only bm is read and written under the holder's lock.
 */
public class BitmapHolder {

	private Bitmap bm = null;
	private Bitmap firstBM = null;

	public synchronized void drop() {
		if (bm != null) {

		}
	}

	public void setFirstBM(Bitmap bm) {
		this.firstBM = bm;
	}

	public Bitmap getFirstBM() {
		return firstBM;
	}
	public synchronized Bitmap getBm() {
		return this.bm;
	}

	public synchronized void setBm(Bitmap bm) {
		this.bm = bm;
	}

	/**
	 * Recycles both bitmaps and sets the fields to null, so the getters return null afterwards.
	 * Unlike getBm and setBm, this method holds the lock only while handling bm.
	 */
	public void close() {
		synchronized (this) {
			if (bm != null) {
				bm.recycle();
				bm = null;
			}
		}
		if (firstBM != null) {
			firstBM.recycle();
			firstBM = null;
		}
	}
}
