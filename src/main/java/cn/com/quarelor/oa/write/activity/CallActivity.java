/*
 * Launches a document viewer from a bundle passed in the intent and finishes at once, so the
 * activity only forwards the request. Mode 8 sends a PDF url straight to PdfViewActivity. Mode 4
 * copies many workflow fields into a per-call store in MyApplication, keyed by this instance's
 * hash id, and then opens SimplePdfActivity with that id. The receiver reads the fields back from
 * the store with that id. Any other mode opens nothing.
 */
package cn.com.quarelor.oa.write.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.word.activity.MyApplication;
import cn.com.quarelor.word.model.FileObject;

public class CallActivity extends Activity {
	/**
	 * The key under which every setting from this call is stored. It is the same value on each
	 * call for one instance, so all the fields land in one entry, and mode 4 passes it on as
	 * "hashId".
	 */
	private String getCallHashId() {
		return String.valueOf(this.hashCode());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Portrait is locked unless Constant.PAD_FLAG() returns true.
		if (!Constant.PAD_FLAG())
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// finish() only asks for the activity to close. The rest of onCreate still runs, so the
		// target activity is started and this one closes without showing anything.
		finish();
		// Written before the mode is checked, so it is set for every mode, not only the ones that
		// open a viewer.
		MyApplication.setHandlerPerson(getCallHashId(), "needLoadData", "true");
		MyApplication.setChanged(false);
		Intent intent = this.getIntent();
		// The caller must put its bundle under the extra key "true". getBundleExtra returns null
		// when that extra is absent, and the getInt call below then fails.
		Bundle bundle = intent.getBundleExtra("true");

		// getInt returns 0 when "mode" is missing, which matches neither branch, so nothing is
		// launched.
		int mode = bundle.getInt("mode");
		String title = bundle.getString("title");
		String fromType = bundle.getString("fromType");
		FileObject obj = new FileObject();
		obj.setMode(mode);
		obj.setFileTitle(title);
		Intent local = new Intent();

		// A "notUpload" of false is still stored, as "false". Only a missing key clears the
		// earlier value.
		if (bundle.containsKey("notUpload")) {
			MyApplication.setHandlerPerson(getCallHashId(), "notUpload", String.valueOf(bundle.getBoolean("notUpload")));
		} else {
			MyApplication.getCurrentHandler(getCallHashId()).remove("notUpload");
		}
		// Unlike "notUpload", a false "isFirstStep" is handled like a missing one: the key is
		// removed rather than stored as "false".
		if (bundle.containsKey("isFirstStep") && bundle.getBoolean("isFirstStep")) {
			MyApplication.setHandlerPerson(getCallHashId(), "isFirstStep", String.valueOf(bundle.getBoolean("isFirstStep")));
		} else {
			MyApplication.getCurrentHandler(getCallHashId()).remove("isFirstStep");
		}
		// Only the mode 4 branch passes "hashId", so a viewer opened through mode 8 gets none of
		// the stored fields.
		if (mode == 8) {
			obj.setTempFile(bundle.getString("url"));
			local.putExtra("fileobj", obj);
			local.setClass(this, PdfViewActivity.class);
			startActivity(local);
		} else if (mode == 4) {
			// These ten fields are copied as they are. A missing key stores whatever getString
			// returns for it, with no fallback.
			MyApplication.setHandlerPerson(getCallHashId(), "userid", bundle.getString("userid"));
			MyApplication.setHandlerPerson(getCallHashId(), "uid", bundle.getString("uid"));
			MyApplication.setHandlerPerson(getCallHashId(), "title", bundle.getString("title"));
			MyApplication.setHandlerPerson(getCallHashId(), "workflowId", bundle.getString("workflowId"));
			MyApplication.setHandlerPerson(getCallHashId(), "nodeId", bundle.getString("nodeId"));
			MyApplication.setHandlerPerson(getCallHashId(), "instanceId", bundle.getString("instanceId"));
			MyApplication.setHandlerPerson(getCallHashId(), "formId", bundle.getString("formId"));
			MyApplication.setHandlerPerson(getCallHashId(), "socket",  bundle.getString("socket"));
			MyApplication.setHandlerPerson(getCallHashId(), "hideTempSave",  bundle.getString("hideTempSave"));
			MyApplication.setHandlerPerson(getCallHashId(), "isSongyue",  bundle.getString("isSongyue"));
			// The value is read from "isFq" but stored under "isFQ", and only when it is
			// non-empty. There is no removal branch, so an earlier value stays when this one is
			// absent.
			if(bundle.containsKey("isFq") && !TextUtils.isEmpty(bundle.getString("isFq"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "isFQ", bundle.getString("isFq"));
			}
			if (bundle.containsKey("isProcess") && bundle.getBoolean("isProcess")) {
				MyApplication.setHandlerPerson(getCallHashId(), "isProcess", "true");
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("isProcess");
			}
			// "processesid" is taken from "processId" when that key is present and from "fileId"
			// otherwise. "fileId" is also used as the folder id below.
			if (bundle.containsKey("processId")) {
				MyApplication.setHandlerPerson(getCallHashId(), "processesid", bundle.getString("processId"));
			} else {
				MyApplication.setHandlerPerson(getCallHashId(), "processesid", bundle.getString("fileId"));
			}
			MyApplication.setHandlerPerson(getCallHashId(), "itemId", bundle.getString("itemId"));
			MyApplication.setHandlerPerson(getCallHashId(), "isMaster", bundle.getString("isMaster"));
			// An empty or missing "username" falls back to the real name of the account that is
			// logged in.
			if (TextUtils.isEmpty(bundle.getString("username"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "username", MyOAApp.getInstance().getAccount().getRealName());
			} else {
				MyApplication.setHandlerPerson(getCallHashId(), "username", bundle.getString("username"));
			}
			// "childResult" and "relation" are set or cleared together, and only the presence of
			// "childResult" decides which.
			if (bundle.containsKey("childResult")) {
				MyApplication.setHandlerPerson(getCallHashId(), "childResult", bundle.getString("childResult"));
				MyApplication.setHandlerPerson(getCallHashId(), "relation", bundle.getString("relation"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("childResult");
				MyApplication.getCurrentHandler(getCallHashId()).remove("relation");
			}
			if (bundle.containsKey("parentResult")) {
				MyApplication.setHandlerPerson(getCallHashId(), "parentResult", bundle.getString("parentResult"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("parentResult");
			}
			if (bundle.containsKey("isfavourite")) {
				MyApplication.setHandlerPerson(getCallHashId(), "isfavourite", bundle.getString("isfavourite"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("isfavourite");
			}
			if (bundle.containsKey("type")) {
				MyApplication.setHandlerPerson(getCallHashId(), "type", bundle.getString("type"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("type");
			}
			if (bundle.containsKey("flowInfo")) {
				MyApplication.setHandlerPerson(getCallHashId(), "flowInfo", bundle.getString("flowInfo"));
			} else {
				MyApplication.getCurrentHandler(getCallHashId()).remove("flowInfo");
			}
			// "extend" needs both the key and a non-empty value. An empty string clears the stored
			// value.
			if(bundle.containsKey("extend") && !TextUtils.isEmpty(bundle.getString("extend"))){
                MyApplication.setHandlerPerson(getCallHashId(), "extend", bundle.getString("extend"));
            }else {
                MyApplication.getCurrentHandler(getCallHashId()).remove("extend");
            }
            // From here to "entrustUserName", an empty or missing value is stored as "" rather
            // than removed. Readers always find these keys.
            if(!TextUtils.isEmpty(bundle.getString("meeting"))) {
                MyApplication.setHandlerPerson(getCallHashId(), "meeting", bundle.getString("meeting"));
            } else {
                MyApplication.setHandlerPerson(getCallHashId(), "meeting", "");
            }
            if(!TextUtils.isEmpty(bundle.getString("pdf"))) {
                MyApplication.setHandlerPerson(getCallHashId(), "pdf", bundle.getString("pdf"));
            } else {
                MyApplication.setHandlerPerson(getCallHashId(), "pdf", "");
            }
            if(!TextUtils.isEmpty(bundle.getString("mpdfurl"))) {
                MyApplication.setHandlerPerson(getCallHashId(), "mpdfurl", bundle.getString("mpdfurl"));
            } else {
                MyApplication.setHandlerPerson(getCallHashId(), "mpdfurl", "");
            }
            if(!TextUtils.isEmpty(bundle.getString("pdfpath"))) {
                MyApplication.setHandlerPerson(getCallHashId(), "pdfpath", bundle.getString("pdfpath"));
            } else {
                MyApplication.setHandlerPerson(getCallHashId(), "pdfpath", "");
            }
            if(!TextUtils.isEmpty(bundle.getString("id"))){
                MyApplication.setHandlerPerson(getCallHashId(), "id", bundle.getString("id"));
            }else {
                MyApplication.setHandlerPerson(getCallHashId(), "id", "");
            }
            if(!TextUtils.isEmpty(bundle.getString("nowProcessId"))){
                MyApplication.setHandlerPerson(getCallHashId(), "nowProcessId", bundle.getString("nowProcessId"));
            }else {
                MyApplication.setHandlerPerson(getCallHashId(), "nowProcessId", "");
            }
            if(!TextUtils.isEmpty(bundle.getString("entrustUserName"))){
                MyApplication.setHandlerPerson(getCallHashId(), "entrustUserName", bundle.getString("entrustUserName"));
            }else {
                MyApplication.setHandlerPerson(getCallHashId(), "entrustUserName", "");
            }
            // "receiveId", "isBack" and "itemType" are written only when non-empty and are never
            // removed, so an earlier value stays when these are absent.
            if(!TextUtils.isEmpty(bundle.getString("receiveId"))) {
                MyApplication.setHandlerPerson(getCallHashId(), "receiveId", bundle.getString("receiveId"));
            }
            if(!TextUtils.isEmpty(bundle.getString("isBack"))) {
                MyApplication.setHandlerPerson(getCallHashId(), "isBack", bundle.getString("isBack"));
            }
            if(!TextUtils.isEmpty(bundle.getString("itemType"))) {
				MyApplication.setHandlerPerson(getCallHashId(), "itemType", bundle.getString("itemType"));
			}
			// Stored with no emptiness check.
			MyApplication.setHandlerPerson(getCallHashId(), "cirStatues", bundle.getString("cirStatues"));
			// In mode 4 the temp file comes from "filepath", while mode 8 reads "url".
			obj.setTempFile(bundle.getString("filepath"));
			obj.setFolderId(bundle.getString("fileId"));
			// Gives SimplePdfActivity the key it needs to read back every field stored above.
			local.putExtra("hashId", getCallHashId());
			local.setClass(this, SimplePdfActivity.class);
			obj.setAllId(bundle.getString("allId"));

			local.putExtra("fileobj", obj);
			// Passes the "model" serializable and "message_type" along unchanged, without storing
			// them.
			local.putExtra("model", bundle.getSerializable("model"));
			local.putExtra("message_type",  bundle.getString("message_type"));
            local.putExtra("fromType",  fromType);
            startActivity(local);
		}
	}

}
