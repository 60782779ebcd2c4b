/*
 * Stand-in for org.apache.cordova.CordovaWebView of cordova-android 3.x: a WebView that runs the app's Cordova
 * plugins for its page. The page calls window._cordovaNative.exec(service, action, callbackId, argsJson) (the
 * page-side cordova.exec does that); the plugin named in res/xml/config.xml runs it and its results
 * come back to the page as cordova.callbackFromNative(callbackId, ok, status, [message], keepCallback).
 * The host is the first CordovaInterface in the view's context chain; an activity that is none gets a plain one.
 */
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";
    /** The name under which the page finds the bridge. */
    public static final String BRIDGE_NAME = "_cordovaNative";

    public PluginManager pluginManager;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        super(context);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup(Context context) {
        pluginManager = new PluginManager(this, findCordova(context));
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    private static CordovaInterface findCordova(Context context) {
        Context c = context;
        while (c != null) {
            if (c instanceof CordovaInterface) {
                return (CordovaInterface) c;
            }
            if (c instanceof Activity) {
                return new PlainHost((Activity) c);
            }
            c = c instanceof ContextWrapper ? ((ContextWrapper) c).getBaseContext() : null;
        }
        throw new IllegalArgumentException("CordovaWebView needs an activity context");
    }

    /**
     * The bridge the page calls: runs action of the plugin registered as service with the JSON array argsJson, on
     * the calling thread (from a page, the web view's bridge thread, as in Cordova 3). Results reach the page
     * through cordova.callbackFromNative on the UI thread; the return value is always empty.
     */
    @JavascriptInterface
    public String exec(String service, String action, String callbackId, String argsJson) {
        pluginManager.exec(service, action, callbackId, argsJson);
        return "";
    }

    /** Hands a plugin result to the page; an empty result that keeps the callback open is not sent. */
    public void sendPluginResult(PluginResult result, String callbackId) {
        if (result.getStatus() == PluginResult.Status.NO_RESULT.ordinal() && result.getKeepCallback()) {
            return;
        }
        boolean ok = result.getStatus() == PluginResult.Status.OK.ordinal()
                || result.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
        final String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + ok + ","
                + result.getStatus() + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");";
        runOnUi(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    /** A http(s) page that the whitelist (Config) does not allow opens in the browser instead. */
    @Override
    public void loadUrl(String url) {
        if (url != null && !Config.isUrlWhiteListed(url)) {
            Log.w(TAG, "not in the whitelist, opening in the browser: " + url);
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "no browser for " + url);
            }
            return;
        }
        super.loadUrl(url);
    }

    /** The host goes away: the plugins are told and the page is left. */
    public void handleDestroy() {
        pluginManager.onDestroy();
        super.loadUrl("about:blank");
    }

    private void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    /**
     * The host for an activity that is no CordovaInterface. Activities it starts for a plugin run from a fragment
     * without a view in that activity, so that their results come back to the plugin that asked for them.
     */
    static class PlainHost implements CordovaInterface {
        private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool();

        private final Activity activity;
        private CordovaPlugin activityResultCallback;

        PlainHost(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void startActivityForResult(CordovaPlugin command, final Intent intent, final int requestCode) {
            activityResultCallback = command;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FragmentManager fm = activity.getFragmentManager();
                    ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(ResultFragment.TAG);
                    if (fragment == null) {
                        fragment = new ResultFragment();
                        fm.beginTransaction().add(fragment, ResultFragment.TAG).commitAllowingStateLoss();
                        fm.executePendingTransactions();
                    }
                    fragment.host = PlainHost.this;
                    fragment.startActivityForResult(intent, requestCode);
                }
            });
        }

        @Override
        public void setActivityResultCallback(CordovaPlugin plugin) {
            activityResultCallback = plugin;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object onMessage(String id, Object data) {
            return null;
        }

        @Override
        public ExecutorService getThreadPool() {
            return THREAD_POOL;
        }
    }

    /** Receives the results of the activities a PlainHost starts. */
    public static class ResultFragment extends Fragment {
        static final String TAG = "org.apache.cordova.ResultFragment";
        PlainHost host;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (host != null && host.activityResultCallback != null) {
                host.activityResultCallback.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
