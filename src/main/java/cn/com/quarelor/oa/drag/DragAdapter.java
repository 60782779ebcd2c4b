/*
 * Adapter base for draggable lists: subclasses reorder their data in onDataModelMove and may
 * supply a copied drag view.
 */
package cn.com.quarelor.oa.drag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class DragAdapter extends BaseAdapter {

    public abstract void onDataModelMove(int srcPosition, int toPosition);

    /**
     * Returning false, the default, means copyView's null result is not needed.
     */
    public boolean isUseCopyView() {
        return false;
    }

    public View copyView(int position, View convertView, ViewGroup parent) {
        return null;
    }
    
}
