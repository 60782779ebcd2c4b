/*
 * Shows contact search results, each with name, number, an optional post in parentheses and a
 * placeholder avatar. The current search text strNumber is coloured red where it appears: in the
 * number directly, and in the name at the position where it matches the contact's spelling field
 * nspell. Empty values and the literal string "null" both display as blank.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.model.TelepSearchContact;
import cn.com.quarelor.ldbook.util.AvatarUtil;

import java.util.List;

public class TelepSearchContactAdapter extends
		EnhancedAdapter<TelepSearchContact> {
	private String strNumber;

	public TelepSearchContactAdapter(Context context,
			List<TelepSearchContact> dataList, String strNumber) {
		super(context);
		// Replaces the base class's list with the caller's list rather than copying its items in.
		this.dataList = dataList;
		this.strNumber = strNumber;
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.image);
		TelepSearchContact model = this.dataList.get(position);
		// The literal text "null" is treated like an empty value, so it never reaches the screen.
		if ((TextUtils.isEmpty(model.nnameString))
				|| (model.nnameString.equals("null"))) {
			holder.name.setText("");
		} else {
			// The match position comes from nspell but the span is laid on nnameString: strNumber
			// "23" found at index 1 of nspell colours name characters 1 and 2. This requires
			// indexOf plus the search length to stay within the name's length, or setSpan throws.
			int indexOf = model.nspell.indexOf(this.strNumber);
			if (indexOf == -1) {
				holder.name.setText(model.nnameString);
			} else {
				int i = this.strNumber.length();
				SpannableString resultSpan = new SpannableString(
						model.nnameString);
				resultSpan.setSpan(
						new ForegroundColorSpan(Color.RED),
						indexOf, indexOf + i,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.name.setText(resultSpan);
			}
		}
		if ((TextUtils.isEmpty(model.nnumberString))
				|| (model.nnumberString.equals("null"))) {
			holder.number.setText("");
		} else {
			// Here the match is found in the number itself; searching "138" in "13800" colours
			// characters 0 to 2.
			int indexOf = model.nnumberString.indexOf(this.strNumber);
			if (indexOf == -1) {
				holder.number.setText(model.nnumberString);
			} else {
				int j = this.strNumber.length();
				SpannableString resultSpan = new SpannableString(
						model.nnumberString);
				resultSpan.setSpan(
						new ForegroundColorSpan(Color.RED),
						indexOf, indexOf + j,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.number.setText(resultSpan);
			}
		}
		if ((TextUtils.isEmpty(model.npostString))
				|| (model.npostString.equals("null"))) {
			holder.post.setText("");
		} else {
			// A non-empty post is wrapped in parentheses after the name, e.g. "(Manager)".
			holder.post.setText("(" + model.npostString + ")");
		}
	}

	protected View newView(Context context, int position, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.keyboard_list_item, null);
		ViewHolder holder = new ViewHolder();
		holder.name = ((TextView) view
				.findViewById(R.id.keyboard_name));
		holder.number = ((TextView) view
				.findViewById(R.id.keyboard_number));
		holder.post = ((TextView) view
				.findViewById(R.id.keyboard_post));
		holder.image = ((ImageView) view
				.findViewById(R.id.image));
		view.setTag(holder);
		return view;
	}

	private class ViewHolder {
		ImageView image;
		TextView name;
		TextView number;
		TextView post;

		private ViewHolder() {
		}
	}
}
