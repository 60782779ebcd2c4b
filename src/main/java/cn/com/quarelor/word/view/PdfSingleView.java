/*
 * Draws one PDF page together with its recorded shapes into an offscreen bitmap on MyApplication's
 * executor, then posts an invalidate through the given Handler so that onDraw copies the bitmap to
 * the screen. Each init call bumps renderGeneration under renderLock. A finished render is kept
 * only if no later init or release has bumped the counter since; otherwise its bitmap is recycled.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.View;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.Shape;
import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.tools.SplitePdf;
import cn.com.quarelor.word.workflow.ProcessShape;

import com.artifex.mupdfdemo.MuPDFCore;

import java.util.Iterator;

public class PdfSingleView extends View {

	// view
	private int width;
	private int height;

	// param
	private int page;
	private SplitePdf.PdfModel pdfModel;
	private ShapesHistory history;

	// helper
	private Handler handler;
	RectF rect;
	Bitmap mBitmap;
	private final Object renderLock = new Object();
	private int renderGeneration;

	public PdfSingleView(Context context, Handler handler) {
		super(context);
		this.handler = handler;
		rect = new RectF();
	}

	/**
	 * Stores the page parameters and starts a background render; the view keeps showing the
	 * previous bitmap, if any, until the new one is assigned.
	 */
	public void init(final SplitePdf.PdfModel pdfModel, int page, int width, int height, ShapesHistory history) {
		this.pdfModel = pdfModel;
		this.page = page;
		this.width = width;
		this.height = height;
		this.history = history;
		final int generation;
		synchronized (renderLock) {
			generation = ++renderGeneration;
		}

		MyApplication.getExecutor().execute(new Runnable() {
			@Override
			public void run() {

				Bitmap bitmap = Bitmap.createBitmap(PdfSingleView.this.width, PdfSingleView.this.height,
						Bitmap.Config.ARGB_8888);
				Canvas drawCanvas = new Canvas();
				drawCanvas.setBitmap(bitmap);

				// 绘制 pdf
				int t = PdfSingleView.this.height;
				// The core is addressed with the page number minus pdfModel.startPage.
				PointF size = PdfSingleView.this.pdfModel.core.getPageSize(-PdfSingleView.this.pdfModel.startPage	+ PdfSingleView.this.page);
				float scaleRatio = 1;
				// Landscape pages are scaled to the view's width. An 842x595 page in a 1080-wide
				// view gives a ratio of about 1.283 and a drawn page height of about 763. Portrait
				// pages are drawn at width by height with ratio 1.
				if (size.x > size.y) {
					scaleRatio = (float) PdfSingleView.this.width / size.x;
					t = (int) size.y;
				}

				MuPDFCore.Cookie cookie = PdfSingleView.this.pdfModel.core.new Cookie();
				PdfSingleView.this.pdfModel.core.drawPage(
						bitmap,
						PdfSingleView.this.page - PdfSingleView.this.pdfModel.startPage, PdfSingleView.this.width,
						(int) (t * scaleRatio), 0, 0, PdfSingleView.this.width,
						PdfSingleView.this.height, cookie);
				cookie.destroy();

				// 绘制 process
				Iterator<ProcessShape> iterator = PdfSingleView.this.history.getProcesses().iterator();
				while (iterator.hasNext()) {
					ProcessShape process = iterator.next();
					for (Shape currentShape : process.getDatas()) {
						// Shapes use the same ratio so they stay aligned with the scaled page.
						currentShape.draw(drawCanvas, scaleRatio, rect);
					}
				}

				// Checked under the lock that release also holds, so a render superseded by a
				// newer init or by release never replaces mBitmap.
				synchronized (renderLock) {
					if (generation == renderGeneration) {
						mBitmap = bitmap;
					} else {
						bitmap.recycle();
						return;
					}
				}

				// invalidate is posted through the handler because this code runs on a worker
				// thread.
				handler.post(new Runnable() {

					@Override
					public void run() {
						invalidate();
					}
				});
			}
		});

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, null);
	}

	public void release() {
		try {
			synchronized (renderLock) {
				renderGeneration++;
				if (mBitmap != null) {
					mBitmap.recycle();
					mBitmap = null;
				}
			}
		} catch (Exception e) {
		}
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	/**
	 * Read by renders that start after the change; the bitmap already shown is not resized.
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

}
