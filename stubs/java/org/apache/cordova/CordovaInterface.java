/*
 * Stand-in for org.apache.cordova.CordovaInterface of cordova-android 3.x (the served 10.x has another API): what a
 * Cordova host gives its plugins - the activity, a thread pool, and a way to start an activity for a plugin's result.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

    /** Starts an activity whose result goes to command.onActivityResult. */
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** The plugin that receives the next activity result. */
    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    /** A message from a plugin to the host; the host answers with what it likes. */
    Object onMessage(String id, Object data);

    /** Where plugins run work off the UI thread. */
    ExecutorService getThreadPool();
}
