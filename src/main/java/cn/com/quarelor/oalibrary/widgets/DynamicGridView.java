package cn.com.quarelor.oalibrary.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose cells the user can drag to another place. startEditMode(position) (usually from a
 * long click) lifts that cell: a picture of it follows the finger, and each time it is over another
 * cell the item moves there and the OnDragListener hears about it. Lifting the finger drops it and
 * tells the OnDropListener.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener onDragListener;
    private OnDropListener onDropListener;
    private boolean editMode;
    private boolean dragging;
    private int dragPosition = INVALID_POSITION;
    private Bitmap hoverBitmap;
    private final Paint hoverPaint = new Paint();
    private float hoverLeft;
    private float hoverTop;
    private float grabX;
    private float grabY;
    private float downX;
    private float downY;
    private final int touchSlop;

    public DynamicGridView(Context context) {
        this(context, null);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.gridViewStyle);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        hoverPaint.setAlpha(200);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDragListener(OnDragListener onDragListener) {
        this.onDragListener = onDragListener;
    }

    public void setOnDropListener(OnDropListener onDropListener) {
        this.onDropListener = onDropListener;
    }

    /**
     * Enters edit mode and lifts the cell at position (none when position is -1). In edit mode a
     * cell is also lifted by dragging it.
     */
    public void startEditMode(int position) {
        editMode = true;
        if (position != INVALID_POSITION) {
            startDrag(position);
        }
    }

    /** Leaves edit mode; a drag in progress goes on until the finger is lifted. */
    public void stopEditMode() {
        editMode = false;
    }

    /** Moves the adapter's item; a subclass with another adapter type overrides this. */
    protected void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof BaseDynamicGridAdapter) {
            ((BaseDynamicGridAdapter) adapter).reorderItems(from, to);
        }
    }

    /** The view whose picture follows the finger: by default the cell itself. */
    protected View dragImageView(int position, View cell) {
        return cell;
    }

    private void startDrag(int position) {
        View cell = getChildAt(position - getFirstVisiblePosition());
        if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
            return;
        }
        View image = dragImageView(position, cell);
        hoverBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(hoverBitmap));
        hoverLeft = cell.getLeft();
        hoverTop = cell.getTop();
        grabX = downX - hoverLeft;
        grabY = downY - hoverTop;
        dragPosition = position;
        dragging = true;
        cell.setVisibility(INVISIBLE);
        if (onDragListener != null) {
            onDragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void endDrag() {
        dragging = false;
        dragPosition = INVALID_POSITION;
        hoverBitmap = null;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(VISIBLE);
        }
        invalidate();
        if (onDropListener != null) {
            onDropListener.onActionDrop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        }
        if (!dragging && editMode && ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(ev.getX() - downX, ev.getY() - downY) > touchSlop) {
            // in edit mode a cell can be dragged without another long click
            int position = pointToPosition((int) downX, (int) downY);
            if (position != INVALID_POSITION) {
                startDrag(position);
            }
        }
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                hoverLeft = ev.getX() - grabX;
                hoverTop = ev.getY() - grabY;
                int target = pointToPosition((int) ev.getX(), (int) ev.getY());
                if (target != INVALID_POSITION && target != dragPosition) {
                    int from = dragPosition;
                    moveItem(from, target);
                    dragPosition = target;
                    if (onDragListener != null) {
                        onDragListener.onDragPositionsChanged(from, target);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
                endDrag();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        if (dragging) {
            int first = getFirstVisiblePosition();
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(first + i == dragPosition ? INVISIBLE : VISIBLE);
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragging && hoverBitmap != null) {
            canvas.drawBitmap(hoverBitmap, hoverLeft, hoverTop, hoverPaint);
        }
    }
}
