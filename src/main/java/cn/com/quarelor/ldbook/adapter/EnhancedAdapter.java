package cn.com.quarelor.ldbook.adapter;

import android.content.Context;

import java.util.List;

/**
 * The messaging screens' list adapter: the OA one (a list of items, rows made in newView and
 * filled in bindView), under the name the messaging adapters use. As with the messaging adapters'
 * own lists, addAll shows exactly the given items in place of the shown ones; getItem answers null
 * for a position outside the list (callers ask for the last row of an empty list).
 */
public abstract class EnhancedAdapter<T> extends cn.com.quarelor.oa.adapter.EnhancedAdapter<T> {

    public EnhancedAdapter(Context context) {
        super(context);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    public void addAll(List<T> items) {
        dataList.clear();
        if (items != null) {
            dataList.addAll(items);
        }
    }
}
