package cn.com.quarelor.word.adapter;

import android.content.Context;

/**
 * The document screens' list adapter: the same as the OA one (dataList, newView and bindView).
 */
public abstract class EnhancedAdapter<T> extends cn.com.quarelor.oa.adapter.EnhancedAdapter<T> {

    public EnhancedAdapter(Context context) {
        super(context);
    }
}
