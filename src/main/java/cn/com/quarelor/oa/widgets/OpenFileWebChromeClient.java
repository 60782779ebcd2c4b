/*
 * Sends both of WebView's file-input hooks into one ACTION_GET_CONTENT chooser, started on the
 * host Activity. The callback that must be answered is parked in a public field until the host
 * delivers the pick.
 */
package cn.com.quarelor.oa.widgets;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Lets a page's file input pick a file: the chooser is started for request code 1, and the
 * host's onActivityResult hands the picked file to mFilePathCallback (old WebViews) or
 * mFilePathCallbacks, then clears both.
 */
public class OpenFileWebChromeClient extends WebChromeClient {

    public static final int REQUEST_FILE_PICKER = 1;

    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;
    private final Activity mContext;

    public OpenFileWebChromeClient(Activity context) {
        this.mContext = context;
    }

    /** Android 4.1 to 4.4 */
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        // There is no @Override, since the public API lacks this method; older WebViews find it
        // only by this exact signature.
        mFilePathCallback = filePathCallback;
        startChooser(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // A pending callback is answered with null before it is replaced; WebView does not open
        // further file inputs while one stays unanswered.
        if (mFilePathCallbacks != null) {
            mFilePathCallbacks.onReceiveValue(null);
        }
        mFilePathCallbacks = filePathCallback;
        String[] types = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
        startChooser(types != null && types.length > 0 ? types[0] : null);
        // Returning true promises that this client will invoke the callback.
        return true;
    }

    private void startChooser(String acceptType) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
        mContext.startActivityForResult(Intent.createChooser(intent, null), REQUEST_FILE_PICKER);
    }
}
