/*
 * Backs a draggable list of attachments that has an edit mode. Each row shows an image loaded from
 * the attachment's local file, its file name, and a delete icon that appears only while editing.
 * Deletes, row taps and drag results are passed to the hosting BaseActivity through deleteAttach,
 * attachsSetected and updateAttach. On a drag the adapter itself reorders the list it was given,
 * in place. Tapping a row also ends edit mode.
 */
package cn.com.quarelor.oa.adapter;

import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.drag.DragAdapter;
import cn.com.quarelor.oa.write.activity.BaseActivity;
import cn.com.quarelor.word.shapes.AttachObject;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

public class NewListRecordAdapter extends DragAdapter {
	/**
	 * Edit mode flag. setEdit and endEdit change it and then refresh every row, so delete icons
	 * appear or vanish together.
	 */
	private boolean IsEdit = false;
	private List<AttachObject> items = new ArrayList<AttachObject>();
	private DisplayImageOptions imgOption;
	private BaseActivity context;

	public NewListRecordAdapter(BaseActivity context,
			List<AttachObject> items) {
		this.context = context;
		// The caller's list is kept by reference, so the activity and this adapter work on the
		// same items.
		this.items = items;
	}
	public void setDatas(List<AttachObject> items){
		this.items.clear();
		this.items.addAll(items);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes once it is dragged elsewhere.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		View view = null;
		final AttachObject attach = items.get(position);
		Holder h = null;
		if (convertView == null) {
			h = new Holder();
			view = LayoutInflater.from(context).inflate(R.layout.view_item, null);
			h.deleteImg = (ImageView) view.findViewById(R.id.delete_img);
			h.iconImg = (SimpleDraweeView) view.findViewById(R.id.icon_img);
			h.nameTv = (TextView) view.findViewById(R.id.name_tv);
			h.container = view.findViewById(R.id.item_container);
			view.setTag(h);
		} else {
			view = convertView;
			h = (Holder) view.getTag();
		}
		// The listener is set again on every bind, so a recycled row deletes the item at its
		// current position and not the one it was first built for.
		h.deleteImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.deleteAttach(items.get(position));
				notifyDataSetChanged();
			}
		});
		if(IsEdit){
			h.deleteImg.setVisibility(View.VISIBLE);
		}else {
			h.deleteImg.setVisibility(View.GONE);
		}
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.attachsSetected(items, position);
				endEdit();
			}
		});
		AbstractDraweeController controller  = Fresco.newDraweeControllerBuilder()
		        										.setUri(Uri.parse("file://"+attach.getFilepath()))
		        										.setAutoPlayAnimations(true)
		        										.build();
		h.iconImg.setController(controller);
		h.nameTv.setText(attach.getFilename());
		h.container.setBackgroundColor(Color.WHITE);
		return view;
	}

	class Holder {
		public ImageView deleteImg;
		public SimpleDraweeView iconImg;
		public TextView nameTv;
		public View container;
	}

	@Override
	public void onDataModelMove(int startPosition, int endPosition) {
		// Removing first and then inserting at endPosition gives the new order. For example,
		// [A,B,C,D] moved from 0 to 2 becomes [B,C,D] and then [B,C,A,D]. The reordered list is
		// handed to the activity to store.
		AttachObject dragItem = items.remove(startPosition);
		items.add(endPosition, dragItem);
		context.updateAttach(items);
	}
	public void setEdit(){
		IsEdit = true;
		notifyDataSetChanged();
	}
	public void endEdit(){
		IsEdit = false;
		notifyDataSetChanged();
	}
	public boolean getEditStatue(){
		return IsEdit;
	}
}
