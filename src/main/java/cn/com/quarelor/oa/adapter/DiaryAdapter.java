/*
 * Lists DiaryItem entries with a title, a time and a fixed icon, kept in descending order of their
 * time strings. addAll and addmore sort each incoming batch before storing it, while addSource
 * keeps the given order, and getAll returns the backing list itself. bindView gives the edit image
 * the shared click listener and the item as its tag on rows whose submit flag is not "1" while
 * isChecked() is false.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.DiaryItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DiaryAdapter extends EnhancedAdapter<DiaryItem> {

	private View.OnClickListener listener;

	public DiaryAdapter(Context context, View.OnClickListener listener) {
		super(context);
		this.listener = listener;
	}

	@Override
	public void addAll(List<DiaryItem> dataset) {
		// Collections.sort works in place, so the caller's list is reordered too.
		Collections.sort(dataset, comparator);
		dataList.clear();
		dataList.addAll(dataset);
	}
	public void addSource(List<DiaryItem> dataset) {
		dataList.clear();
		dataList.addAll(dataset);
	}
	public List<DiaryItem> getAll() {
		return dataList;
	}

	/**
	 * Only the new batch is sorted before it is appended. The whole list stays descending only if
	 * no new time sorts above the last existing one.
	 */
	public void addmore(List<DiaryItem> dataset) {
		Collections.sort(dataset, comparator);
		dataList.addAll(dataset);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		DiaryItem info = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.titleView.setText(info.getTitle());
		holder.timeView.setText(info.getTime());
		holder.imgView.setImageResource(R.drawable.oa_icon_daily);
		if ("1".equals(info.getIsSubmit()) || isChecked()) {
			holder.editView.setVisibility(View.GONE);
		} else {
			holder.editView.setTag(info);
			holder.editView.setOnClickListener(listener);
		}
		holder.editView.setVisibility(View.GONE);
	}

	@Override
	protected View newView(Context context, int position, ViewGroup group) {
		View view = LayoutInflater.from(context).inflate(R.layout.oa_diary_item, null);
		ViewHolder holder = new ViewHolder();
		holder.imgView = (ImageView) view.findViewById(R.id.img);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.editView = (ImageView) view.findViewById(R.id.edit);
		view.setTag(holder);
		return view;
	}
	
	private static class ViewHolder {
		private ImageView imgView;
		private ImageView editView;
		private TextView timeView;
		private TextView titleView;
	}
	
	
    Comparator<DiaryItem> comparator = new Comparator<DiaryItem>() {
        @Override
        public int compare(DiaryItem lhs, DiaryItem rhs) {
            // Negating String.compareTo gives descending order, so "b" comes before "a"; a null
            // time on the left-hand item throws NullPointerException.
            return -lhs.getTime().compareTo(rhs.getTime());
        }
    };
}
