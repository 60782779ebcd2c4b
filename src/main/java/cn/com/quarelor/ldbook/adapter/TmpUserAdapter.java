/*
 * Lists temporary user accounts, each given as a String array whose index 0 is a contact id, index
 * 1 the account (with '#' characters removed before display) and index 2 the row title. Each row
 * has a button handled by the adapter's own onClick. The click resolves the contact's locally
 * stored person and counts its non-empty phone numbers. With none or one, it opens an SMS compose
 * screen carrying msg plus the account details. With more than one, it opens ContactDetailActivity
 * with the same text so a number can be chosen. msg must be set through setMsg before a click.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.util.DisplayUtil;

import java.util.List;

public class TmpUserAdapter extends EnhancedAdapter<String[]> implements View.OnClickListener {
	private String msg;
	public TmpUserAdapter(Context context,
			List<String[]> list) {
		super(context);
		this.dataList.addAll(list);
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		String[] model = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The row's array is stored on the button so the single shared onClick can tell which
		// account was tapped.
		holder.btnView.setTag(model);
		holder.iconView.setImageResource(R.drawable.tmp_user);
		holder.titleView.setText(model[2]);
		// Account shown without '#' characters, followed on a new line by the password label and
		// value.
		holder.subView.setText(MyApp.getContext().getResources().getString(R.string.account_m)+"：" + model[1].replace("#", "")+"\n"+MyApp.getContext().getResources().getString(R.string.password)+" : 123456");
	}

	protected View newView(Context context, int position,
			ViewGroup parent) {
		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.iconView = ((ImageView) view
				.findViewById(R.id.iv_status));
		holder.titleView = ((TextView) view
				.findViewById(R.id.name));
		holder.subView = ((TextView) view
				.findViewById(R.id.text));
		holder.btnView = ((TextView) view
				.findViewById(R.id.time));
		holder.subView.setSingleLine(false);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.btnView.setLayoutParams(params);
		// One listener, the adapter itself, serves every row's button; rows are told apart only by
		// the button's tag.
		holder.btnView.setOnClickListener(this);
		params.rightMargin = DisplayUtil.dip2px(20);
		holder.btnView.setTextColor(Color.WHITE);
		holder.btnView.setBackgroundResource(R.drawable.btn_notice);
		view.setTag(holder);
		return view;
	}

	public void onClick(View view) {
		  int i = 0;
		    String[] account = (String[]) view.getTag();
		    
		    // Maps the contact id to a raw id first, because getLocalPerson is looked up by raw
		    // id.
		    String rawid= ContactModel.lookupRawidByContactid(mContext,String.valueOf(account[0]));
		    
		    ContactModel localPerson = ContactModel.getLocalPerson(this.mContext, rawid);
		    String contact = "";
		    // i counts the non-empty numbers, and contact keeps the last one found in the order
		    // phone 1, liantong, telecom, phone 2. With only liantong set, i is 1 and the SMS goes
		    // to that number; with phone 1 and phone 2 set, i is 2 and the detail screen opens.
		    if (!TextUtils.isEmpty(localPerson.getPphonenumber_1()))
		    {
		      i = 1;
		      contact = localPerson.getPphonenumber_1();
		    }
		    if (!TextUtils.isEmpty(localPerson.getLiantong()))
		    {
		      i++;
		      contact = localPerson.getLiantong();
		    }
		    if (!TextUtils.isEmpty(localPerson.getEmployeetelecomphone()))
		    {
		      i++;
		      contact = localPerson.getEmployeetelecomphone();
		    }
		    if (!TextUtils.isEmpty(localPerson.getPphonenumber_2()))
		    {
		      i++;
		      contact = localPerson.getPphonenumber_2();
		    }

		    // 没有或只有一个号码时直接发短信，否则进入联系人详情选择号码
		    if ((i == 1) || (i == 0))
		    {
		      Uri uri;
		      // With no number the SMS screen opens without a recipient for the user to fill in.
		      if (i == 0)
		        uri = Uri.parse("smsto:");
		      else {
		        uri = Uri.parse("smsto:" + contact);
		      }
		      Intent smsIntent = new Intent("android.intent.action.SENDTO", uri);
		      // Body is msg, a newline, then the account label with the '#'-free account in 【】 and
		      // the password label with its value in 【】.
		      smsIntent.putExtra("sms_body", msg + "\n" + MyApp.getContext().getResources().getString(R.string.tmp_account)+"【" + account[1].replace("#", "") + " 】" + MyApp.getContext().getResources().getString(R.string.tmp_password)+"【" + 123456 + "】");
		      this.mContext.startActivity(smsIntent);
		    } else {
		      Intent detailIntent = new Intent(this.mContext, ContactDetailActivity.class);
		      // The detail screen receives the same message text plus the ContactModel itself, so
		      // it can offer the person's numbers.
		      detailIntent.putExtra("isPrivateContact", true);
		      detailIntent.putExtra("msg", msg + "\n" + MyApp.getContext().getResources().getString(R.string.tmp_account)+"【" + account[1].replace("#", "") + " 】" + MyApp.getContext().getResources().getString(R.string.tmp_password)+"【" + 123456 + "】");
		      detailIntent.putExtra("obj", localPerson);
		      this.mContext.startActivity(detailIntent);
		    }
	}
	
	
	private static class ViewHolder {
		TextView btnView;
		ImageView iconView;
		TextView subView;
		TextView titleView;
	}
	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
