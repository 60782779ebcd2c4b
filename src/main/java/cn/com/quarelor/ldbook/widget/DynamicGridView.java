/*
 * Turns a GridView into a drag-to-reorder grid. startEditMode records the picked cell in
 * dragPosition and turns on editMode. While both are set, onTouchEvent takes every touch event for
 * itself. Each move over a different cell swaps the two items in a BaseDynamicGridAdapter, moves
 * dragPosition to that cell and reports the old and new positions. Lifting or cancelling the touch
 * reports a drop, and stopEditMode returns the grid to normal touch handling.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A grid whose cells can be moved: startEditMode (on a long press) picks up a cell, dragging it
 * over another cell swaps the two (OnDragListener), lifting the finger drops it (OnDropListener).
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onActionDrop();
    }

    private OnDragListener dragListener;
    private OnDropListener dropListener;
    private boolean editMode;
    /**
     * The adapter position of the cell being dragged; it follows the cell as swaps move it, and
     * INVALID_POSITION means no drag.
     */
    private int dragPosition = INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDragListener(OnDragListener listener) {
        this.dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        this.dropListener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void startEditMode(int position) {
        editMode = true;
        dragPosition = position;
        if (dragListener != null) {
            dragListener.onDragStarted(position);
        }
    }

    public void stopEditMode() {
        editMode = false;
        dragPosition = INVALID_POSITION;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a drag the grid scrolls and clicks as a plain GridView does.
        if (!editMode || dragPosition == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int over = pointToPosition((int) ev.getX(), (int) ev.getY());
                // Hovering over the dragged cell itself, or over a gap between cells, changes
                // nothing. Example: dragging from 2 onto 5 swaps items 2 and 5 and sets
                // dragPosition to 5, so the next move over 4 swaps items 5 and 4.
                if (over != INVALID_POSITION && over != dragPosition) {
                    ListAdapter adapter = getAdapter();
                    // With any other adapter the positions are still tracked and reported, but no
                    // items move.
                    if (adapter instanceof BaseDynamicGridAdapter) {
                        ((BaseDynamicGridAdapter) adapter).reorderItems(dragPosition, over);
                    }
                    int old = dragPosition;
                    dragPosition = over;
                    if (dragListener != null) {
                        dragListener.onDragPositionsChanged(old, over);
                    }
                }
                return true;
            // A drop leaves editMode and dragPosition unchanged; only stopEditMode clears them.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dropListener != null) {
                    dropListener.onActionDrop();
                }
                return true;
            // Other actions, including the first down, are consumed so the grid does not scroll or
            // fire clicks in the middle of a drag.
            default:
                return true;
        }
    }
}
