/*
 * Renders FileItem rows in two modes chosen by the constructor's type. With type 0 a row shows an
 * icon, a title and a count badge. With any other type a row shows either a folder block or a file
 * block with its own icon, title and upload time. newView inflates one shared layout, caches its
 * child views in a ViewHolder tag and sets the mode's visibility once; bindView then fills that
 * holder for each position. The type field is set only in the constructor, so one instance never
 * mixes the two modes.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;

import java.util.List;

public class CloudAdapter extends EnhancedAdapter<FileItem> {

	/**
	 * 0 selects the counter mode and any other value selects the folder/file mode; both newView
	 * and bindView branch on it.
	 */
	private int type;

	@Override
	public void addAll(List<FileItem> dataset) {
		dataList.clear();
		dataList.addAll(dataset);
	}

	public CloudAdapter(Context context, int type) {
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
			// A count of 0 hides the badge; any other count is shown as the text from
			// Utils.convertNum.
			if (info.getNum() == 0) {
				holder.numView.setVisibility(View.GONE);
			} else {
				holder.numView.setVisibility(View.VISIBLE);
				holder.numView.setText(Utils.convertNum(info.getNum()));
			}
		} else {
			// Item type 0 is drawn as a folder, and the folder icon replaces the one set from
			// getIcon above; any other item type is drawn as a file with its own icon view.
			if (info.getType() == 0) {
				holder.linFolder.setVisibility(View.VISIBLE);
				holder.linFile.setVisibility(View.GONE);
				holder.iconView.setImageResource(R.drawable.oa_icon_folder);
			} else {
				holder.linFolder.setVisibility(View.GONE);
				holder.linFile.setVisibility(View.VISIBLE);
				holder.iconFileView.setImageResource(info.getDrawableIcon());
				// When Constant.getValue for CLOUD_LAYOUT_STYLE with default 0 returns 1, the
				// title goes into the two dedicated lines; otherwise only fileTitleView carries
				// it, on its own.
				if(Constant.getValue("CLOUD_LAYOUT_STYLE", 0) == 1){
					holder.fileTitleView.setVisibility(View.GONE);
					// The split index is 11 * 2 - 1 = 21. When Utils.getChineseNumbers reports
					// more than 22, characters 0 to 20 go on the first line and index 21 onward on
					// the second, so a 30-character title shows 21 then 9.
					if (Utils.getChineseNumbers(info.getTitle()) <= 11 * 2) {
						holder.titleFileView.setText(info.getTitle());
						holder.titleFileView2.setVisibility(View.GONE);
					} else {
						holder.titleFileView2.setVisibility(View.VISIBLE);
						holder.titleFileView.setText(info.getTitle().substring(0, 11 * 2 - 1));
						holder.titleFileView2.setText(info.getTitle().substring(11 * 2 - 1, info.getTitle().length()));
					}
				}else{
					holder.titleFileView.setVisibility(View.GONE);
					holder.titleFileView2.setVisibility(View.GONE);
					holder.fileTitleView.setVisibility(View.VISIBLE);
					holder.fileTitleView.setText(info.getTitle());
				}
				// The upload time is shown after a fixed label.
				holder.txtFileTimeView.setText("上传时间:"+info.getUploadTime());
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_file_item, null);
		ViewHolder holder = new ViewHolder();
		holder.linFile = (RelativeLayout) view.findViewById(R.id.lin_file);
		holder.linFolder = (LinearLayout) view.findViewById(R.id.lin_folder);
		holder.iconView = (ImageView) view.findViewById(R.id.img);
		holder.iconFileView = (ImageView) view.findViewById(R.id.img_file);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.titleFileView = (TextView) view.findViewById(R.id.title_file);
		holder.fileTitleView = (TextView) view.findViewById(R.id.file_title);
		
		holder.titleFileView2 = (TextView) view.findViewById(R.id.title_file2);
		holder.txtFileTimeView = (TextView) view.findViewById(R.id.file_text_time);
		
		holder.numView = (TextView) view.findViewById(R.id.num);
		holder.arrorView = view.findViewById(R.id.arror);
		// The title colour is set once when the row is created, not on each bind.
		holder.titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_text_dark));
		if (holder.titleView.getLineCount() <= 1) {
			holder.titleView.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			holder.titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		holder.textView = (TextView) view.findViewById(R.id.text);
		// In folder/file mode the count badge is hidden once at creation. In counter mode the row
		// gets a white background instead.
		if(type != 0){
			holder.numView.setVisibility(View.GONE);
		}else{
			view.setBackgroundColor(Color.WHITE);
		}
		view.setTag(holder);
		return view;
	}

	private static class ViewHolder {
		ImageView iconView;
		ImageView iconFileView;
		TextView titleView, titleFileView, txtFileTimeView,
		fileTitleView;
		RelativeLayout linFile;
		LinearLayout linFolder;
		View arrorView;


		TextView textFilePersonView;

		TextView textView;
		TextView numView;
		TextView titleFileView2;
	}
}
