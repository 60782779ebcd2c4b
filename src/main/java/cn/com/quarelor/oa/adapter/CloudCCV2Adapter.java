/*
 * Renders FileItem rows from one compact layout in two modes set by the constructor's type. Type 0
 * shows an icon, a title and a count badge on a white row. Other types hide the badge and show a
 * second text line with upload time and uploader, plus an arrow for folders. newView caches the
 * child views in a ViewHolder tag and fixes which views are visible; bindView fills them per
 * position.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Utils;

import java.util.List;

public class CloudCCV2Adapter extends EnhancedAdapter<FileItem> {

	private int type;

	@Override
	public void addAll(List<FileItem> dataset) {
		dataList.clear();
		dataList.addAll(dataset);
	}

	public CloudCCV2Adapter(Context context, int type) {
		super(context);
		this.type = type;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		ViewHolder holder = (ViewHolder) view.getTag();
		FileItem info = getItem(position);
		holder.iconView.setImageResource(info.getIcon());
		holder.titleView.setText(info.getTitle());
		if (type == 0) {
			if (info.getNum() == 0) {
				holder.numView.setVisibility(View.GONE);
			} else {
				holder.numView.setVisibility(View.VISIBLE);
				holder.numView.setText(Utils.convertNum(info.getNum()));
			}
		} else {
			holder.textView.setText(info.getTitle());
			// Item type 0 counts as a folder and gets the arrow and folder icon; any other value
			// gets the generic file icon. Either way this replaces the getIcon value set above.
			if (info.getType() == 0) {
				holder.arrorView.setVisibility(View.VISIBLE);
				holder.iconView.setImageResource(R.drawable.oa_icon_folder);
			} else {
				holder.arrorView.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.drawable.oa_icon_file);
			}
			// With an upload time the second line reads time, four spaces, then uploader; with a
			// null or empty time it shows the uploader alone.
			if (!TextUtils.isEmpty(info.getUploadTime())) {
				holder.textView.setText(info.getUploadTime() + "    " + info.getUploader());
			} else {
				holder.textView.setText(info.getUploader());
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_file_item_cc, null);
		ViewHolder holder = new ViewHolder();
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.numView = (TextView) view.findViewById(R.id.num);
		holder.arrorView = view.findViewById(R.id.arror);
		holder.titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_text_dark));
		holder.textView = (TextView) view.findViewById(R.id.text);
		// Which of the badge and the second line is visible is decided once per created row from
		// the fixed type.
		if(type != 0){
			holder.numView.setVisibility(View.GONE);
			holder.textView.setVisibility(View.VISIBLE);
		}else{
			holder.textView.setVisibility(View.GONE);
			view.setBackgroundColor(Color.WHITE);
		}
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ImageView iconView;
		TextView titleView;
		TextView textView, numView;
		View arrorView;
	}
}
