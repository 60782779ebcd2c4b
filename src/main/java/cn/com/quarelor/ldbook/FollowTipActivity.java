/*
 * Shows the signed-in user's follow notifications in a list that loads page by page, and opens a
 * popup with a message's details when a row is tapped. getSystemList shows a progress dialog,
 * starts a 15-second timeout and sends the request on the app executor through PushSDK. The reply
 * does not come back as a return value: it arrives as a FollowEvent on the main thread.
 * onUserEvent then cancels the timeout, turns each entry into a SystemPojo, appends it to list and
 * refreshes the adapter. A SystemNotificaEvent clears the list and reloads it from time 0.
 */
package cn.com.quarelor.ldbook;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.SystemNotificaAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.event.FollowEvent;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowTipActivity extends  BaseActivity implements ConfigureTitleBar{
	private SystemNotificaAdapter adapter;
	/**
	 * Shared with SystemNotificaAdapter. Each FollowEvent appends to it and a SystemNotificaEvent
	 * clears it, so notifyDataSetChanged must follow every change for the view to match.
	 */
	private List<SystemPojo> list=new ArrayList<SystemPojo>();
	private int totalnum;
	private DownLoadMoreListView system_listview;
	String title;
	/**
	 * Stays false until the first FollowEvent is handled. It decides whether an empty reply shows
	 * the no-information toast (first page) or the no-more toast (later pages).
	 */
	private boolean isFirst;
	private Handler mHandler;
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 totalnum=0;
		 setContentView(R.layout.system_list);
		 // Registration lets FollowEvent and SystemNotificaEvent reach the onUserEvent methods;
		 // onDestroy undoes it.
		 EventBus.getDefault().register(this);
		 title=getString(R.string.follow_tip);
		 mHandler=new Handler();
		 initview();
		 // The first page is requested with time 0; later pages pass the adapter's last row
		 // instead.
		 getSystemList(0);
	}
	private void initview() {
		
		system_listview = (DownLoadMoreListView) this.findViewById(R.id.system_listview);
		
		adapter = new SystemNotificaAdapter(this, list);
		system_listview.setOnLoadMoreListener(loadListener);
		system_listview.setAdapter(adapter);
		system_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				getpopWindowNotify(list.get(position).getTitle(), list.get(position).getSzSrcUserName(),
						getRealTime(list.get(position).getaLongtime()), list.get(position).getSzMsgContent());
				
			}
		});
		
		
	}
	/**
	 * Can be called from the UI thread or another thread: the dialog is shown through
	 * runOnUiThread, and the request itself runs on the executor.
	 */
	public void getSystemList(final long time){
		FollowTipActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FollowTipActivity.this.showProgressDialog(R.string.geting_request_tip);
			}
		});
		
		// If no FollowEvent arrives within 15000 ms, setadmingrouptimeOut dismisses the dialog and
		// shows the retry toast. onUserEvent removes this callback when the reply arrives.
		mHandler.postDelayed(setadmingrouptimeOut, 15000);
		MyApp.getInstance().getExcutorService().submit(new Runnable() {
			@Override
			public void run() {
				// Built and sent on the executor thread, which keeps the network write off the UI
				// thread. The arguments are the user id, the paging time and 15.
				byte[] data = SendRequest.GetFollowMsg(MyApp.getInstance().getAccount().getUserid(), time  , 15);
				PushSDK.getInstance().sendData(FollowTipActivity.this, data);
			}
		});
	}
	
	private Runnable setadmingrouptimeOut=new Runnable() {
		public void run() {
			dismissProgressDialog();
			
			Toast.makeText(FollowTipActivity.this, getString(R.string.request_fail_retry), Toast.LENGTH_SHORT).show();
		}
	};
	public BarItem getLeft() {
		BarItem left = new BarItem();
		left.drawable = R.drawable.to_back;
		left.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventBus.getDefault().post(new IsReadEvent(4));
				FollowTipActivity.this.finish();
				FollowTipActivity.this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		};
		return left;
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public String getBarTitle() {
		return title;
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mHandler.removeCallbacks(setadmingrouptimeOut);
		// Also cancels a popup that is still waiting in mmhander, so it cannot show after the
		// activity is destroyed.
		mmhander.removeCallbacks(mgetrunnable);
		if (popupWindow2 != null)
			popupWindow2.dismiss();
	}
	private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Paging goes by time: the adapter's last row value becomes the time argument of the
			// next request.
			long time=adapter.getLastRow();
			getSystemList(time);
			
		}

	};
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(FollowEvent event) {
		dismissProgressDialog();
		mHandler.removeCallbacks(setadmingrouptimeOut);
		event.getSzUserID();
		// Overwritten by every reply, so it holds the total from the latest page.
		totalnum=event.getiTotalMsgNum();
		for(int i=0;i<event.getvFollowMsgInfoList().size();i++){
			Method.SystemNotifyMsgInfo msgInfo=event.getvFollowMsgInfoList().get(i);
			SystemPojo pojo=new SystemPojo();
			pojo.setSzDstUserID(msgInfo.szDstUserID);
			// The content is JSON read key by key. If, for example, "imageUrl" is missing, text
			// and title are already set, imageUrl and type stay unset, and the pojo is still
			// added.
			try {
				JSONObject jsonObject = new JSONObject(msgInfo.szMsgContent);
				pojo.setSzMsgContent(jsonObject.getString("text"));
				pojo.setTitle(jsonObject.getString("name"));
				pojo.setImageUrl(jsonObject.getString("imageUrl"));
				pojo.setType(jsonObject.getInt("type"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			pojo.setSzMsgID(msgInfo.szMsgID);
			pojo.setSzSrcUserID(msgInfo.szSrcUserID);
			pojo.setSzSrcUserName(msgInfo.szSrcUserName);
			// Two forms of the time are kept: a formatted string from realtime for the list row,
			// and the raw value that getRealTime formats again for the popup.
			pojo.setUlTime(realtime(msgInfo.ulTime));
			pojo.setaLongtime(msgInfo.ulTime);
			
			list.add(pojo);
			
		}
		// Releases the list's load-more state even for an empty reply, so scrolling can ask for
		// another page.
		system_listview.onLoadMoreComplete();
		
		adapter.notifyDataSetChanged();
		if(!isFirst){
			isFirst=true;
			if(event.getvFollowMsgInfoList().size()==0){
				Toast.makeText(this,getString(R.string.no_system_info),Toast.LENGTH_SHORT).show();
			}
		}else{
			if(event.getvFollowMsgInfoList().size()==0){
				Toast.makeText(this,getString(R.string.no_more_info),Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	public View popupWindowNotify;
	private PopupWindow popupWindow2;
	private Handler mmhander = new Handler();
	 /**
	  * The PopupWindow and its view are built once and reused. Each call refills every text view,
	  * so nothing from the previous message is left behind.
	  */
	 private void getpopWindowNotify(String title,String name,String time,String content) {
		 if(popupWindow2==null){
				LayoutInflater inflater = LayoutInflater.from(this);
			popupWindowNotify = inflater.inflate(R.layout.notify_window, null);
			popupWindow2 = new PopupWindow(popupWindowNotify, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
			popupWindow2.setBackgroundDrawable(new BitmapDrawable());
			popupWindow2.setAnimationStyle(R.style.popupAnimation);
		 }
		 Button button = (Button) popupWindowNotify.findViewById(R.id.button1);
		 button.setText(getString(R.string.close));
		 TextView t_title = (TextView) popupWindowNotify.findViewById(R.id.newnotify_title);
		 TextView tab=(TextView)popupWindowNotify.findViewById(R.id.tab);
		 tab.setText("  "+getString(R.string.system_info));
		 t_title.setText(title);
		 
		 TextView t_name = (TextView) popupWindowNotify.findViewById(R.id.newnotify_name);
		 t_name.setText(name);
		 // The name and time fields are hidden, and the same values go into the system-name and
		 // system-time fields, which are made visible.
		 t_name.setVisibility(View.GONE);
		 TextView t_time = (TextView) popupWindowNotify.findViewById(R.id.newnotify_time);
		 t_time.setText(time);
		 t_time.setVisibility(View.GONE);
		 TextView t_sysname = (TextView) popupWindowNotify.findViewById(R.id.newnotify_sysname);
		 t_sysname.setVisibility(View.VISIBLE);
		 t_sysname.setText(name);
		 TextView t_systime = (TextView) popupWindowNotify.findViewById(R.id.newnotify_systime);
		 t_systime.setVisibility(View.VISIBLE);
		 t_systime.setText(time);
		 TextView t_content = (TextView) popupWindowNotify.findViewById(R.id.newnotify_content);
		 t_content.setText(content);
		 
		 button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popupWindow2.dismiss();
				}
			});
		 // The popup appears 500 ms later, through mgetrunnable on mmhander.
		 mmhander.postDelayed(mgetrunnable, 500);
	}
	 
	 
	 private Runnable mgetrunnable = new Runnable()
	 {
		@Override
		public void run() {
			if (popupWindow2 != null)
				popupWindow2.showAtLocation((View) popupWindowNotify.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
		}
	 };

	/**
	 * 获取时间
	 */
	public String realtime(long histroytime){
		if (histroytime < ConversationFragment.COMPARE_LONG) {
			if (NameKeyStorage.getDateMMdd().equals(NameKeyStorage.getDateMMdd(histroytime))) {
				return NameKeyStorage.getDateMMddHHmm(histroytime);
			}

			return NameKeyStorage.getDateMMddHHmm(histroytime);
		} else {
			if (NameKeyStorage.getDateMMdd().equals(NameKeyStorage.getDateMMdd(histroytime))) { //同一天
				return NameKeyStorage.getDateMMddHHmm(histroytime);
			}

			return NameKeyStorage.getDateMMddHHmm(histroytime);
		}
	}	
	/**
	 * 获取时间
	 */
	public String getRealTime(long timelong){
		
		return Utils.getFormatDateTime2(timelong);
	}
	
	@Subscribe(threadMode = ThreadMode.MainThread)
	public void onUserEvent(SystemNotificaEvent event) {
		
		// A refresh drops every loaded row and starts again from time 0, so pages are not appended
		// twice.
		list.clear();
		getSystemList(0);
		
	}
	
	
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Only the first press acts; auto-repeat events skip the IsReadEvent post and finish.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				EventBus.getDefault().post(new IsReadEvent(4));
				this.finish();
				this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
			return super.onKeyDown(keyCode, event);
		}
	
	
	

}
