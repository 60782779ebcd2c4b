/*
 * Renders a contact's detail fields as rows of label, value and action icons, and handles those
 * icons itself as both click and long-click listener. getItemViewType maps each item's type to one
 * of three row kinds, and bindView sets icon visibility, backgrounds and line mode for that kind.
 * Each action view carries its ContactDetailItem as its tag, and onClick and onLongClick read that
 * tag back to get the number or address. A message text set through setMsgDetail hides the call
 * icon on newly built rows and becomes the SMS body.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.ContactDetailItem;

import java.util.List;

public class ContactDetailAdapter extends EnhancedAdapter<ContactDetailItem> implements
		View.OnClickListener, View.OnLongClickListener {

	private static final int VIEW_RIGHT = 0;
	private static final int VIEW_ALL = 1;
	private static final int VIEW_CENTER = 2;
	private String msgDetail;

	/**
	 * @param msgDetail
	 *            the msgDetail to set
	 */
	public void setMsgDetail(String msgDetail) {
		// Only rows that newView builds after this call hide the call icon, so set it before the
		// list first draws.
		this.msgDetail = msgDetail;
	}

	public ContactDetailAdapter(Context context, List<ContactDetailItem> dataList) {
		super(context);
		// The caller's list becomes the backing list itself, so edits made to it show after
		// notifyDataSetChanged.
		this.dataList = dataList;
	}

	// 需要三种view,所以重写getItemViewType(int position)和getViewTypeCount()方法
	@Override
	public int getItemViewType(int position) {
		ContactDetailItem item = getItem(position);
		if (item instanceof ContactDetailItem) {
			// Item type 0 gives VIEW_RIGHT, 1 gives VIEW_ALL and any other value gives
			// VIEW_CENTER, so type 5 is drawn as a center row. The three results 0 to 2 match
			// getViewTypeCount.
			if (item.getType() == 0) {
				return VIEW_RIGHT;
			} else if (item.getType() == 1) {
				return VIEW_ALL;
			} else {
				return VIEW_CENTER;
			}
		} else {
			return VIEW_ALL;
		}
	}

	@Override
	protected void bindView(View v, Context context, int position) {
		int viewType = getItemViewType(position);
		ContactDetailItem detailModel = dataList.get(position);

		ViewHolder holder = (ViewHolder) v.getTag();
		if (viewType == VIEW_RIGHT) {
			holder.sendBut.setVisibility(View.GONE);
			holder.call.setTag(detailModel);
			holder.name.setText(detailModel.getName() + ":");
			holder.number.setText(detailModel.getValue());
			// Labels that start with the localized office or home text get the phone icon and no
			// email button; all other labels get the about icon.
			if (detailModel.getName().startsWith(
					mContext.getResources().getString(R.string.office))
					|| detailModel.getName().startsWith(
							mContext.getResources().getString(R.string.home))) {
				holder.call.setBackgroundResource(R.drawable.phone58);
				holder.but_send_email.setVisibility(View.GONE);
			} else {
				holder.call.setBackgroundResource(R.drawable.about);
			}

			holder.number.setTag(detailModel);
			holder.number.setSingleLine(true);
			holder.email_logo.setVisibility(View.INVISIBLE);

		} else if (viewType == VIEW_ALL) {
			holder.call.setBackgroundResource(R.drawable.phone58);
			holder.but_send_email.setVisibility(View.GONE);
			holder.name.setText(detailModel.getName() + ":");
			holder.number.setText(detailModel.getValue());
			holder.sendBut.setTag(detailModel);
			holder.call.setTag(detailModel);
			holder.number.setTag(detailModel);
			holder.number.setSingleLine(true);
			holder.email_logo.setVisibility(View.INVISIBLE);
		} else if (viewType == 3) {

			holder.but_send_email.setVisibility(View.VISIBLE);
			holder.but_send_email.setTag(detailModel);
			holder.call.setVisibility(View.GONE);
			holder.sendBut.setVisibility(View.GONE);
			holder.but_send_email.setBackgroundResource(R.drawable.email_bg);
			holder.name.setText(detailModel.getName() + ":");
			holder.number.setText(detailModel.getValue());
			holder.number.setSingleLine(false);
			holder.email_logo.setVisibility(View.VISIBLE);
		} else {
			// Center rows hide the call and SMS buttons, show the email logo and let the value
			// wrap across lines.
			holder.but_send_email.setTag(detailModel);
			holder.number.setTag(detailModel);
			holder.call.setVisibility(View.GONE);
			holder.sendBut.setVisibility(View.GONE);
			holder.name.setText(detailModel.getName() + ":");
			holder.number.setText(detailModel.getValue());
			holder.number.setSingleLine(false);
			holder.email_logo.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup viewGroup) {
		View v = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_item, viewGroup, false);
		ViewHolder holder = new ViewHolder();

		holder.call = (ImageView) v.findViewById(R.id.call);
		holder.name = (TextView) v.findViewById(R.id.text_name);
		holder.number = (TextView) v.findViewById(R.id.text_number);
		holder.sendBut = (ImageView) v.findViewById(R.id.but_send_phone);
		holder.but_send_email = (ImageView) v.findViewById(R.id.but_send_email);
		holder.email_logo = (ImageView) v.findViewById(R.id.email_logo);
		if (!TextUtils.isEmpty(msgDetail)) {
			holder.call.setVisibility(View.GONE);
		}

		// One listener instance serves every row, and the clicked view's tag tells it which item
		// to act on.
		holder.call.setOnClickListener(this);
		holder.number.setOnLongClickListener(this);
		holder.sendBut.setOnClickListener(this);
		holder.but_send_email.setOnClickListener(this);
		v.setTag(holder);
		return v;
	}

	private class ViewHolder {
		ImageView call, sendBut, email_logo, but_send_email;
		TextView number, name;
	}

	@Override
	public void onClick(View v) {
		ContactDetailItem item = (ContactDetailItem) v.getTag();
		if (item == null) {
			return;
		}
		// The view id picks the action: call, SMS or email, each using the item's value as the
		// number or address.
		switch (v.getId()) {
		case R.id.call:// 呼叫电话
			comm(item.getValue());
			break;
		case R.id.but_send_phone:// 发送短信
			sendSMS(item.getValue());
			break;
		case R.id.but_send_email:
			SendEmail(item.getValue());
			break;
		}
	}

	private void comm(final String number) {
		// ACTION_CALL dials right away instead of opening the dialer, and it needs the call-phone
		// permission at run time.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
		mContext.startActivity(intent);
	}

	// 发送短信
	private void sendSMS(String number) {
		Uri uri = Uri.parse("smsto:" + number);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		if (!TextUtils.isEmpty(msgDetail)) {

			sendIntent.putExtra("sms_body", msgDetail);
		} else {
			sendIntent.putExtra("sms_body", "");
		}
		mContext.startActivity(sendIntent);
	}

	private void SendEmail(String email) {
		try {
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setData(Uri.parse("mailto:" + email));
			i.putExtra(Intent.EXTRA_SUBJECT,
					mContext.getResources().getString(R.string.title));
			i.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.content));
			mContext.startActivity(i);
		} catch (Exception e) {

			// If starting the mail app throws, for example when no app handles mailto, a fixed web
			// mail page is opened in a browser instead.
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://mail.webmail.example");
			intent.setData(content_url);
			mContext.startActivity(intent);

		}
	}

	@Override
	public boolean onLongClick(View v) {
		ContactDetailItem item = (ContactDetailItem) v.getTag();
		if (item == null) {
			return false;
		}
		switch (v.getId()) {
		case R.id.text_number:
			// A long press on a value copies it to the clipboard and shows a short toast;
			// returning true then consumes the event.
			ClipboardManager cmb = (ClipboardManager) mContext
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(item.getValue());
			Toast.makeText(mContext, mContext.getResources().getString(R.string.copyed),
					Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

}
