/*
 * Shows departments as choosable rows, each with the department's column name and a selected state
 * taken from its check flag. The superclass uses newView to inflate a row and keep its child views
 * in a tag holder, then uses bindView to fill that holder for a position. addAll replaces the
 * whole data set instead of appending, then refreshes the list.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.DepartmentModel;

import java.util.List;

/**
 * 通讯录部门数据适配器
 */
public class DepartmentAdapter extends EnhancedAdapter<DepartmentModel> {

    public DepartmentAdapter(Context context) {
        super(context);
    }

    /**
     * 重写这个方法，先清除列表再添加新数据
     *
     * @param list
     */
    @Override
    public void addAll(List<DepartmentModel> list) {
        // 清除上一层数据
        if (dataList != null) {
            // Clearing first makes each call show only the new level's departments, so entries
            // from the previous level are dropped.
            dataList.clear();
        }
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The holder comes from the tag set in newView, so only views built there can be bound.
        ViewHolder holder = (ViewHolder) view.getTag();
        DepartmentModel contactsPojo = getItem(position);
        // The secondary text view is hidden on every department row.
        holder.item_choose_tongxun.setVisibility(View.GONE);
        holder.item_choose_title.setText(contactsPojo.getColumnName());
        if (contactsPojo.isCheck()) {
            holder.item_choose_img.setSelected(true);
        } else {
            holder.item_choose_img.setSelected(false);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_choose, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.item_choose_title = v
                .findViewById(R.id.item_choose_title);
        holder.item_choose_tongxun = v
                .findViewById(R.id.item_choose_tongxun);
        holder.item_choose_img = v
                .findViewById(R.id.item_choose_img);
        v.setTag(holder);
        return v;
    }

    private class ViewHolder {
        TextView item_choose_title, item_choose_tongxun;
        ImageView item_choose_img;
    }

}
