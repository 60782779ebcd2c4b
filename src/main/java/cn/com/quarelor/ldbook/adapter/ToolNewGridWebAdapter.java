/*
 * Backs a draggable grid of tool entries described by DragIconHttpInfo, loading each icon from a
 * URI string through a Fresco SimpleDraweeView rather than from local resources. The drag base
 * class moves items in the caller's shared list through onDataModelMove, and notifyDataSetChanged
 * then reports each position's pid to DragIconHttpInfo.updateContent. Entries with appType "2"
 * carry an install badge driven by the package manager, and positions above 25 keep their cell but
 * hide icon and title.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;

import com.facebook.drawee.view.SimpleDraweeView;
import com.gridview.newapplication.DragAdapter;

import java.util.ArrayList;
import java.util.List;

public class ToolNewGridWebAdapter extends DragAdapter {
    private Context context;
    private List<DragIconHttpInfo> list = new ArrayList<DragIconHttpInfo>();
    private final int INVALID_POSIT = -100;

    /**
     * 正在被拖拽的position
     */
    private int mHidePosition = INVALID_POSIT;

    public ToolNewGridWebAdapter(Context context, List<DragIconHttpInfo> list) {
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
        // Removal, then insertion: moving from 4 to 0 in [A,B,C,D,E] gives [E,A,B,C,D], and
        // out-of-range indexes throw.
        DragIconHttpInfo info = list.remove(fromPosition);
        list.add(toPosition, info);

    }

    @Override
    public View copyView(int position, View currentView, ViewGroup parent) {
        return super.copyView(position, currentView, parent);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();

        // Sent after the base refresh, so updateContent receives the pid order left by drags.
        for (int i = 0; i < list.size(); i++) {
            DragIconHttpInfo.updateContent(i, list.get(i).getPid());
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
        // No size is applied to the icon here, so the tool_http_row layout decides it.
        if (currentView == null) {
            holder = new ViewHolder();
            currentView = View.inflate(context, R.layout.tool_http_row, null);
            holder.imgView = (SimpleDraweeView) currentView.findViewById(R.id.img);
            holder.wazImg = (ImageView) currentView.findViewById(R.id.wazImg);
            holder.all_tool = (RelativeLayout) currentView.findViewById(R.id.all_tool);

            holder.titleView = (TextView) currentView.findViewById(R.id.title);

            currentView.setTag(holder);
        } else {
            holder = (ViewHolder) currentView.getTag();
        }

        try {
            holder.titleView.setText(list.get(position).getName());
            // The icon field holds a URI string handed to the drawee view, which fetches and
            // caches the image itself.
            Uri uri = Uri.parse(list.get(position).getResIconId());
            holder.imgView.setImageURI(uri);

            // An appType of "2" marks a third-party app, and the waz_new badge shows only while
            // its package is missing. A null appType is treated as not third-party.
            if("2".equals(list.get(position).getAppType())){
                //第三方跳转
                if (isAppInstalled(list.get(position).getPackageName())) {
                    holder.wazImg.setVisibility(View.GONE);
                }else{
                    holder.wazImg.setVisibility(View.VISIBLE);
                    holder.wazImg.setImageResource(R.drawable.waz_new);
                }
            }else{
                holder.wazImg.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Failures while binding lead to a full refresh, and the visibility step below still
            // runs.
            notifyDataSetChanged();
        }

        //超出范围的位置隐藏
        if (position > 25) {
            // Positions 26 and above keep their cell but are hidden, while lower positions are
            // made visible again for recycled rows.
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
        // Only NameNotFoundException maps to false; other exceptions reach the catch in getView.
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

    /**
     * Cached on the row's tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        SimpleDraweeView imgView;
        TextView titleView;
        ImageView wazImg;
        RelativeLayout all_tool;
    }
}
