/*
 * Backs a list of job entries by inflating rows from item_desertjob and keeping their child views
 * in a ViewHolder tag, so recycled rows skip findViewById. The adapter keeps the caller's list
 * itself, so clear and addAll change that same list. Neither calls notifyDataSetChanged, so
 * callers must call it afterwards to redraw.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.DesertJobPojo;

import java.util.ArrayList;
import java.util.List;

public class DesertAdpter extends BaseAdapter {

    /**
     * The constructor replaces this empty list with the caller's list, so the initial value is
     * never read.
     */
    private List<DesertJobPojo> models = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;

    public DesertAdpter(Context context, List<DesertJobPojo> dataSource) {
        inflater = LayoutInflater.from(context);
        models = dataSource;
        this.context = context;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    //清除列表
    public void clear() {
        models.clear();
    }

    //加载更多操作 将新添加进来的数据加到保存的数据集中
    public void addAll(List<DesertJobPojo> list) {
        models.addAll(list);
    }

    /**
     * Returns the same value as getCount, the size of the shared list.
     */
    public int getCurrentCount() {
        return models.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so a row's id changes when rows before it are added or removed.
        return position;
    }

    /**
     * 缓存item中的子View，通过setTag/getTag复用
     */
    static class ViewHolder {
        public TextView item_desert_title, item_desert_content, item_desert_name;
        public ImageView item_desert_icon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        //holder只是一个临时变量，无需设为成员变量
        ViewHolder holder = null;
        View view = convertView;
        // A null convertView means no row can be reused; otherwise the holder saved in its tag is
        // taken back.
        if (view == null) {
            view = inflater.inflate(R.layout.item_desertjob, null);

            // 调用findViewById 操作。将数据缓存下来
            holder = new ViewHolder();
            holder.item_desert_title = (TextView) view.findViewById(R.id.item_desert_title);
            holder.item_desert_content = (TextView) view.findViewById(R.id.item_desert_content);
            holder.item_desert_name = (TextView) view.findViewById(R.id.item_desert_name);
            holder.item_desert_icon = (ImageView) view.findViewById(R.id.item_desert_icon);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The name view shows getJob() and the title view shows getName().
        holder.item_desert_name.setText(models.get(position).getJob());
        holder.item_desert_title.setText(models.get(position).getName());
        return view;
    }
}
