package com.gridview.newapplication;

/**
 * Adapter of a DragSortGridView. It is the OA module's drag adapter: subclasses move their data in
 * onDataModelMove and may give a copy view to show while a cell is dragged.
 */
public abstract class DragAdapter extends cn.com.quarelor.oa.drag.DragAdapter {
}
