package cn.com.quarelor.ldbook.widgets;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.CordovaWebView;

/**
 * The work circle's Cordova page view, which tells a callback when its content scrolls (by how
 * much, in x and y).
 */
public class ObservableWebView extends CordovaWebView {

    public interface OnScrollChangedCallback {
        void onScroll(int x, int y);
    }

    private OnScrollChangedCallback callback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (callback != null) {
            callback.onScroll(l - oldl, t - oldt);
        }
    }
}
