/*
 * Shows one bitmap scaled by a pinch factor, with a dashed red outline, and places itself by
 * calling layout() with its own stored position rather than leaving placement to the parent.
 * Raw-coordinate drags move that position and pinches change the factor, clamped to 0.1–3.0. Both
 * end in needLayout, which sets the bounds to the position plus the scaled bitmap size and
 * redraws. The picture comes from setImageBitmap, init(path) or initLocation. getMoveImage renders
 * the scaled picture to a PNG file and returns the MoveImage filled with position, bitmap and file
 * path.
 */
package cn.com.quarelor.word.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.shapes.MoveImage;
import cn.com.quarelor.word.util.DisplayUtil;
import cn.com.quarelor.word.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 可动图片
 */
public class MoveImageView extends View {
	/**
	 * Record filled by getMoveImage; setImageBitmap and init replace it with a new one.
	 */
	private MoveImage moveImage;
	private Bitmap imgBitmap;
	private float mScaleFactor = 1;
	/**
	 * Unscaled bitmap size; needLayout sizes the view to these times mScaleFactor.
	 */
	float bmWidth;
	float bmHeight;

	private ScaleGestureDetector mScaleDetector;

	private Paint mPaint;

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The factor compounds on each scale event. For example, 2.5 times a step of 1.4 gives
			// 3.5, which is clamped to 3.0.
			mScaleFactor *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 3.0f));

			needLayout();

			return true;
		}
	}

	/**
	 * Get scale factor
	 */
	public float getScaleFactor() {
		return mScaleFactor;
	}

	public MoveImageView(Context context) {
		this(context, null);
	}

	public MoveImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MoveImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());

		mPaint = new Paint();
		// Red dashed 8 px stroke; it is drawn under the canvas scale, so its width and dashes grow
		// with the picture.
		mPaint.setColor(Color.RED);
		mPaint.setStrokeWidth(8);
		mPaint.setPathEffect(new DashPathEffect(new float[] { 5, 5 }, 2));
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (imgBitmap == null) {
			return;
		}
		// Scaling the canvas lets the bitmap be drawn at its own size from 0,0 and still fill the
		// scaled bounds set by needLayout.
		canvas.scale(mScaleFactor, mScaleFactor);
		canvas.drawBitmap(imgBitmap, 0, 0, null);
		canvas.drawRect(0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), mPaint);
	}

	private static final int INVALID_POINTER_ID = -1;

	// The ‘active pointer’ is the one currently moving our object.
	private int mActivePointerId = INVALID_POINTER_ID;
	// 最后的点坐标
	private float mLastTouchX;
	private float mLastTouchY;
	private int mPosX;
	private int mPosY;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Every event goes to the pinch detector first, so scaling and dragging read the same
		// stream.
		mScaleDetector.onTouchEvent(ev);

		final int action = ev.getAction();
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			// Raw screen coordinates are used because the view moves under the finger, which would
			// skew coordinates relative to the view.
			float x = ev.getRawX();
			float y = ev.getRawY();
			mLastTouchX = x;
			mLastTouchY = y;

			break;
		}

		case MotionEvent.ACTION_MOVE: {
			float x = ev.getRawX();
			float y = ev.getRawY();
			// Only move if the ScaleGestureDetector isn't
			// processing a gesture.
			if (!mScaleDetector.isInProgress()) {
				float dx = x - mLastTouchX;
				float dy = y - mLastTouchY;

				// The new position is the current left/top plus the finger's movement since the
				// last event.
				mPosX = getLeft() + (int) dx;
				mPosY = getTop() + (int) dy;
				needLayout();
			}
			// Updated even during a pinch, so the drag does not jump when the pinch ends.
			mLastTouchX = x;
			mLastTouchY = y;

			break;
		}

		case MotionEvent.ACTION_UP: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			mActivePointerId = INVALID_POINTER_ID;
			break;
		}

		case MotionEvent.ACTION_POINTER_UP: {
			final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			final int pointerId = ev.getPointerId(pointerIndex);
			if (pointerId == mActivePointerId) {
				// This was our active pointer going up. Choose
				// a new
				// active pointer and adjust accordingly.
				final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
				mLastTouchX = ev.getX(newPointerIndex);
				mLastTouchY = ev.getY(newPointerIndex);
				mActivePointerId = ev.getPointerId(newPointerIndex);
			}
			break;
		}
		}

		// Consuming every event keeps the whole gesture coming to this view.
		return true;
	}

	private void initImagePosition() {
		DisplayMetrics dispalyMetrics = MyApplication.getDispalyMetrics();
		int width = dispalyMetrics.widthPixels;
		int height = dispalyMetrics.heightPixels;
		// Centres the bitmap on the screen; for example, screen width 1080 and bitmap width 400
		// give mPosX 340.
		mPosX = (int) ((width - bmWidth) / 2);
		mPosY = (int) ((height - bmHeight) / 2);//具体可以减减状态栏高度等工作
	}

	/**
	 * 设置图片
	 */
	public void setImageBitmap(Bitmap bitmap) {

		// The previous bitmap is recycled before the new one is taken, so callers must not draw it
		// afterwards. A null argument only clears the picture, and onDraw then draws nothing.
		if (imgBitmap != null) {
			imgBitmap.recycle();
			imgBitmap = null;
		}
		if (bitmap != null) {
			this.moveImage = new MoveImage();
			imgBitmap = bitmap;
			bmWidth = bitmap.getWidth();
			bmHeight = bitmap.getHeight();
			initImagePosition();
			mScaleFactor = 1;
			needLayout();
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int size) {
		int result = 0;
		int mode = MeasureSpec.getMode(size);
		int specSize = MeasureSpec.getSize(size);
		// EXACTLY takes the parent's size; otherwise the result is the scaled bitmap width, capped
		// under AT_MOST. For example, 200 px at factor 1.5 gives 300, cut to 250 under AT_MOST
		// 250.
		if (mode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = (int) (bmWidth * mScaleFactor);
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	private int measureHeight(int size) {
		int result = 0;
		int mode = MeasureSpec.getMode(size);
		int specSize = MeasureSpec.getSize(size);

		if (mode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = (int) (bmHeight * mScaleFactor);
			if (mode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}

		}
		return result;
	}

	private void needLayout() {
		int exitLeft = mPosX;
		int exitTop = mPosY;

		// For example, a 200x100 bitmap at factor 1.5 placed at (50,80) gets bounds
		// (50,80,350,230).
		int exitRight = (int) (bmWidth * mScaleFactor) + mPosX;
		int exitBottom = (int) (bmHeight * mScaleFactor) + mPosY;
		this.layout(exitLeft, exitTop, exitRight, exitBottom);
		invalidate();
	}

	/**
	 * Init location.
	 */
	public void initLocation(MoveImage moveImage) {
		this.moveImage = moveImage;
		// The record must carry a bitmap, since its size is read right after.
		imgBitmap = moveImage.getBitmap();
		mScaleFactor = moveImage.getScale();
		mPosX = (int) moveImage.getX();
		mPosY = (int) moveImage.getY();
		bmWidth = imgBitmap.getWidth();
		bmHeight = imgBitmap.getHeight();
		needLayout();
	}

	/**
	 * 初始化
	 */
	public void init(String path) {
		this.moveImage = new MoveImage();
		// A picture loaded from a path always starts at (100,100) with factor 1.
		mPosX = 100;
		mPosY = 100;// 具体可以减减状态栏高度等工作
		// decodeFile returns null when the path cannot be decoded, and the view is then left without a picture.
		imgBitmap = BitmapFactory.decodeFile(path, DisplayUtil.getBitmapOptions());
		if (imgBitmap == null) {
			return;
		}
		bmWidth = imgBitmap.getWidth();
		bmHeight = imgBitmap.getHeight();
		mScaleFactor = 1;
		needLayout();
	}

	/**
	 * Get move image
	 */
	public MoveImage getMoveImage() {
		Matrix m = new Matrix();
		m.postScale(mScaleFactor, mScaleFactor);
		// Matrix scaling makes a new bitmap at the displayed size; for example, 200x100 at 1.5
		// becomes 300x150.
		Bitmap bitmap = Bitmap.createBitmap(imgBitmap, 0, 0, imgBitmap.getWidth(), imgBitmap.getHeight(), m, true);
		// 保存真实的图片到
		File file = new File(FileUtil.tempTruePicPath());
		try {
			FileOutputStream output = new FileOutputStream(file);
			// PNG is lossless, so the quality value has no effect. Write errors are only printed,
			// and the record still gets the file path.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, output);
			output.flush();
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The stored y is the view's y less MyApplication's top padding.
		moveImage.initImage(mPosX, mPosY - MyApplication.getPaddingTop(), bitmap, file.getAbsolutePath());

		return moveImage;
	}

	public int getPosX() {
		return mPosX;
	}

	public int getPosY() {
		return mPosY;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// A parent layout pass that changes the bounds is overridden by re-placing the view at
		// mPosX, mPosY with the size the parent gave.
		if (changed) {
			this.layout(mPosX, mPosY, mPosX + (right-left), mPosY + (bottom - top));
		}
	}

	/**
	 * 得到图片
	 */
	public Bitmap getBitmap() {
		return imgBitmap;
	}
}
