package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The adapter of a DynamicGridView: its items in their order, which a drag changes by swapping two
 * of them. Subclasses make the cells in getView.
 */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<Object> items = new ArrayList<Object>();
    private final int columnCount;

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public Context getContext() {
        return context;
    }

    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** the items in their current order */
    @SuppressWarnings("unchecked")
    public <T> List<T> getItems() {
        return (List<T>) items;
    }

    public void add(Object item) {
        items.add(item);
    }

    /** moves the item at from to to (a drag over another cell) */
    public void reorderItems(int from, int to) {
        if (from >= 0 && to >= 0 && from < items.size() && to < items.size()) {
            Collections.swap(items, from, to);
            notifyDataSetChanged();
        }
    }
}
