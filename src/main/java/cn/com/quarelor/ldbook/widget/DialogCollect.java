/*
 * Builds one of three dialogs, chosen by the type passed to the constructor. Type 2 shows a text
 * message with a close button. Type 10 lets the user delete, update or cancel on one saved contact
 * version. Type 11 fetches the account's versions from the server and lists only those not yet
 * stored locally. For type 11 the network callback fills noDataList, which then feeds the adapter;
 * tapping a row opens a DialogUpdate and, once that closes, saves the row's version and closes
 * this dialog. Type 10 reports the pressed button through the static
 * C.CONTACT_VERSION_OPERATE_TYPE and, on delete, removes the version's rows from three local
 * tables.
 */
package cn.com.quarelor.ldbook.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.AddressBookVersionAdapter;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DialogCollect extends Dialog {

	/** 类型: 2 提示对话框 **/
	/** 类型--->>10 版本管理显示 **/
	/** 类型--->>11 版本查看显示 **/

	private Context d_context;

	/**
	 * Message for type 2. Only the four-argument constructor with a String sets it; with any other
	 * constructor the text view gets null.
	 */
	private String d_text;

	/**
	 * Read in onCreate to pick the layout; a value other than 2, 10 or 11 leaves the dialog
	 * without content.
	 */
	private int d_type;

	private Button but_cancel;

	private AsyncHttpClient client;

	/**
	 * Server versions absent from the local database, in the order a HashMap yields them. Item
	 * clicks index into it by position, so it must stay in step with what the adapter shows.
	 */
	private List<ContactVersionModel> noDataList = new ArrayList<ContactVersionModel>();
	TextView d_a_textview;
	Button d_a_button;
	ImageView d_a_imageview;

	private ListView  listview;
	
	private TextView versionTextView;
	private Button versionDeleteButton,versionUpdateButton,versionCancelButton;
	/**
	 * Set only by the constructor that takes it; type 10 reads its number and vid, so that
	 * constructor is the one to use for type 10.
	 */
	private ContactVersionModel contactVersion;
	private AddressBookVersionAdapter dialogVersionListAdapter;
	/**
	 * @param context
	 *            上下文
	 * @param theme
	 *            主题
	 */
	public DialogCollect(Context context, int theme, int type) {
		super(context, theme);
		this.d_context = context;
		this.d_type = type;
	}

	/**
	 * 版本管理对话框
	 * @param context
	 * @param theme
	 * @param type
	 * @param contactVersion
	 */
	public DialogCollect(Context context, int theme, int type,ContactVersionModel contactVersion) {
		super(context, theme);
		this.d_context = context;
		this.d_type = type;
		this.contactVersion = contactVersion;
	}
	/**
	 * @param context
	 *            上下文
	 * @param theme
	 *            主题
	 */
	public DialogCollect(Context context, int theme, int type, String text) {
		super(context, theme);
		this.d_context = context;
		this.d_type = type;
		this.d_text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// type 决定要实例化哪一种布局
		switch (d_type) {
		case 2:
			creatDialogAlarm();
			break;
		case 10:
			editVersionManage();
			break;
		case 11:
			editShowVersion();
			break;
		}

	}

	private void editShowVersion(){
		
		setContentView(R.layout.dialog_show_version);
		// The adapter and client are created before the two steps below, because
		// editShowVersion_getAllView attaches the adapter and editShowVersion_getAllDate sends its
		// request through the client; the 30000 ms timeout applies to that request.
		dialogVersionListAdapter = new AddressBookVersionAdapter(d_context);
		client = new AsyncHttpClient();
		client.setTimeout(30000);
		editShowVersion_getAllView();
		editShowVersion_getAllDate();
	}
	
	/**
	 * 得到所有的布局
	 */
	private void editShowVersion_getAllView(){
		
		listview = (ListView) findViewById(R.id.listview);
		but_cancel = (Button) findViewById(R.id.but_cancel);
		but_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		listview.setAdapter(dialogVersionListAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final int vid = noDataList.get(position).getVid();// 点击事件后 得到此条服务器那传过的参数
				// The row's vtype chooses how DialogUpdate loads data, and the vid is passed to it
				// as a string.
				DialogUpdate dialogupdate = new DialogUpdate(d_context,
						R.style.newdialog, noDataList.get(position).getVtype(),
						String.valueOf(vid));
				dialogupdate.show();
				// Runs once the download dialog closes, whatever its outcome; it stores the row's
				// version locally, so the next listing filters it out, and then closes this list.
				dialogupdate
						.setOnDismissListener(new OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								noDataList.get(position).save();
								dismiss();
							}
						});
			}
		});
	}
	
	
	/**
	 * 显示版本
	 */
	private void editShowVersion_getAllDate(){
		
		// Without a connection no request is sent and the list stays empty, with no message to the
		// user.
		if(InternetTool.haveInternet(d_context)){
			ConnectWebDialogTool.showDialog(d_context);//show出链接网络弹出框
			String urls = String.format(MyApp.getInstance().getHttpBaseUrl()
					+ "dept/getVersionInfo",
					URLEncoder.encode(MyApp.getInstance().getAccount().getUserid()));
			client.get(d_context, urls, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					ConnectWebDialogTool.disMissDialog();
					try {
						if (response.getBoolean("success")) {
							JSONArray allData = response.getJSONArray("data");
							// Keyed by vid, so a vid repeated in the response keeps only its last
							// entry.
							Map<Integer, JSONObject> recivedDatas = new HashMap<Integer, JSONObject>();
							for (int i = 0; i < allData.length();i++) {
								JSONObject va = allData.getJSONObject(i);
								recivedDatas.put(va.getInt("vid"), va);//服务器返回的版本
							}
							List<ContactVersionModel> saveCvms = new Select()
									.from(ContactVersionModel.class)//手机数据库中已保存的版本
									.where("vcid = ?",
											MyApp.getInstance().getAccount()
													.getCid()).execute();

							// Example: the server returns vids 3, 5 and 7, and the local table
							// holds 5 for this account's cid; 5 is removed and only 3 and 7 are
							// listed.
							for (ContactVersionModel cm : saveCvms) {
								JSONObject data = recivedDatas.get(cm
										.getVid());
								// 本地已有的版本不再列出
								if (data != null) {
									recivedDatas.remove(data.getInt("vid"));
								}
							}

							// Iteration follows HashMap order, not the order the server sent.
							for (JSONObject data : recivedDatas.values()) {
								ContactVersionModel cvm = new ContactVersionModel(
										data.getString("vname"),
										data.getInt("vid"),
										1,
										1,
										data.getInt("vutimes"),
										data.getInt("cid"));
								
								// isNull is true both for a missing key and for JSON null, so
								// either case stores vtype 0, which DialogUpdate treats as the
								// contact-list download.
								if (!data.isNull("vtype")) {
									cvm.setVtype(data.getInt("vtype"));
								} else {
									cvm.setVtype(0);
								}
								noDataList.add(cvm);
							}
							
							// Called only after noDataList is complete, so the adapter receives
							// the whole filtered set at once.
							editShowVersion_setAllView();
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(d_context);
							builder.setTitle(R.string.attention_str)
									.setMessage(MyApp.getContext()
											.getResources()
											.getString(R.string.getserverurlfail))
									.setPositiveButton(R.string.shi,
											null).create().show();
						}

					} catch (Exception e) {
						// A missing key or a database error lands here; rows added before the
						// failure stay in noDataList but are never handed to the adapter.
						e.printStackTrace();
						Logger.e(e.getMessage());
						ConnectWebDialogTool.disMissDialog();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// The two failure overloads cover error bodies that are plain text and ones
					// that parse as JSON; both only close the progress dialog.
					super.onFailure(statusCode, headers, responseString,
							throwable);
					ConnectWebDialogTool.disMissDialog();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable,
							errorResponse);
					ConnectWebDialogTool.disMissDialog();
				}
			});
		
		}
	}
	
	private void editShowVersion_setAllView(){
		// Cleared first so that a repeated call does not duplicate rows.
		dialogVersionListAdapter.clear();
		dialogVersionListAdapter.addItems(noDataList);
	}
	
	
	private void editVersionManage() {
		
		setContentView(R.layout.dialog_version_manage);
		
		// Views are looked up before editVersionManage_setAllView binds text and click handlers to
		// them.
		editVersionManage_getAllView();
		editVersionManage_getAllDate();
		editVersionManage_setAllView();
		
	}
	
	private void editVersionManage_getAllView(){
		//以下到end证明是获得所有的控件ID
		versionTextView = (TextView) findViewById(R.id.dvm_version);
		versionDeleteButton = (Button) findViewById(R.id.dvm_button_delete);
		versionUpdateButton = (Button) findViewById(R.id.dvm_button_update);
		versionCancelButton = (Button) findViewById(R.id.dvm_button_cancel);
		//以上到end证明是获得所有的控件ID
	}

	private void editVersionManage_getAllDate(){
	}
	
	private void editVersionManage_setAllView(){
		versionTextView.setText(contactVersion.getVnumber());
		
		
		//删除按钮的点击事件
		versionDeleteButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				// The codes are 1 for delete, 2 for update and 3 for cancel, each stored before
				// dismiss so the flag is already set when dismiss listeners run; closing the
				// dialog any other way leaves the previous value.
				C.CONTACT_VERSION_OPERATE_TYPE = 1;
				
				// All three deletes are limited to the current account's cid: the version row, the
				// contacts whose pversionnumber equals the vid, and the departments with that vid.
				new Delete().from(ContactVersionModel.class).where("vid = ? and vcid = ?",contactVersion.getVid(),MyApp.getInstance().getAccount().getCid()).execute();
				new Delete().from(ContactModel.class).where("cid = ? and pversionnumber = ?", MyApp.getInstance().getAccount().getCid(),contactVersion.getVid()).execute();//代表此表中的老版本联系人
				new Delete().from(DepartPojo.class).where("cid=? and vid=?",MyApp.getInstance().getAccount().getCid(),contactVersion.getVid()).execute();
				
				dismiss();
			}
		});
		
		
		versionUpdateButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				C.CONTACT_VERSION_OPERATE_TYPE = 2;
				dismiss();
			}
		});
		
		
		versionCancelButton.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View arg0) {
				C.CONTACT_VERSION_OPERATE_TYPE = 3;
				dismiss();
			}
			
		});
		
	}
	
	private void creatDialogAlarm() {
		// Used only for type 2; d_text comes from the constructor that takes a String.
		setContentView(R.layout.dialog_alarm);
		d_a_textview = (TextView) findViewById(R.id.d_a_textview);
		// 设置不同类型的text。
		d_a_textview.setText(d_text);
		d_a_button = (Button) findViewById(R.id.d_a_button);
		d_a_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

}
