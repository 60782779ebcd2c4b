/*
 * Renders ContactItem rows with an icon, a title and an optional subtitle; with type 1 each row
 * also shows a count and an arrow. newView inflates the row, pads it, hides the name view and
 * caches the other views in a ViewHolder tag, which bindView fills for each position.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactItem;
import cn.com.quarelor.oa.tools.Utils;

public class ContactAdapter extends EnhancedAdapter<ContactItem> {
	
	/**
	 * 1 turns on the count and arrow; any other value leaves them as the layout defines.
	 */
	private int type;
	
	public ContactAdapter(Context context, int type) {
		super(context);
		this.type = type;
	}
	
	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ContactItem info = getItem(position);
		holder.iconView.setImageResource(info.getIcon());
		holder.titleView.setText(info.getTitle());
		// A null or empty subtitle sets the line to GONE, so the row keeps no space for it.
		if(TextUtils.isEmpty(info.getSubTitle())){
			holder.subTitleView.setVisibility(View.GONE);
		}else{
			holder.subTitleView.setVisibility(View.VISIBLE);
			holder.subTitleView.setText(info.getSubTitle());
		}
		if(type == 1){
			// The count is written only in type 1, the only mode in which newView makes it
			// visible.
			holder.numView.setText(String.valueOf(info.getCount()));
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_contact_item, null);
		// The Utils.convertDIP2PX result for 5 is used as padding on all four sides.
		int padding = Utils.convertDIP2PX(context, 5);
		view.setPadding(padding, padding, padding, padding);
		ViewHolder holder = new ViewHolder();
		view.findViewById(R.id.name).setVisibility(View.GONE);
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.subTitleView = (TextView) view.findViewById(R.id.text);
		holder.numView = (TextView) view.findViewById(R.id.num);
		if(type == 1){
			holder.numView.setVisibility(View.VISIBLE);
			view.findViewById(R.id.arror).setVisibility(View.VISIBLE);
		}
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView, subTitleView;
		TextView numView;
	}
}
