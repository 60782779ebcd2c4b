/*
 * Connects DynamicGridView's drag hooks to the OA drag adapter. moveItem passes each move to the
 * adapter and refreshes the grid. dragImageView lets the adapter supply a separate view, sized to
 * the dragged cell, as the floating image. Edit mode starts only through the long-click listener
 * that setDragModel installs, and ends on drop.
 */
package com.gridview.newapplication;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import cn.com.quarelor.oalibrary.widgets.DynamicGridView;

/**
 * A grid of tiles the user can put in another order. With drag model DRAG_BY_LONG_CLICK, a long
 * press lifts a tile; while it is dragged over other tiles, the adapter's onDataModelMove moves the
 * data and the grid is redrawn.
 */
public class DragSortGridView extends DynamicGridView {
    public static final int DRAG_BY_LONG_CLICK = 1;

    public DragSortGridView(Context context) {
        super(context);
    }

    public DragSortGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Any other model removes the long-click listener but leaves a drop listener set by an earlier
     * call in place.
     */
    public void setDragModel(int dragModel) {
        if (dragModel == DRAG_BY_LONG_CLICK) {
            setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    startEditMode(position);
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
            setOnDropListener(new OnDropListener() {
                @Override
                public void onActionDrop() {
                    stopEditMode();
                }
            });
        } else {
            setOnItemLongClickListener(null);
        }
    }

    @Override
    protected void moveItem(int from, int to) {
        ListAdapter adapter = getAdapter();
        // With any other adapter type the grid still runs its drag, but no data moves and no
        // refresh is asked for.
        if (adapter instanceof cn.com.quarelor.oa.drag.DragAdapter) {
            ((cn.com.quarelor.oa.drag.DragAdapter) adapter).onDataModelMove(from, to);
            ((cn.com.quarelor.oa.drag.DragAdapter) adapter).notifyDataSetChanged();
        }
    }

    @Override
    protected View dragImageView(int position, View cell) {
        ListAdapter adapter = getAdapter();
        if (adapter instanceof cn.com.quarelor.oa.drag.DragAdapter
                && ((cn.com.quarelor.oa.drag.DragAdapter) adapter).isUseCopyView()) {
            // No convertView is offered, so the adapter builds a new view each time a drag starts.
            View copy = ((cn.com.quarelor.oa.drag.DragAdapter) adapter).copyView(position, null, this);
            if (copy != null) {
                // A new view has no size until it is measured and laid out. It is forced to
                // exactly the cell's width and height so the floating image matches the tile it
                // replaces.
                copy.measure(MeasureSpec.makeMeasureSpec(cell.getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(cell.getHeight(), MeasureSpec.EXACTLY));
                copy.layout(0, 0, cell.getWidth(), cell.getHeight());
                return copy;
            }
        }
        // Falls back to the cell itself when the adapter declines or returns null.
        return cell;
    }
}
