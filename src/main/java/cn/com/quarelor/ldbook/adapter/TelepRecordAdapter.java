/*
 * Lists call records: newView inflates a row and caches its views in a holder, and bindView fills
 * it from a Call. The number is shown with an icon chosen by call type "1", "2" or "3". The name
 * comes from the record itself, else from IMCache's phone-to-name map, else an "unknown person"
 * string. The avatar is requested from a PhotoLoader keyed by number, which is built with the
 * handler passed in.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.gctx.R;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.PhotoLoader;
import cn.com.quarelor.ldbook.model.Call;

import java.util.List;
import java.util.Map;

public class TelepRecordAdapter extends EnhancedAdapter<Call> {
	private PhotoLoader photoLoader;
	/**
	 * Fetched once when the adapter is created and used only as a fallback from number to name.
	 */
	private Map<String, String> phoneMap = IMCache.getInstance().getPhoneMap();

	public TelepRecordAdapter(Context context, List<Call> list, Handler handler) {
		super(context);
		this.dataList.addAll(list);
		this.photoLoader = new PhotoLoader(context, handler);
	}

	/**
	 * Replaces the rows but does not refresh; the caller must call notifyDataSetChanged.
	 */
	public void addAllData(List<Call> list) {
		this.dataList.clear();
		this.dataList.addAll(list);
	}

	@Override
	protected void bindView(View convertView, Context context, int position) {
		Call local = getItem(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The final else clears the drawable so a recycled row does not keep the previous call's
		// type icon.
		if (local.type.equals("1")) {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.record_type_1, 0, 0, 0);
		} else if (local.type.equals("2")) {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.record_type_2, 0, 0, 0);
		} else if (local.type.equals("3")) {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.record_type_3, 0, 0, 0);
		} else {
			holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
					0, 0, 0, 0);
		}
		holder.numberView.setText(local.number);
		if (!TextUtils.isEmpty(local.name)) {
			holder.name.setText(local.name);
		} else if (phoneMap.containsKey(local.number)) {
			holder.name.setText(phoneMap.get(local.number));
		} else {
			holder.name.setText(R.string.unknown_person);
		}
		holder.timeView.setText(local.time);
		if (photoLoader != null) {
			photoLoader.DisplayImage(local.number, holder.iconView, 1);
		}
	}

	@Override
	protected View newView(Context context, int position,
			ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.telep_record_item, null);
		ViewHolder holder = new ViewHolder();
		holder.numberView = ((TextView) view
				.findViewById(R.id.num));
		holder.name = ((TextView) view
				.findViewById(R.id.tri_text_name));
		holder.timeView = ((TextView) view
				.findViewById(R.id.tri_text_time));
		// The shared layout's time and progress views are hidden; the call time goes into
		// tri_text_time instead.
		view.findViewById(R.id.time).setVisibility(View.GONE);
		view.findViewById(R.id.progress).setVisibility(View.GONE);
		holder.iconView = ((ImageView) view
				.findViewById(R.id.icon));
		view.setTag(holder);
		return view;
	}

	/**
	 * Removal relies on Call's equals, and the list refreshes immediately.
	 */
	public void deleteRecord(Call call) {
		dataList.remove(call);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		ImageView iconView;
		TextView name;
		TextView numberView;
		TextView timeView;
	}
}
