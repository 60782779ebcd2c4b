/*
 * Shows task menu entries, each with an icon, a title and a count badge. The entries are kept
 * sorted by their index. addAll replaces the data, and notifyDataSetChanged sorts the list before
 * any row is redrawn. So the order on screen follows getIndex, not the order the items were added
 * in.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskMenuAdapter extends EnhancedAdapter<MenuItem> {

    private static class ViewHolder {
        ImageView icon;
        TextView title;
        TextView numView;
    }

    /**
     * Orders items by ascending index. For example, indices 3, 1 and 2 are shown as 1, 2, 3.
     */
    Comparator<MenuItem> menuComparator = new Comparator<MenuItem>() {
        @Override
        public int compare(MenuItem o1, MenuItem o2) {
            return o1.getIndex() - o2.getIndex();
        }
    };

    public TaskMenuAdapter(Context context) {
        super(context);
    }

	@Override
	public void addAll(List<MenuItem> datas) {
		dataList.clear();
		dataList.addAll(datas);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		MenuItem model = getItem(position);
        // A count of 0 hides the badge. Any other count is shown as the text Utils.convertNum
        // produces for it.
        if (model.getNum() == 0) {
            holder.numView.setVisibility(View.GONE);
        } else {
            holder.numView.setVisibility(View.VISIBLE);
            holder.numView.setText(Utils.convertNum(model.getNum()));
        }
        holder.icon.setImageResource(model.getDrawable());
        holder.title.setText(model.getTitle());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		View view = LayoutInflater.from(mContext).inflate(R.layout.oa_task_menu_item,
                    null);
        holder.title = (TextView) view.findViewById(R.id.title);
        holder.icon = (ImageView) view.findViewById(R.id.img);
        holder.numView = (TextView) view.findViewById(R.id.num);
        view.setTag(holder);
		return view;
	}

    @Override
    public void notifyDataSetChanged() {
        // Sorting happens before the parent notifies the list, so the redraw already sees the new
        // order.
        Collections.sort(dataList, menuComparator);
        super.notifyDataSetChanged();
    }
}
