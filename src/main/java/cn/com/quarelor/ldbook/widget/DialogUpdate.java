/*
 * Downloads the data of one contact version into the local database, showing progress text while
 * it works. The type chooses the source: 0 fetches the contact list and replaces the version's
 * stored contacts on a background thread, while any other value fetches departments, plus
 * employees when the app's version type is 4 or 5. Each outcome is posted as a message code to
 * handler. The handler updates the text, closes the dialog on completion, or shows a type-2
 * DialogCollect and closes once that alert is dismissed.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.MsgTool;

import com.activeandroid.query.Delete;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogUpdate extends Dialog {
	/**
	 * Message codes understood by handler; LOAD_OVER is handled as a no-op.
	 */
	public static final int LOAD_COMPLETE = 1;
	public static final int LOAD_PROGRESS = 0;
	public static final int LOAD_OVER = 2;
	public static final int GET_DATA_ING = 3;
	public static final int GET_NO_DATA = 5;
	private Context context;
	private TextView text_title, text_update;
	private String vnumber;
	private int type;
	private AsyncHttpClient client;
	/**
	 * Static, so the progress count is shared by every instance and is not reset when a new dialog
	 * opens.
	 */
	public static int now_num;

	/**
	 * Sets no context, type or version, so type stays 0 and vnumber stays null.
	 */
	public DialogUpdate(Context context, int theme) {
		super(context, theme);
	}

	public DialogUpdate(Context context, int theme, int type, String vnumber) {
		super(context, theme);
		this.context = context;
		this.type = type;
		this.vnumber = vnumber;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client and views must exist before getUpdateAllDate, which sends the request and
		// writes to text_update.
		client = new AsyncHttpClient();
		client.setTimeout(30000);
		setContentView(R.layout.dialog_update_mode_one);
		getUpdateAllView();
		getUpdateAllDate();
		setUpdateAllView();
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that creates the
	 * dialog; this is what lets the background thread below post results that end up touching
	 * views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOAD_COMPLETE:
				text_update.setText(MyApp
						.getContext()
						.getResources()
						.getString(R.string.updatefinish));
				// Closes right after setting the text, so the finished message is visible only
				// briefly.
				dismiss();
				break;
			case LOAD_PROGRESS:
				// Each progress message raises the shared count by one and shows it between two
				// string resources.
				DialogUpdate.now_num++;
				text_update.setText(MyApp.getContext().getResources().getString(R.string.zzjzd)
						+ now_num
						+ MyApp.getContext().getResources()
								.getString(R.string.sjqsh));
				break;
			case LOAD_OVER:
				break;
			case GET_DATA_ING:
				text_update.setText(MyApp.getContext().getResources().getString(R.string.getnetdataing));
				break;
			case GET_NO_DATA:
				// Closing this alert also closes the update dialog through the listener below.
				DialogCollect dialog = new DialogCollect(context,
						R.style.newdialog,
						2,
						MyApp.getContext().getResources()
								.getString(R.string.cannotgetdata));
				dialog.show();
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						dismiss();
					}
				});
				break;
			}
			super.handleMessage(msg);
		};

	};

	private void getUpdateAllView(){
		text_title = (TextView) findViewById(R.id.text_title);
		text_update = (TextView) findViewById(R.id.text_update);
	}
	private void getUpdateAllDate(){
		String urlstr = "";
		// Type 0 is what DialogCollect passes when a version's vtype is null or missing.
		if (type == 0) {
			urlstr = String
					.format(MyApp.getInstance().getHttpBaseUrl()
							+ "api/contactslist?uid=%s&vid=%s&level=%s",
							MyApp.getInstance().getAccount().getUserid(),	vnumber, MyApp.getInstance().getAccount().getLevels());
			Log.d("urlString--->>", urlstr);
			text_update.setText(R.string.getnetdataing);
			client.get(context, urlstr, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						final String msg) {
					try {
						
						// Parsing and database writes run on a new thread; their results reach the
						// views only through handler messages.
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// The data array is checked before anything is deleted, so a
									// response without it leaves the stored contacts untouched.
									new JSONObject(msg).getJSONArray("data");
								} catch (JSONException e) {
									MsgTool.sendMessage(handler, GET_NO_DATA);
									return;
								}
								// 删除数据
								new Delete().from(ContactModel.class)
										.where("cid = ? and pversionnumber = ?",
												MyApp.getInstance().getAccount().getCid(),
												vnumber).execute();
								
								dealWithjson(msg);
								// The contacts cache is cleared after the write so that later
								// reads see the new rows.
								IMCache.getInstance().clearContactsCache();
								
								MsgTool.sendMessage(handler, LOAD_COMPLETE);//确定发送消息
							}
						}).start();
					} catch (Exception e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					MsgTool.sendMessage(handler, GET_NO_DATA);
				}
			});

		} else {
			// Version types 4 and 5 take departments and employees from the IDS route; the others take
			// the version's departments at the user's levels.
			if(MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5){
				urlstr = String.format(MyApp.getInstance().getHttpBaseUrl() + "dept/getDeptAndEmpInfos",
						vnumber, MyApp.getInstance().getAccount().getLevels());
			} else {
				urlstr = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/contact_depart?vid=%s&level=%s",
						vnumber, MyApp.getInstance().getAccount().getLevels());
			}
			
			client.get(context, urlstr, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String responseString) {
					// Unlike type 0, parsing and storing run inside the callback itself.
					try {
						JSONObject allobj = new JSONObject(responseString);
						
						// A missing depts key, or a missing emps key for types 4 and 5, throws
						// JSONException and sends GET_NO_DATA; if only emps is missing, the
						// departments are already stored by then.
						JSONArray departr = allobj.getJSONArray("depts");
						DepartPojo.batchJson(departr);
						
						if(MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5){
							JSONArray usersr = allobj.getJSONArray("emps");
							EmployeePojo.batchJson(usersr);
						}
						
						
						MsgTool.sendMessage(handler, LOAD_COMPLETE);// 确定发送消息
					} catch (JSONException e) {
						e.printStackTrace();
						Logger.e(e.getMessage());
						MsgTool.sendMessage(handler, GET_NO_DATA);
					}

				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					MsgTool.sendMessage(handler, GET_NO_DATA);
				}
			});
		}
	}
	
	private void setUpdateAllView(){
		// The title shows the version id passed to the constructor.
		text_title.setText(MyApp.getContext().getResources().getString(R.string.version_num) + "："+ vnumber);
	}

	/**
	 * Used by the type 0 thread; any parse or storage error is reported as GET_NO_DATA.
	 */
	public void dealWithjson(String responseString) {
		try {
			JSONObject allobj = new JSONObject(responseString);

			JSONArray allData = allobj.getJSONArray("data");
			ContactModel.batch(allData);
			
		} catch (Exception e) {
			handler.obtainMessage(GET_NO_DATA).sendToTarget();
		}
	}
}
