package cn.com.quarelor.ldbook.adapter;

import android.content.Context;

/**
 * The messaging screens' list adapter: the OA one (a list of items, rows made in newView and
 * filled in bindView), under the name the messaging adapters use.
 */
public abstract class EnhancedAdapter<T> extends cn.com.quarelor.oa.adapter.EnhancedAdapter<T> {

    public EnhancedAdapter(Context context) {
        super(context);
    }

    public Context getContext() {
        return mContext;
    }
}
