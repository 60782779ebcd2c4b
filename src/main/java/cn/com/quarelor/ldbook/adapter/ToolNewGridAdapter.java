/*
 * Backs a draggable grid of tool icons with a caller-supplied list of DragIconInfo items, reorders
 * that same list when the drag base class reports a move, and pushes the new order to
 * DragIconInfo.updateContent after each data change. Each cell gets a title, an icon set twice
 * (first as a synchronously decoded background, then as an image loaded on an AsyncTask) and an
 * optional install badge. A transparent LoadedDrawable placed in the icon view ties the view to
 * its newest load task, so cancelPotentialLoad and onPostExecute can tell a current load from a
 * stale one when rows are recycled.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.widget.CustomButton;

import com.gridview.newapplication.DragAdapter;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽GridView适配器
 *
 */
public class ToolNewGridAdapter extends DragAdapter {
    private Context context;
    /**
     * Replaced by the constructor's argument, so the adapter and its caller share one list, and
     * drag moves made here are visible to the caller.
     */
    private List<DragIconInfo> list = new ArrayList<DragIconInfo>();
    private final int INVALID_POSIT = -100;

    /**
     * 正在被拖拽的position
     */
    private int mHidePosition = INVALID_POSIT;

    public ToolNewGridAdapter(Context context, List<DragIconInfo> list) {
        this.context = context;
        this.list = list;
    }
    private int modifyPosition = INVALID_POSIT;

    private Handler mHandler = new Handler();
    private boolean hasModifyedOrder = false;


    /**
     * 重写父类方法，用于更改数据顺序。
     */
    @Override
    public void onDataModelMove(int fromPosition, int toPosition) {
        // Moves one item by removal, then insertion at the target index: moving from 1 to 3 in
        // [A,B,C,D,E] gives [A,C,D,E] and then [A,C,D,B,E]. Both indexes must be valid for the
        // list, or List throws IndexOutOfBoundsException.
        DragIconInfo info = list.remove(fromPosition);
        list.add(toPosition, info);


    }

    @Override
    public View copyView(int position, View currentView, ViewGroup parent) {
        return super.copyView(position, currentView, parent);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Runs after the base refresh and passes each position with its icon resource id, so
        // whatever updateContent stores follows the order left by drags.
        for (int i = 0; i < list.size(); i++) {
            DragIconInfo.updateContent(i, list.get(i).getResIconId());
        }

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View currentView, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh row is inflated and its views are cached in a ViewHolder on the tag, while a
        // recycled row reuses that holder, so everything below must be set again for every
        // position.
        if (currentView == null) {
            holder = new ViewHolder();
            currentView = View.inflate(context, R.layout.tool_new_row, null);
            holder.imgView = (CustomButton) currentView.findViewById(R.id.img);
            holder.wazImg = (ImageView) currentView.findViewById(R.id.wazImg);
            holder.all_tool = (RelativeLayout) currentView.findViewById(R.id.all_tool);
            //设置Item布局方式
            WindowManager wm = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();// 屏幕宽度
            // The icon is square with side width/3 minus Utils.convertDIP2PX(context,60): on a
            // 1080-pixel-wide display the third is 360, and if that call returns 180 the side is
            // 180 pixels, placed after the converted 15 margins on the left and top.
            int wight = width/3;
            RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(wight -Utils.convertDIP2PX(context,60), wight - Utils.convertDIP2PX(context,60));
            params.leftMargin = Utils.convertDIP2PX(context,15);
            params.topMargin = Utils.convertDIP2PX(context,15);
            holder.imgView.setLayoutParams(params);
            holder.titleView = (TextView) currentView.findViewById(R.id.title);
            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }

        try {
            holder.titleView.setText(list.get(position).getName());
            // The icon is first set as the background from a synchronous decode, so the cell shows
            // it before the asynchronous load below finishes.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), list.get(position).getResIconId());
            BitmapDrawable bsd = new BitmapDrawable(context.getResources(), bitmap);
            holder.imgView.setBackgroundDrawable(bsd);

            // Only the zwwg_new item can show the waz_new badge, and only while
            // cn.com.quarelor.word is not installed. Every other item hides the badge, because a
            // recycled row may still have it visible.
            if(list.get(position).getResIconId() == R.drawable.zwwg_new){
                if (isAppInstalled("cn.com.quarelor.word")) {
                    holder.wazImg.setVisibility(View.GONE);
                }else{
                    holder.wazImg.setVisibility(View.VISIBLE);
                    holder.wazImg.setImageResource(R.drawable.waz_new);
                }
            }else{
                holder.wazImg.setVisibility(View.GONE);
            }

            // A new task starts only when the view is not already loading this id, and the
            // placeholder is set before execute so the task's onPostExecute finds itself as the
            // view's current task.
            if (cancelPotentialLoad(list.get(position).getResIconId(), holder.imgView)) {
                AsyncLoadImageTask task = new AsyncLoadImageTask(holder.imgView);
                final LoadedDrawable drawable = new LoadedDrawable(task);
                holder.imgView.setImageDrawable(drawable);
                task.execute(list.get(position).getResIconId());
            }
        } catch (Exception e) {
            // Any failure while binding, such as a position past the list end, leads to a full
            // refresh instead of propagating, and the visibility step below still runs.
            notifyDataSetChanged();
        }

        //超出范围的位置隐藏
        if (position > 28) {
            // Positions 29 and above keep their cell, but the icon and title are invisible, while
            // lower positions are made visible again in case the row was recycled.
            holder.imgView.setVisibility(View.INVISIBLE);
            holder.titleView.setVisibility(View.INVISIBLE);
        } else {
            holder.imgView.setVisibility(View.VISIBLE);
            holder.titleView.setVisibility(View.VISIBLE);
        }



        return currentView;
    }

    /**
     * 判断应用是否已经安装
     *
     * @param packageName
     * @return
     */
    private boolean isAppInstalled(String packageName) {
        // Only NameNotFoundException maps to false; other exceptions leave this method, and in
        // getView they land in the surrounding catch.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        boolean installed = false;
        try {
            packageManager.getPackageInfo(packageName,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    private static class ViewHolder {
        CustomButton imgView;
        TextView titleView;
        ImageView wazImg;
        RelativeLayout all_tool;
    }

    //异步加载图片

    private class AsyncLoadImageTask extends AsyncTask<Integer, Void, Bitmap> {
        /**
         * Stays -1 until doInBackground runs, so cancelPotentialLoad treats a queued task as
         * loading nothing and cancels it.
         */
        private int resIconId = -1;
        private final WeakReference<ImageView> imageViewReference;

        public AsyncLoadImageTask(ImageView imageView) {
            imageViewReference = new WeakReference<ImageView>(imageView);
        }

        @Override
        protected Bitmap doInBackground(Integer... params) {

            Bitmap bitmap = null;
            try {
                // Any failure to open or decode the raw resource is swallowed and yields a null
                // bitmap.
                resIconId = params[0];
                InputStream is = context.getResources().openRawResource(resIconId);
                try {
                    bitmap = BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }

            } catch (Exception e) {

            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A cancelled task drops its result, and the bitmap is applied only when the view
            // still holds this task's placeholder; if the weak reference was cleared,
            // getAsyncLoadImageTask(null) returns null and the comparison fails.
            if (isCancelled()) {
                bitmap = null;
            }

            if (imageViewReference != null) {
                ImageView imageView = imageViewReference.get();
                AsyncLoadImageTask bitmapWorkerTask = getAsyncLoadImageTask(imageView);

                if (this == bitmapWorkerTask) {
                    imageView.setImageBitmap(bitmap);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
            }
            super.onPostExecute(bitmap);
        }
    }


    private AsyncLoadImageTask getAsyncLoadImageTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof LoadedDrawable) {
                final LoadedDrawable loadedDrawable = (LoadedDrawable) drawable;
                return loadedDrawable.getLoadImageTask();
            }
        }
        return null;
    }

    /**
     * Returns false when the view's current task is already loading the same id, so no duplicate
     * starts. Otherwise it cancels any other task on the view and returns true; for example, a
     * recycled view still loading id A and now asked for id B has A's task cancelled.
     */
    private boolean cancelPotentialLoad(int resIconId, ImageView imageView) {
        AsyncLoadImageTask loadImageTask = getAsyncLoadImageTask(imageView);

        if (loadImageTask != null) {
            final int loadingResIconId = loadImageTask.resIconId;
            if (loadingResIconId != -1 && loadingResIconId == resIconId) {
                return false;
            } else {
                loadImageTask.cancel(true);
            }
        }
        return true;
    }


    /**
     * A transparent placeholder that holds only a weak reference to its task, so the view does not
     * keep the task alive, and getLoadImageTask returns null once the task is collected.
     */
    public static class LoadedDrawable extends ColorDrawable {
        private final WeakReference<AsyncLoadImageTask> loadImageTaskReference;

        public LoadedDrawable(AsyncLoadImageTask loadImageTask) {
            super(Color.TRANSPARENT);
            loadImageTaskReference = new WeakReference<AsyncLoadImageTask>(loadImageTask);
        }

        public AsyncLoadImageTask getLoadImageTask() {
            return loadImageTaskReference.get();
        }
    }
}
