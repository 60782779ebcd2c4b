/*
 * Lists contact-book versions, one text row per ContactVersionModel, showing its version number.
 * newView inflates a row and stores its ViewHolder as the view tag, and bindView reads that tag
 * back, so bindView needs a view built by newView. addItems appends batches to the end of the
 * list.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.ContactVersionModel;

import java.util.List;

public class AddressBookVersionAdapter extends EnhancedAdapter<ContactVersionModel> {

	public AddressBookVersionAdapter(Context context) {
		super(context);
	}

	public void addItems(List<ContactVersionModel> list) {
		// A null or empty batch returns early, so no redraw is requested when nothing changed.
		if (list == null || list.isEmpty()) {
			return;
		}
		dataList.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		ContactVersionModel c = getItem(position);
		ViewHolder holder = (ViewHolder) v.getTag();
		holder.version_text.setText(c.getVnumber());
	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewGroup) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.set_listview_item, null);
		ViewHolder holder = new ViewHolder();
		holder.version_text = (TextView) v.findViewById(R.id.set_listview_item_text);
		v.setTag(holder);
		return v;
	}

	static class ViewHolder {
		TextView version_text;
	}
}
