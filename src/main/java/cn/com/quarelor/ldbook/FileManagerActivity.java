/*
 * Lists the files kept under the app's base path in the "files" and "logs" folders, and lets the
 * user open, forward, share, delete or clear them. initData creates both folders if needed, wraps
 * each file in a FileMsgItem and feeds the adapter, whose rows show a trimmed name, an icon, the
 * modification time and an open button. A long press builds a popup whose buttons act on the
 * pressed item, and the title bar's clear button asks before deleting every listed file. Each path
 * that removes files also updates the empty-state view, the list and the clear button, then calls
 * clearAll on the shared FileDownloadManager.
 */
package cn.com.quarelor.ldbook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * 文件管理
 */

public class FileManagerActivity extends BaseActivity implements
		ConfigureTitleBar {

	/**
	 * Holds one FileMsgItem per file from both folders; after a single delete, a count of zero
	 * switches the screen to the empty-state layout.
	 */
	private FileManagerAdapter adapter;
	private ListView listView;
	private LinearLayout nofileTV;

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.to_back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.file_manage);
	}

	/**
	 * Returns null while the right button is GONE; the code here only ever sets it to VISIBLE or
	 * INVISIBLE, and for both of those a clear item wired to toRemoveAll is built.
	 */
	@Override
	public BarItem getRight() {
		if (findViewById(R.id.btn_right).getVisibility() == View.GONE)
			return null;
		BarItem item = new BarItem();
		item.title = getResources().getString(R.string.clear);
		item.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				toRemoveAll();
			}
		};
		return item;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_manager);
		initView();
		initData();
	}

	/**
	 * The empty-state layout starts hidden, and initData shows it again only when both folders are
	 * empty; registering for context menus is what routes long presses on rows to
	 * onCreateContextMenu.
	 */
	private void initView() {
		listView = (ListView) findViewById(android.R.id.list);
		listView.setOnCreateContextMenuListener(this);
		nofileTV = (LinearLayout) findViewById(R.id.status);
		nofileTV.setVisibility(View.GONE);
	}

	private void initData() {
		adapter = new FileManagerAdapter(this);
		listView.setAdapter(adapter);
		// Both folders are created before they are listed, so on a first run listFiles returns
		// empty arrays and the no-files branch below runs.
		File filels = new File(FileUtil.getBasePath(), "files");
		File filelslogs = new File(FileUtil.getBasePath(), "logs");
		if (!filels.exists()) {
			filels.mkdirs();
		}

		if (!filelslogs.exists()) {
			filelslogs.mkdirs();
		}

		// Entries from "files" are added first, then those from "logs", each in listFiles order;
		// the clear button becomes visible as soon as either folder has an entry.
		if (filels.listFiles().length > 0) {
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			for (File file : filels.listFiles()) {
				FileMsgItem msg = new FileMsgItem();
				msg.setFileName(file.getName());
				msg.setCreateTime(file.lastModified());
				msg.setFileUri(file.getAbsolutePath());
				adapter.addItem(msg);
			}

		}

		if (filelslogs.listFiles().length > 0) {
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			for (File file2 : filelslogs.listFiles()) {
				FileMsgItem msg = new FileMsgItem();
				msg.setFileName(file2.getName());
				msg.setCreateTime(file2.lastModified());
				msg.setFileUri(file2.getAbsolutePath());
				adapter.addItem(msg);
			}

		}
		adapter.notifyDataSetChanged();
		listView.setVisibility(View.VISIBLE);

		// Only when both folders are empty does the empty-state layout replace the list; the clear
		// button is made INVISIBLE rather than GONE, so getRight still builds its item.
		if (filelslogs.listFiles().length == 0
				&& filels.listFiles().length == 0) {
			findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
			nofileTV.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The pressed row's item is captured as final, so every button listener below acts on that
		// same entry even if the list changes later.
		final FileMsgItem msgItem = adapter.getItem(info.position);
		popupWindowView = LayoutInflater.from(this).inflate(
				R.layout.pick_window, null);
		// A new full-screen, focusable popup is built on every long press and kept in the fields,
		// so each listener dismisses the one currently shown.
		popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setAnimationStyle(R.style.popupAnimation); // 设置动画

		Button forward = (Button) popupWindowView.findViewById(R.id.button1);
		forward.setVisibility(View.VISIBLE);
		forward.setText(R.string.forward);
		Button otherapp = (Button) popupWindowView.findViewById(R.id.button2);
		otherapp.setVisibility(View.VISIBLE);
		otherapp.setText(R.string.open_otherapp);
		Button cancel = (Button) popupWindowView.findViewById(R.id.button3);
		cancel.setVisibility(View.VISIBLE);
		cancel.setText(R.string.cancel);
		Button delete = (Button) popupWindowView.findViewById(R.id.button4);
		delete.setVisibility(View.VISIBLE);
		delete.setText(R.string.delete);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the file on disk and then its row; if it was the last row, the screen
				// falls back to the same empty state that toRemoveAll sets.
				popupWindow.dismiss();
				File file = new File(msgItem.getFileUri());
				file.delete();
				adapter.remove(msgItem);
				adapter.notifyDataSetChanged();
				if (adapter.getCount() == 0) {
					nofileTV.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
				}
				FileDownloadManager.getInstance().clearAll();
			}
		});

		forward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				// Fills the item's type, sender, message text, local path and size before it goes
				// to ForwardActivity as the "msg" extra; if reading the size fails, the trace is
				// printed and the forward still goes ahead.
				msgItem.setType(3);
				msgItem.setSenderName(getResources().getString(
						R.string.file_manager_forward));
				msgItem.setMsg(msgItem.getFileName());
				msgItem.setLocalFile(msgItem.getFileUri());
				try {
					msgItem.setFileSize(FileSizeUtil.getFileSize(new File(msgItem.getFileUri())));
				} catch (Exception e) {
					e.printStackTrace();
				}
				Intent intent = new Intent(FileManagerActivity.this,
						ForwardActivity.class);
				intent.putExtra("model", "forward");
				intent.putExtra("checked", false);
				intent.putExtra("filetype", "filemanager");
				intent.putExtra("msg", msgItem);
				startActivity(intent);
			}
		});
		otherapp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				
				
				// gettargetintent runs twice: the first target from one list becomes the chooser's
				// base intent, and the full second list is offered as extra initial choices. The
				// chooser intent is then given ACTION_SEND, any type and the file's Uri as its
				// stream, and a missing handler only shows a toast.
				Intent intent = Intent.createChooser(gettargetintent().remove(0), getResources().getString(R.string.sel_useapp));
				if (null == intent) {
			        return;
			      }
				Uri uri = Uri.fromFile(new File(msgItem.getFileUri()));
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("*/*");
		      intent.putExtra(Intent.EXTRA_STREAM, uri);
				intent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
			          gettargetintent().toArray(new Parcelable[0]));
				try {
			          startActivity(intent);
			        } catch (ActivityNotFoundException e) {
			          Toast.makeText(FileManagerActivity.this, getResources().getString(R.string.app_notfind), Toast.LENGTH_SHORT).show();
			        }
								
				
			}
		});

		popupWindow.showAtLocation(
				(View) popupWindowView.findViewById(R.id.button1),
				Gravity.CENTER, 0, 0);
	}

	private class FileManagerAdapter extends EnhancedAdapter<FileMsgItem> {
		public FileManagerAdapter(Context context) {
			super(context);
		}
		@Override
		protected void bindView(View view, Context context, int position) {
			FileMsgItem msgItem = getItem(position);
			ViewHolder holder = (ViewHolder) view.getTag();
			// Shows only the text after the first underscore, so a stored name "abc_report.pdf"
			// displays as "report.pdf"; names without an underscore are shown whole.
			if(msgItem.getFileName().indexOf("_") != -1){//获取文件名字
			holder.nameView.setText(msgItem.getFileName().substring(msgItem.getFileName().indexOf("_")+1, msgItem.getFileName().length()));
			}else{
				holder.nameView.setText(msgItem.getFileName());
			}
			// The icon is chosen from the full stored name, not from the trimmed text shown above.
			holder.imgView.setImageResource(FileUtil.getFileDrawable(msgItem.getFileName()));
			holder.timeView
					.setText(dateFormat.format(new Date(msgItem.getCreateTime())));
			holder.btnView.setText("打开");
			// The row's item rides on the button's tag, so the one shared openListener knows which
			// file to open.
			holder.btnView.setTag(msgItem);
			holder.btnView.setOnClickListener(openListener);
		}

		@Override
		protected View newView(Context context, int position, ViewGroup parent) {
			// Reuses the telep_record_item row layout: its right-side text becomes the blue open
			// button and the num view is hidden; the holder is stored as the tag that bindView
			// reads back.
			View view = LayoutInflater.from(context).inflate(R.layout.telep_record_item, null);
			ViewHolder holder = new ViewHolder();
			holder.btnView = (TextView) view.findViewById(R.id.tri_text_time);
			holder.btnView.setTextColor(ContextCompat.getColor(getContext(),R.color.btn_file_blue));
			holder.timeView = (TextView) view.findViewById(R.id.time);
			holder.nameView = (TextView) view.findViewById(R.id.tri_text_name);
			view.findViewById(R.id.num).setVisibility(View.GONE);
			holder.imgView = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
			return view;
		}

		private class ViewHolder {
			TextView btnView;
			TextView timeView;
			TextView nameView;
			ImageView imgView;
		}

	}

	/**
	 * Reads the row's FileMsgItem from the tag set in bindView and hands the rebuilt File, with
	 * its stored name, to UtilsHelper.openFile.
	 */
	private OnClickListener openListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FileMsgItem fileMsgItem = (FileMsgItem) v.getTag();
			// The file is found again by name, under "files" when the stored path contains
			// "/quarelorIM/files/" and under "logs" otherwise.
			if(fileMsgItem.getFileUri().indexOf("/quarelorIM/files/")!=-1){
				File filels = new File(FileUtil.getBasePath(), "files");
				UtilsHelper.openFile(FileManagerActivity.this,fileMsgItem.getFileName(),new File(filels, fileMsgItem.getFileName()));
			}else{
				File filelslogs = new File(FileUtil.getBasePath(), "logs");
				UtilsHelper.openFile(FileManagerActivity.this,fileMsgItem.getFileName(),new File(filelslogs, fileMsgItem.getFileName()));
			}
			

		}
	};
	/**
	 * Hold the most recently built popup and its root view so the button listeners created in
	 * onCreateContextMenu can dismiss it.
	 */
	private PopupWindow popupWindow;
	private View popupWindowView;
	/**
	 * Shared by every row and used only from bindView; each modification time is rendered as a
	 * 16-character "yyyy-MM-dd HH:mm" string.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm", Locale.CHINA);

	/**
	 * Asks for confirmation first; cancelling does nothing, and confirming empties disk, adapter
	 * and screen together.
	 */
	private void toRemoveAll() {
		new TwDialogBuilder(this)
				.setTitle(R.string.attention)
				.setMessage(getResources().getString(R.string.clear_all_localfiles))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								// Files are deleted while the adapter still holds their paths;
								// clearing the adapter first would leave nothing to delete.
								for (int i = 0; i < adapter.getCount(); i++) {
									File file = new File(adapter.getItem(i).getFileUri());
									file.delete();
								}
								adapter.clear();
								adapter.notifyDataSetChanged();
								nofileTV.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
								findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
								FileDownloadManager.getInstance().clearAll();
							}
						}).setNegativeButton(R.string.cancel, null).create()
				.show();
	}

	/**
	 * Picks the largest unit the size reaches and drops the decimal above 100: 1536 gives "1.5
	 * KB", 153600 gives "150 KB", and exactly 1073741824 stays in the MB branch as "1024 MB"
	 * because the GB test is strict.
	 */
	public static String converFileSize(long size) {
		if (size > 1024 * 1024 * 1024) {
			return String.format("%.1f GB", (float) size / (1024 * 1024 * 1024));
		} else if (size >= 1024 * 1024) {
			float s = (float) size / (1024 * 1024);
			return String.format(s > 100 ? "%.0f MB" : "%.1f MB", s);
		} else if (size >= 1024) {
			float s = (float) size / 1024;
			return String.format(s > 100 ? "%.0f KB" : "%.1f KB", s);
		} else {
			return String.format("%d B", size);
		}
	}
	
	
	public List<Intent> gettargetintent() {
		
		
	    Intent sendIntent = new Intent("android.intent.action.SEND");
	    sendIntent.setType("*/*");
	    List<ResolveInfo> resolveInfos = getPackageManager()
	      .queryIntentActivities(sendIntent, 0);
	    List<Intent> targetIntents = new ArrayList<Intent>();

	    if (targetIntents != null && targetIntents.size() > 0) {
		      targetIntents.clear();
		    }


	    if (!resolveInfos.isEmpty()) {
	      Iterator<ResolveInfo> iterator = resolveInfos.iterator();
	      while (true) {
	        if (!iterator.hasNext())
	          break;
	        ResolveInfo resolveInfo = iterator.next();
	        Intent targetIntent = new Intent("android.intent.action.SEND");
	        targetIntent.setType("*/*");
	        ActivityInfo activityInfo = resolveInfo.activityInfo;
	        // Activities from packages whose name contains "cn.com.quarelor.spbook" are left out
	        // of the targets.
	        if (activityInfo.packageName.contains("cn.com.quarelor.spbook"))
	          continue;
	        targetIntent.setPackage(activityInfo.packageName);
	        targetIntent
	          .setClassName(activityInfo.packageName, activityInfo.name);
	        targetIntents.add(targetIntent);
	      }
	    }

	    return targetIntents;
	  }

}
