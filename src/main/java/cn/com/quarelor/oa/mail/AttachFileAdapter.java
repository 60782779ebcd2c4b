/*
 * Fills each row of an attachment list with the attachment's name, its size formatted from a
 * numeric string, and an icon chosen by folder flag or file extension. newView inflates the row
 * and stores its three child views in a ViewHolder tag, and bindView reads that tag back instead
 * of looking the views up again.
 */
package cn.com.quarelor.oa.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.tools.Utils;

import java.util.List;

public class AttachFileAdapter extends EnhancedAdapter<MailContent.Attachment> {

	private LayoutInflater inflater;

	public AttachFileAdapter(Context context) {
		super(context);
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public void addAll(List<MailContent.Attachment> lists) {
		// Appends to the items already held rather than replacing them.
		dataList.addAll(lists);
	}

	private class ViewHolder {
		ImageView imgView;
		TextView titleView;
		TextView subTitleView;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		// The cast relies on the view having been built by newView, which sets this tag.
		ViewHolder holder = (ViewHolder) view.getTag();
		MailContent.Attachment item = getItem(position);
		holder.titleView.setText(item.getName());
		// The size string must hold a whole number; anything else throws NumberFormatException
		// here.
		holder.subTitleView.setText(Utils.formatFileSize(Long
				.parseLong(item.getSize())));
		if(item.isFolder()) {
		    //文件夹
		    holder.imgView.setImageResource(R.drawable.oa_icon_folder);
		} else {
		    holder.imgView.setImageResource(MailConstants.getFileTypeImg(item
                    .getName()));
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		View rootView = inflater
				.inflate(R.layout.oa_mail_file_item, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.imgView = (ImageView) rootView.findViewById(R.id.img);
		holder.titleView = (TextView) rootView.findViewById(R.id.title);
		holder.subTitleView = (TextView) rootView.findViewById(R.id.subTitle);
		rootView.setTag(holder);
		return rootView;
	}

}
