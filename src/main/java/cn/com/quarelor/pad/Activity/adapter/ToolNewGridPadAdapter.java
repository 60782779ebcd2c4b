/*
 * Adapts a list of DragIconInfo entries to a draggable grid in which each cell shows the entry's
 * icon and name, and dragging reorders that list in place. After the list changes,
 * notifyDataSetChanged passes each position's icon id to DragIconInfo so the stored order follows
 * the grid. getView reuses cells through a ViewHolder and shows a badge on one icon depending on
 * whether a package is installed. A cancellable background bitmap loader is also defined; it finds
 * its ImageView through a transparent placeholder drawable that weakly references the task.
 */
package cn.com.quarelor.pad.Activity.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.DragIconInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gridview.newapplication.DragAdapter;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ToolNewGridPadAdapter extends DragAdapter {

	private Context context;
	private List<DragIconInfo> list = new ArrayList<DragIconInfo>();
	private int modifyPosition = -100;
	private Handler mHandler = new Handler();
	private boolean hasModifyedOrder = false;

	public ToolNewGridPadAdapter(Context context, List<DragIconInfo> sourceList) {
		this.context = context;
		// The caller's list object itself is kept, so every drag move also reorders it for the
		// caller.
		this.list = sourceList;
	}

	/**
	 * 重写 onDataModelMove(int fromPosition, int toPosition) 拖动后更新数据顺序
	 */
	@Override
	public void onDataModelMove(int fromPosition, int toPosition) {
		// Remove then insert: with [A,B,C] and a move from 0 to 2, removing A gives [B,C], and
		// adding at index 2 gives [B,C,A].
		DragIconInfo dragIconId = this.list.remove(fromPosition);
		this.list.add(toPosition, dragIconId);
	}

	@Override
	public View copyView(int position, View parent, ViewGroup parentView) {
		return super.copyView(position, parent, parentView);
	}

	/**
	 * 重写 notifyDataSetChanged() 更新数据
	 */
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// Runs after the base notification on every call, including the call from getView's catch
		// block.
		for (int i = 0; i < this.list.size(); i++) {
			// Hands index i and that entry's icon id to DragIconInfo, one call per position.
			DragIconInfo.updateContent(i, this.list.get(i).getResIconId());

		}
	}

	/**
	 * Sentinel for "no hidden position"; it equals the initial modifyPosition value.
	 */
	private final int INVALID_POSIT = -100;
	private int mHidePosition = INVALID_POSIT;

	private static class ViewHolder {
		SimpleDraweeView imgView;
		TextView titleView;
		View bottomView;
		View rightView;
		ImageView wazImg;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(this.context,
					R.layout.tool_newpad_row, null);
			viewHolder.imgView = (SimpleDraweeView) convertView
					.findViewById(R.id.img);
			viewHolder.bottomView = convertView.findViewById(R.id.bottomView);
			viewHolder.rightView = convertView.findViewById(R.id.rightView);
			viewHolder.wazImg = (ImageView) convertView
					.findViewById(R.id.wazImg);

			// This URI is set only when a cell is first inflated; the setImageResource call below
			// runs for every bind, recycled or not.
			Uri uri = Uri.parse("res:///" + list.get(position).getResIconId());
			viewHolder.imgView.setImageURI(uri);
			viewHolder.titleView = (TextView) convertView
					.findViewById(com.zhihu.matisse.R.id.title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		try {
			viewHolder.titleView.setText(this.list.get(position).getName());
			viewHolder.imgView.setImageResource(this.list.get(position)
					.getResIconId());
			// The badge shows only on the zwwg_new icon while cn.com.quarelor.word is not
			// installed. Every other row hides it, because recycled views keep their last
			// visibility.
			if (list.get(position).getResIconId() == R.drawable.zwwg_new) {
				if (isAppInstalled("cn.com.quarelor.word")) {
					viewHolder.wazImg.setVisibility(View.GONE);
				} else {
					viewHolder.wazImg.setVisibility(View.VISIBLE);
					viewHolder.wazImg.setImageResource(R.drawable.waz_new);
				}
			} else {
				viewHolder.wazImg.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			// Any failure while binding triggers a full data refresh, and the cell is still
			// returned, possibly partly bound.
			notifyDataSetChanged();
		}

		return convertView;
	}

	private boolean isAppInstalled(String uri) {
		PackageManager pm = this.context.getPackageManager();
		boolean installed = false;
		try {
			// The lookup throws NameNotFoundException when the package is absent, and that
			// exception is the only signal used.
			pm.getPackageInfo(uri,
					PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	/**
	 * Returns true when no task is attached or the attached task was cancelled. For example, a
	 * task loading id 5 against a request for id 5 returns false; a request for 7 cancels it and
	 * returns true.
	 */
	private boolean cancelPotentialLoad(int id, ImageView imageView) {
		AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
		if (loadImageTask != null) {
			int presentId = loadImageTask.drawable;
			if ((presentId == -1) || presentId != id) {
				loadImageTask.cancel(true);
			} else {
				// 相同
				return false;
			}
		}
		// no task associated with the imageView, or an existing task was
		// cancelled
		return true;
	}

	/**
	 * Returns null for a null view, a drawable that is not a LoadedDrawable, or a task that has
	 * already been collected.
	 */
	private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageView) {
		if (null != imageView) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof LoadedDrawable) {
				LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
				return loadedDrawable.getLoadImageTask();
			}
		}
		return null;
	}

	private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		/**
		 * Stays -1 until doInBackground reads the id, so cancelPotentialLoad treats a task that
		 * has not started as loading a different id.
		 */
		private int drawable = -1;

		public AsyncLoadImageTask(ImageView imageview) {
			this.imageViewReference = new WeakReference<ImageView>(imageview);
		}

		@Override
		protected Bitmap doInBackground(Integer... params) {

			// 获取传入的ID
			drawable = list.get(params[0])
					.getResIconId();

			// params[0] is a list position, not a resource id; the entry's icon id is read above,
			// and its raw resource is decoded here.
			InputStream is = context.getResources().openRawResource(drawable);
			return BitmapFactory.decodeStream(is);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (isCancelled()) {
				bitmap = null;
			}

			if (null != imageViewReference) {
				ImageView imageView = imageViewReference.get();
				// The bitmap is applied only if the view's placeholder still points to this task,
				// so a reused view keeps its newer load.
				AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);
				// 只有单前task才设置图片
				if (this == loadImageTask) {
					imageView.setImageBitmap(bitmap);
					imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				}
			}
			super.onPostExecute(bitmap);
		}

	}

	/**
	 * Transparent placeholder whose weak reference does not keep the task alive.
	 */
	public static class LoadedDrawable extends ColorDrawable {
		private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

		public LoadedDrawable(AsyncLoadImageTask loadImageTask) {
			super(Color.TRANSPARENT);
			loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(
					loadImageTask);
		}

		public AsyncLoadImageTask getLoadImageTask() {
			return loadImageTaskReference.get();
		}
	}

}
