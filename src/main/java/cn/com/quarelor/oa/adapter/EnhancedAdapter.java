package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over its own list of items: a subclass makes a row in newView and fills it in
 * bindView; a recycled row is only bound again.
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

    protected Context mContext;

    protected LayoutInflater mInflater;

    protected List<T> dataList = new ArrayList<T>();

    private boolean checked;

    public EnhancedAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(mContext, position, parent);
        }
        bindView(view, mContext, position);
        return view;
    }

    protected abstract void bindView(View view, Context context, int position);

    protected abstract View newView(Context context, int position, ViewGroup parent);

    public void addItem(T item) {
        dataList.add(item);
    }

    public void addItem(int position, T item) {
        dataList.add(position, item);
    }

    /**
     * Shows this list: the rows are replaced by items (none for null), as the subclasses' own addAll do.
     */
    public void addAll(List<T> items) {
        dataList.clear();
        if (items != null) {
            dataList.addAll(items);
        }
    }

    public void remove(int position) {
        dataList.remove(position);
    }

    public void remove(T item) {
        dataList.remove(item);
    }

    public void clear() {
        dataList.clear();
    }

    public List<T> getList() {
        return dataList;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * A mode flag a list can switch its rows by (e.g. another person's diary, read-only).
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }
}
