package cn.com.quarelor.ldbook.loader;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The loader of the big-picture viewer; shutDown stops the loads still running when it closes.
 */
public class MyImageLoader {
    private final Context context;
    private final String folder;

    public MyImageLoader(Context context, String folder) {
        this.context = context;
        this.folder = folder;
    }

    public void shutDown() {
        ImageLoader.getInstance().stop();
    }
}
