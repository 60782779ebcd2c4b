/*
 * Lists plain strings in a popup, one text row each. newView inflates the row and tags it with a
 * ViewHolder; bindView reads that tag back and writes the string at the position, so bindView only
 * works on views that newView made.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;

import java.util.List;

public class AttachPopAdapter extends EnhancedAdapter<String>{

	public AttachPopAdapter(Context context) {
		super(context);
	}

	@Override
	public void addAll(List<String> dataset) {
		clear();
		dataList.addAll(dataset);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		String info = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(info);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.word_item_attach_pop, null);
		ViewHolder holder = new ViewHolder();
		holder.name = (TextView) view.findViewById(R.id.item_name);
		view.setTag(holder);
		return view;
	}
	
	class ViewHolder { 
		TextView name;
	}
	
}
