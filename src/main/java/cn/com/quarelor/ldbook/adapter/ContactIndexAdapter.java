/*
 * Lists a mixed list of contact groups and contact-book versions as single text rows. A
 * ContactModel shows its group name and a ContactVersionModel shows its version number. The
 * constructor adopts the caller's list as the backing list.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;

import java.util.List;

public class ContactIndexAdapter extends EnhancedAdapter<Object> {

	public ContactIndexAdapter(Context context, List<Object> dataList) {
		super(context);
		this.dataList = dataList;
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		ViewHolder holder = (ViewHolder) v.getTag();
		// Items of any other class set no text on the row.
		if (getItem(position) instanceof ContactModel) {
			holder.name.setText(((ContactModel) getItem(position)).getPgroupname());
		} else if (getItem(position) instanceof ContactVersionModel) {
			holder.name.setText(((ContactVersionModel) getItem(position)).getVnumber());
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewGroup) {
		// Inflating with the parent and false keeps the layout's parameters without attaching the
		// row yet.
		View v = LayoutInflater.from(mContext).inflate(R.layout.contact_index_item, viewGroup, false);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) v.findViewById(R.id.contact_index_item_text_name);
		v.setTag(holder);
		return v;
	}

	private class ViewHolder {
		TextView name;
	}

}
