/*
 * Lists contact details as name and value pairs and lets the user call, text or copy each value.
 * Rows come in three view types chosen from the item's type: 0 hides the text button, 1 keeps both
 * icons, and any other value shows multi-line text with no icons. newView wires the click and
 * long-click handlers once; bindView stores the current item in the controls' tags, and onClick
 * and onLongClick read that tag back to get the value. The call control reports to the listener
 * passed in, while the text button and long presses on the number come to this adapter.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactDetailItem;

public class ContactDetailAdapter extends EnhancedAdapter<ContactDetailItem> implements
		OnClickListener, OnLongClickListener {

	/**
	 * Receives clicks on the call control of every row.
	 */
	private OnClickListener listener;

	/**
	 * Body for the text intent; while it is non-empty, rows created from then on also hide the
	 * call control.
	 */
	private String msgDetail;

	/**
	 * Must match the number of distinct values getItemViewType returns: 0, 1 and 2.
	 */
	private static final int VIEW_TYPE_COUNT = 3;
	private static final int VIEW_RIGHT = 0;
	private static final int VIEW_ALL = 1;
	private static final int VIEW_CENTER = 2;

	/**
	 * 要发送的短信内容
	 */
	public void setMsgDetail(String msgDetail) {
		this.msgDetail = msgDetail;
	}

	public ContactDetailAdapter(Context context, OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public int getItemViewType(int position) {
		// Items of another class fall back to VIEW_ALL; item type 0 maps to VIEW_RIGHT, 1 to
		// VIEW_ALL, and any other value, such as 5, to VIEW_CENTER.
		Object object = getItem(position);
		if (object instanceof ContactDetailItem) {
			ContactDetailItem detailItem = (ContactDetailItem) object;
			if (detailItem.getType() == 0) {
				return VIEW_RIGHT;
			} else if (detailItem.getType() == 1) {
				return VIEW_ALL;
			} else {
				return VIEW_CENTER;
			}
		} else {
			return VIEW_ALL;
		}

	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		int type = getItemViewType(position);
		// Reads dataList directly, so the position must lie within its bounds.
		ContactDetailItem detailItem = dataList.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		if (type == VIEW_RIGHT) {
			holder.sendBut.setVisibility(View.GONE);
			holder.call.setTag(detailItem);
			holder.name.setText(detailItem.getName() + ":");
			holder.number.setText(detailItem.getValue());
			holder.call.setBackgroundResource(R.drawable.oa_phone);
			holder.number.setTag(detailItem);
			holder.number.setSingleLine(true);
		} else if (type == VIEW_ALL) {
			holder.call.setBackgroundResource(R.drawable.oa_phone);
			holder.name.setText(detailItem.getName() + ":");
			holder.number.setText(detailItem.getValue());
			holder.sendBut.setTag(detailItem);
			holder.call.setTag(detailItem);
			holder.number.setTag(detailItem);
			holder.number.setSingleLine(true);
		} else {
			holder.call.setVisibility(View.GONE);
			holder.sendBut.setVisibility(View.GONE);
			holder.name.setText(detailItem.getName() + ":");
			holder.number.setText(detailItem.getValue());
			holder.number.setSingleLine(false);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.oa_contact_detail_item, group, false);
		ViewHolder holder = new ViewHolder();
		holder.call = (ImageView) view.findViewById(R.id.call);
		holder.name = (TextView) view.findViewById(R.id.text_name);
		holder.number = (TextView) view.findViewById(R.id.text_number);
		holder.sendBut = (ImageView) view.findViewById(R.id.but_send_phone);
		// Checked only when a row is created, so setMsgDetail must be called before the rows exist
		// for the call control to be hidden.
		if (!TextUtils.isEmpty(msgDetail)) {
			holder.call.setVisibility(View.GONE);
		}
		holder.call.setOnClickListener(listener);
		holder.number.setOnLongClickListener(this);
		holder.sendBut.setOnClickListener(this);
		view.setTag(holder);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Tags are set in bindView; a view without an item tag is ignored.
		ContactDetailItem sInfo = (ContactDetailItem) v.getTag();
		if (sInfo == null) {
			return;
		}
		int id = v.getId();
		// The call branch runs only when this adapter receives a click from a view with the call
		// id; newView gives that view to the external listener.
		if (id == R.id.call) {
			comm(sInfo.getValue());
		} else if (id == R.id.but_send_phone) {
			sendSMS(sInfo.getValue());
		}
	}

	private void comm(String phoneNum) {
		// ACTION_CALL dials directly, which on Android requires the CALL_PHONE permission.
		Intent phoneIntent = new Intent(Intent.ACTION_CALL,
				Uri.parse("tel:" + phoneNum));
		mContext.startActivity(phoneIntent);
	}

	/**
	 * 发送短信
	 */
	private void sendSMS(String value) {
		Uri smsToUri = Uri.parse("smsto:" + value);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		// An empty body is put when no message is set, so sms_body is always present in the
		// intent.
		if (!TextUtils.isEmpty(msgDetail)) {
			mIntent.putExtra("sms_body", msgDetail);
		} else {
			mIntent.putExtra("sms_body", "");
		}
		mContext.startActivity(mIntent);
	}

	private class ViewHolder {
		ImageView call;
		ImageView sendBut;
		TextView name;
		TextView number;
	}

	@Override
	public boolean onLongClick(View v) {
		ContactDetailItem sInfo = (ContactDetailItem) v.getTag();
		if (sInfo == null) {
			return false;
		}
		// Copies the value and shows a short toast; returning true consumes the long press for any
		// view that has an item tag.
		if (v.getId() == R.id.text_number) {
			@SuppressWarnings("deprecation")
			ClipboardManager cbm = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cbm.setText(sInfo.getValue());
			Toast.makeText(mContext, getContext().getString(R.string.oa_text_copy), Toast.LENGTH_SHORT).show();
		}
		return true;
	}
}
