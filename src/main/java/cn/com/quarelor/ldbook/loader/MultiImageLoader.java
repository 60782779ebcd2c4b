package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.os.Handler;
import android.widget.BaseAdapter;

/**
 * The picture loader of a notice list; the pictures themselves are shown through ImageLoaderPro.
 */
public class MultiImageLoader extends ImageLoader {

    public MultiImageLoader(Context context, String folder, Handler handler, BaseAdapter adapter) {
        super(context, folder, handler, adapter);
    }
}
