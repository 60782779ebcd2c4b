/*
 * Shows tool entries in a grid, one cell per BarItem, whose drawable becomes a CustomButton's
 * background and whose title becomes the label text. The constructor adds no items, so the grid
 * stays empty until the EnhancedAdapter base's list is filled. newView inflates a cell and caches
 * its views in a holder, and bindView fills the cached views.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.widget.CustomButton;

public class ToolGridAdapter extends EnhancedAdapter<BarItem> {
	public ToolGridAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		BarItem barItem = getItem(position);
		// Applied as background rather than image, so the drawable is stretched to the button's
		// bounds.
		holder.imgView.setBackgroundResource(barItem.drawable);
		holder.titleView.setText(barItem.title);
	}

	protected View newView(Context context, int position,
			ViewGroup parent) {
		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.tool_row, null);
		ViewHolder holder = new ViewHolder();
		holder.imgView = ((CustomButton) view
				.findViewById(R.id.img));
		holder.titleView = ((TextView) view
				.findViewById(R.id.title));
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		CustomButton imgView;
		TextView titleView;
	}
}
