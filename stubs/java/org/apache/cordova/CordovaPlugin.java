/*
 * Stand-in for org.apache.cordova.CordovaPlugin of cordova-android 3.x: the base class of the app's plugins. The
 * PluginManager makes one instance per service named in res/xml/config.xml, sets cordova and webView, and runs
 * execute for each call from the page.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;

    /** Called once, before the first execute. */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * Runs one action of this plugin. Returns false for an action the plugin does not know; the page then gets an
     * INVALID_ACTION error.
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    /** The result of an activity this plugin started through cordova.startActivityForResult. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /** The web view goes away. */
    public void onDestroy() {
    }
}
