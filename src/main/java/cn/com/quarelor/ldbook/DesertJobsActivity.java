/*
 * Lists former staff from the resigning_list endpoint and opens a chat with any of them. A
 * rotating dialog covers the screen until the request succeeds or fails. Each row tap builds a
 * TalkerRow from that entry and starts ChatActivity. The ConfigureTitleBar methods supply a back
 * button and a title, with no right-hand item.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.DesertAdpter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DesertJobPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/******离职人员列表activity*********/
public class DesertJobsActivity extends BaseActivity implements ConfigureTitleBar{
	
	private DownLoadMoreListView desert_listview;
	private DesertAdpter adapter;
	private Handler mHandler;
	
	private AsyncHttpClient httpClient;
	
	/**
	 * The adapter is built with this same list reference; getData appends to it and then calls
	 * notifyDataSetChanged.
	 */
	private List<DesertJobPojo> list = new ArrayList<DesertJobPojo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.desert_job);
		
		// 新建一个httpClient
		httpClient = new AsyncHttpClient();
		// Requests fail after 15 seconds and land in the onFailure handlers.
		httpClient.setTimeout(15 * 1000);
		
		initView();
		
	}

	public void initView(){
		
		desert_listview = (DownLoadMoreListView) this.findViewById(R.id.desert_listview);
		adapter = new DesertAdpter(this, list);
		desert_listview.setAdapter(adapter);
		getData();
		
		desert_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chat target has an empty icon and row type 0. Chat only opens when the entry
				// has a non-empty userId.
				TalkerRow row = new TalkerRow();
				row.setName(list.get(position).getName());
				row.setUname(list.get(position).getUname());
				row.setIcon("");
				row.setPid(list.get(position).getUserId());
				row.setRowType(0);
				if (!TextUtils.isEmpty(row.getPid())) {
					Intent intent = new Intent(DesertJobsActivity.this, ChatActivity.class);
					intent.putExtra("user",row);
					intent.putExtra("localChat","true");
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 3030);
				}
				
			}
		});
		
	}
	/***获取离职人员列表*******/
	public void getData(){
		// The dialog is dismissed on success and on every failure path below.
		final Dialog dialog = new TwDialogBuilder(this)
				.setTitle(R.string.attention).setMessage(getString(R.string.hqlzryxx))
				.setRotate().create();
		dialog.show();
		JsonHttpResponseHandler handler=new JsonHttpResponseHandler(){


			@Override
			public void onSuccess(final int arg0,final Header[] argo,final JSONObject response) {
				try
				{
					dialog.dismiss();
				// "success" is compared as the string "true"; otherwise the server's "message"
				// text is toasted.
				if(response.getString("success").equals("true")){
				JSONArray array=response.getJSONArray("data");
					for(int i=0;i<array.length();i++){
						DesertJobPojo pojo=new DesertJobPojo();
						// Any missing key makes getString throw. The exception is swallowed,
						// entries parsed so far stay in the list, and notifyDataSetChanged is
						// skipped.
						JSONObject object=array.getJSONObject(i);
						pojo.setCid(object.getString("cid"));
						pojo.setJob(object.getString("job"));
						pojo.setName(object.getString("name"));
						pojo.setUserId(object.getString("userId"));
						pojo.setVid(object.getString("vid"));
						list.add(pojo);
					}
					adapter.notifyDataSetChanged();
				}else{
					Toast.makeText(DesertJobsActivity.this, response.getString("message"), Toast.LENGTH_SHORT).show();
				}
				
				}catch(Exception e)
				{
					
				}
			}
			// A plain-string body is only printed; the list is not touched.
			@Override
			public void onSuccess(final int statusCode, final Header[] headers, 
			 final String responseBody) {
			super.onSuccess(statusCode, headers, responseBody);
			System.out.print(""+responseBody);
			}
			
			// Both JSON failure variants funnel into the string overload, so the dismissal and
			// toast logic lives in one place.
			@Override
			public void onFailure(int status, Header[] headers, Throwable throwable, JSONObject errorResponse){
				onFailure(status, headers, (String) null, throwable);
			}
			
			@Override
			public void onFailure(int status, Header[] headers, Throwable throwable, JSONArray errorResponse){
				onFailure(status, headers, (String) null, throwable);
			}
			
			@Override
			public void onFailure(int status, Header[] headers,String responseString, Throwable throwable){
				super.onFailure(status, headers, responseString, throwable);
				// Exceptions from dismissing the dialog or showing the toast are swallowed.
				try{
				dialog.dismiss();
				
				Toast.makeText(DesertJobsActivity.this, getString(R.string.hqlzryxx_fail), Toast.LENGTH_SHORT).show();
				}catch(Exception e){
					
				}
			}
			
			
		};
		// No request parameters are sent; the query is fixed in the URL.
		httpClient.get(this, MyApp.getInstance().getHttpBaseUrl()+"api/resigning_list?vid=1",null, handler);
		
				
	}
	
	/**
	 * 配置标题栏
	 */
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();

			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.leave_person);
	}

	@Override
	public BarItem getRight() {
		// Returning null leaves the right side of the title bar empty.
		return null;
	}

}
