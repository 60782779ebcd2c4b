/*
 * Adds and removes a high-quality patch on the displayed MuPDFView as pages settle, unsettle and
 * zoom, choosing the patch's first flag by the current mode. Settling in Big or SELECT mode adds
 * no patch. Viewing and FORM_EDIT pass true. Every other mode passes false. A pinch zoom notifies
 * the displayed view when it starts and re-adds a patch with false once the base class has
 * finished the gesture.
 */
package cn.com.quarelor.word.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.com.quarelor.word.shapes.ShapesHistory;
import cn.com.quarelor.word.util.C;

/**
 * The view that shows the document pages.
 */
public class SimplePDFReaderView extends ReaderView {

	private MovingDistinctView movingDrawView;
	private static final String TAG = "MuPDFReaderView";

	private int viewLeft;
	private int viewTop;
	private float[] values;
	private float viewScale;
	private int lastTop = 0;
	private float lastScrollX = 0;
	private float lastScrollY = 0;
	private int tapPageMargin;
	private int downX;
	private int downY;
	private Context mContext;

	/**
	 * Casts the displayed child to MuPDFView, so a child of any other type throws
	 * ClassCastException here.
	 */
	public ShapesHistory getCurrentShapes() {
		return ((MuPDFView) getDisplayedView()).currentShapes();

	}

	public SimplePDFReaderView(Context context) {
		super(context);
		mContext = context;

	}

	public SimplePDFReaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onChildSetup(int i, View v) {
	}

	private boolean isScale;

	/**
	 * Runs for the view that has just come to rest. Only the mode decides whether addHq is called
	 * and with which first flag.
	 */
	@Override
	protected void onSettle(View v) {
		{
			// Big and SELECT modes do not load the high-quality patch
			if (this.mMode == C.Mode.Big || this.mMode == C.Mode.SELECT) {

				return;

			} else if (mMode == C.Mode.Viewing || mMode == C.Mode.FORM_EDIT)
				((MuPDFView) v).addHq(true, false);
			else
				((MuPDFView) v).addHq(false, false);

		}

	}

	/**
	 * Drops the patch of a view that is no longer settled, so only settled views carry one.
	 */
	@Override
	protected void onUnsettle(View v) {
		((MuPDFView) v).removeHq();
	}

	@Override
	protected void changePage(int index) {

	}

	@Override
	public boolean onScaleBegin(ScaleGestureDetector d) {
		// Flags the gesture and lets the displayed view react before the base class starts
		// scaling. This class only ever sets the flag to true.
		isScale = true;
		((MuPDFView) getDisplayedView()).onScale();
		return super.onScaleBegin(d);
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector d) {
		// The base class finishes the gesture first, and the new patch is then requested with a
		// false first flag, whatever the mode.
		super.onScaleEnd(d);
		((MuPDFView) getDisplayedView()).addHq(false, false);
		
	}
}
