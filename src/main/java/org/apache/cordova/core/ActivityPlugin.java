/*
 * A Cordova plugin that dispatches JavaScript action names. "finish" closes the host activity,
 * "title" does nothing, and the two handwriting actions read their parameters from the first
 * argument object and pass them to WebActivity or WordTool. Any other action returns false, which
 * tells Cordova the action is not handled.
 */
package org.apache.cordova.core;

import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.tools.WordTool;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivityPlugin extends CordovaPlugin {
	
	public ActivityPlugin() {
	}
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (action!=null&&action.equals("finish")) {
			cordova.getActivity().finish();
		}else if (action!=null&&action.equals("title")) {
			
		}else if (action!=null&&action.equals("gotoHandwritenView")) {
			String json = "";
			if (args.length()>0) {
				json=args.getJSONObject(0).getString("json");
			}
			// A NO_RESULT reply with keepCallback set leaves the JavaScript callback open, so a
			// result can still be sent through callbackContext after WebActivity.callHand runs.
			PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
			WebActivity.callHand(json, callbackContext, cordova.getActivity());
		}else if (action!=null&&action.equals("gotoWriteHand")) {
			String json = "";
			String btnType = "";
			String cbName = "";
			if (args.length()>0) {
				json=args.getJSONObject(0).getString("json");
				// The isNull check turns a missing or JSON-null "type" into an empty string
				// instead of letting getString throw; "id" is treated the same way.
				btnType=args.getJSONObject(0).isNull("type")?"":args.getJSONObject(0).getString("type");
				cbName=args.getJSONObject(0).isNull("id")?"":args.getJSONObject(0).getString("id");
			}
			PluginResult result = new PluginResult(PluginResult.Status.NO_RESULT);
			result.setKeepCallback(true);
			callbackContext.sendPluginResult(result);
			WordTool.callHand(json, btnType, cbName, true, cordova.getActivity());
		}else {
			return false;
		}
		
		return true;
	}

}
