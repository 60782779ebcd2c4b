/*
 * Lists ContentModel rows, each with a name and an indicator image that shows only when the model
 * reports content. newView inflates the row and caches both views in a ViewHolder tag; bindView
 * fills them for each position.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContentModel;

public class ContentAdapter extends EnhancedAdapter<ContentModel>{

	public ContentAdapter(Context context) {
		super(context);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		ContentModel info = getItem(position);
		holder.nameView.setText(info.getName());
		// GONE rather than INVISIBLE, so rows without content keep no space for the image.
		holder.imageView.setVisibility(info.isHasContent() ? View.VISIBLE : View.GONE);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.oa_content_item, null);
		ViewHolder holder = new ViewHolder();
		holder.nameView = (TextView) view.findViewById(R.id.name);
		holder.imageView = (ImageView) view.findViewById(R.id.image);
		view.setTag(holder);
		return view;
	}
	
	private static class ViewHolder { 
		TextView nameView;
		ImageView imageView;
	}
}
