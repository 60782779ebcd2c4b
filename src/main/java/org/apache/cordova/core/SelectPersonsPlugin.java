/*
 * Cordova plugin that opens a person-selection activity and returns that activity's result string
 * to the web page. execute handles only the selectperson action and launches CDAActivity with url,
 * title and flag taken from the first three arguments. onActivityResult then sends the data extra
 * back through the stored callback.
 */
package org.apache.cordova.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SelectPersonsPlugin extends CordovaPlugin {
	private static final int SELECTPERSON = 0;
	/**
	 * Replaced on every execute call, so a newer request takes over the callback that
	 * onActivityResult answers.
	 */
	private CallbackContext callbackContext;
	private Context context;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		context = cordova.getActivity();
		this.callbackContext = callbackContext;
		if ("selectperson".equals(action)) {
			
			Intent intent = new Intent(context, CDAActivity.class);
			Bundle b = new Bundle();
			// getString throws JSONException when an argument is missing, and that exception
			// propagates to Cordova instead of the activity starting.
			b.putString("url", args.getString(0));
			b.putString("title", args.getString(1));
			b.putString("flag", args.getString(2));
			intent.putExtras(b);
			cordova.startActivityForResult(this, intent, SELECTPERSON);
			return true;
		} else {
			return false;
		}

	}

	// 将选人结果字符串返回给页面
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A cancelled or failed activity sends nothing back; keepCallback false ends the callback
		// after its single result.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == SELECTPERSON) {
				String data = intent.getStringExtra("data");
				PluginResult mPlugin = new PluginResult(
						PluginResult.Status.OK, data);
				mPlugin.setKeepCallback(false);
				callbackContext.sendPluginResult(mPlugin);
			}
		}
	}
}
