/*
 * Lists the files in the "logs" folder under FileUtil.getBasePath() and lets the user open one,
 * delete one, or delete all. onCreate picks a theme, inflates the layout, then initView wires the
 * views and initData fills a FileManagerAdapter with one FileMsgItem per file. Depending on
 * whether files were found, it shows the list or the empty-state panel and toggles the title bar's
 * clear button. A long press asks for confirmation and deletes one file, the clear button asks and
 * deletes every listed file, and both then call FileDownloadManager.clearAll. Each row's open
 * button opens its file through UtilsHelper.openFile.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.oa.tools.Constant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogFileManagerActivity extends BaseActivity implements ConfigureTitleBar
{

	private ListView listView;
	private LinearLayout nofileTV;
	private LinearLayout rootView;

	@Override
	public BarItem getLeft()
	{
		BarItem left = new BarItem();
		left.drawable = R.drawable.to_back;
		return left;
	}

	@Override
	public BarItem getRight()
	{
		// No right item is offered only while btn_right is GONE; initData later switches it
		// between VISIBLE and INVISIBLE depending on whether any files exist.
		if(findViewById(R.id.btn_right).getVisibility() == View.GONE)
			return null;
		BarItem right = new BarItem();
		right.title = getResources().getString(R.string.clear);
		right.listener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				toRemoveAll();
			}
		};
		return right;
	}

	@Override
	public String getBarTitle()
	{
		return getResources().getString(R.string.log);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// The theme is chosen before setContentView so the inflated views take it; bg_mode 0
		// selects the light style and any other value the dark one.
		if(Constant.getValue("THEME", 0) == 1)
		{
			SharedPreferences settings = getSharedPreferences("oa_preference", MODE_PRIVATE);
			int bg_mode = settings.getInt("bg_mode", 0);
			if(bg_mode == 0)
				setTheme(R.style.oa_AppLignBaseTheme);
			else
				setTheme(R.style.oa_AppDarkBaseTheme);
		}

		setContentView(R.layout.file_manager);
		// initView must run first, because initData uses listView and nofileTV.
		initView();
		initData();
	}

	private void initView()
	{
		rootView = (LinearLayout) findViewById(com.zhihu.matisse.R.id.root);
		listView = (ListView) findViewById(android.R.id.list);
		// Registers the activity as the menu creator, so a long press on a row calls
		// onCreateContextMenu below.
		listView.setOnCreateContextMenuListener(this);
		nofileTV = (LinearLayout) findViewById(R.id.status);
		nofileTV.setVisibility(View.GONE);
		if(Constant.getValue("THEME", 0) == 1)
		{
			changeBgColor();
		}
	}

	private void initData()
	{
		adapter = new FileManagerAdapter(this);
		listView.setAdapter(adapter);
		File dir = new File(FileUtil.getBasePath(), "logs");
		// The folder is created if absent; listFiles can still return null, which is why the null
		// check follows.
		if(!dir.exists())
			dir.mkdirs();
		File[] locFiles = dir.listFiles();
		if(locFiles != null && locFiles.length > 0)
		{
			findViewById(R.id.btn_right).setVisibility(View.VISIBLE);
			// Each entry becomes one item, with its modification time as the create time and its
			// absolute path as the uri used later for deletion.
			for(File file : dir.listFiles())
			{
				FileMsgItem fm = new FileMsgItem();
				fm.setFileName(file.getName());
				fm.setCreateTime(file.lastModified());
				fm.setFileUri(file.getAbsolutePath());
				adapter.addItem(fm);
			}
			adapter.notifyDataSetChanged();
			listView.setVisibility(View.VISIBLE);

		}
		else
		{
			// INVISIBLE keeps the button's space in the title bar while hiding the clear action.
			findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
			nofileTV.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);

		}
	}

	/**
	 * Assigned in initData and read by the context menu, the clear dialog and bindView's callers,
	 * so initData must have run before any of them.
	 */
	private FileManagerAdapter adapter;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// The cast relies on the ListView being the only view registered for a context menu.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// The row's item is captured before the dialog opens, so the confirm handler deletes the
		// entry that was pressed.
		final FileMsgItem msgItem = adapter.getItem((info).position);
		new TwDialogBuilder(LogFileManagerActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.del_confirm))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				(new File(msgItem.getFileUri())).delete();
				adapter.remove(msgItem);
				adapter.notifyDataSetChanged();
				// Once the last entry is removed, the screen switches to the empty state and hides
				// the clear button.
				if(adapter.getCount() == 0)
				{
					nofileTV.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
				}
				// 清空下载信息
				FileDownloadManager.getInstance().clearAll();
			}
		}).setNegativeButton(R.string.cancel, null).create().show();

	}

	private void toRemoveAll()
	{
		new TwDialogBuilder(LogFileManagerActivity.this).setTitle(R.string.attention).setMessage(getResources().getString(R.string.clear_all_localfiles))

		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Every file is deleted before adapter.clear, because the loop bound reads the
				// adapter's count.
				for(int i = 0; i < adapter.getCount(); i++)
				{
					FileMsgItem msgItem = adapter.getItem(i);
					(new File(msgItem.getFileUri())).delete();
				}
				adapter.clear();
				adapter.notifyDataSetChanged();
				nofileTV.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
				// 清空下载信息
				FileDownloadManager.getInstance().clearAll();
			}
		}).setNegativeButton(R.string.cancel, null).create().show();
	}

	/**
	 * Formats each row's modification time to minute precision.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	private class FileManagerAdapter extends EnhancedAdapter<FileMsgItem>
	{

		public FileManagerAdapter(Context context)
		{
			super(context);
		}

		private class ViewHolder
		{
			TextView timeView;
			TextView nameView;
			TextView btnView;
			ImageView imgView;
		}

		@Override
		protected void bindView(View view, Context context, int position)
		{
			FileMsgItem msgItem = getItem(position);
			// The holder is the one attached in newView, so bindView expects views created by
			// newView.
			ViewHolder holder = (ViewHolder) view.getTag();

			// Shows only the text after the first underscore, so "12_run.log" is listed as
			// "run.log", and a name with no underscore is shown whole.
			if(msgItem.getFileName().indexOf("_") != -1)
			{
				holder.nameView.setText(msgItem.getFileName().substring(msgItem.getFileName().indexOf("_") + 1, msgItem.getFileName().length()));
			}
			else
			{
				holder.nameView.setText(msgItem.getFileName());
			}
			// The icon is chosen from the full file name, not the shortened display name.
			int ext_id = FileUtil.getFileDrawable(msgItem.getFileName());
			holder.imgView.setImageResource(ext_id);
			String fileTime = dateFormat.format(new Date(msgItem.getCreateTime()));
			holder.timeView.setText(fileTime);
			holder.btnView.setText(getResources().getString(R.string.open));
			// The item is stored on the button so the single shared openListener knows which file
			// to open.
			holder.btnView.setTag(msgItem);
			holder.btnView.setOnClickListener(openListener);
		}

		@Override
		protected View newView(Context context, int position, ViewGroup container)
		{
			// Reuses the telep_record_item row: the tri_text_time view serves as the open button
			// and the num view is hidden.
			View convertView = LayoutInflater.from(context).inflate(R.layout.telep_record_item, null);
			ViewHolder holder = new ViewHolder();
			holder.btnView = (TextView) convertView.findViewById(R.id.tri_text_time);
			holder.timeView = (TextView) convertView.findViewById(com.zhihu.matisse.R.id.time);
			holder.nameView = (TextView) convertView.findViewById(R.id.tri_text_name);
			convertView.findViewById(R.id.num).setVisibility(View.GONE);
			holder.imgView = (ImageView) convertView.findViewById(com.zhihu.matisse.R.id.icon);
			convertView.setTag(holder);
			return convertView;
		}
	}

	private View.OnClickListener openListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			FileMsgItem msgItem = (FileMsgItem) v.getTag();
			File dir = new File(FileUtil.getBasePath(), "logs");
			// The path is rebuilt from the logs folder and the file name, which matches the
			// absolute path stored in initData.
			UtilsHelper.openFile(LogFileManagerActivity.this, msgItem.getFileName(), new File(dir, msgItem.getFileName()));
		}
	};

	/**
	 * Reads the same bg_mode preference as onCreate so the background, title bar colour and back
	 * button match the theme chosen there.
	 */
	private void changeBgColor()
	{
		SharedPreferences settings = getSharedPreferences("oa_preference", MODE_PRIVATE);
		int bg_mode = settings.getInt("bg_mode", 0);
		if(bg_mode == 0)
		{
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
			findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#00a4ec"));
			findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
		}
		else
		{
			rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
			findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
			findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
		}

	}
}
