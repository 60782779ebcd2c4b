/*
 * Lists bell items by title and marks a selected item with a localized selected label in a second
 * text view. newView builds the row and its ViewHolder tag, and bindView fills them in.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.BellItem;

import java.util.List;

public class BellsAdapter extends EnhancedAdapter<BellItem> {

	public BellsAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		BellItem c = getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.name.setText(c.getTitle());
		if (c.isSelect()) {
			holder.selectView.setText(R.string.seled);
		}else {
			holder.selectView.setText("");
		}

	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewGroup) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.item_bell, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) v.findViewById(R.id.name);
		holder.selectView = (TextView) v.findViewById(cn.com.quarelor.oa.R.id.btn_switch);
		v.setTag(holder);
		return v;
	}

	static class ViewHolder {
		TextView name;
		TextView selectView;
	}

	/**
	 * Returns the adapter's own list, not a copy.
	 */
	public List<BellItem> getAll() {
		return dataList;
	}

}
